package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static utility class for storing and retrieving configuration data.
 */
public final class SettingsStore {

    /**
     * Number of records used by one configuration entry.
     */
    private static final int FIELD_COUNT = 19;

    /**
     * Cached handle shared by all methods; null means no store is open. openStore fills it and
     * closeStore clears it.
     */
    private static RecordStore store;


    /**
     * Opens the record storage.
     * <p>
     * Callers are responsible for closing opened record stores.
     * <p>
     * The store name used is "config".
     */
    private static RecordStore openStore()
            throws RecordStoreException {
        // Opens only on first use. Later calls return the same handle, so closing one caller's
        // store closes it for every caller.
        if(store == null)
            store = RecordStoreHelper.openRecordStore("config", FIELD_COUNT);
        return store;
    }

    /**
     * Removes the record storage.
     * <p>
     * Also forces a call to {@link #closeStore()}.
     * <p>
     * This method is just a pass through to 
     * {@link javax.microedition.rms.RecordStore#deleteRecordStore(java.lang.String)}.
     *
     * @throws javax.microedition.rms.RecordStoreNotFoundException if store does not exist.
     * @throws javax.microedition.rms.RecordStoreException if problems.
     */
    public static void deleteStore()
            throws javax.microedition.rms.RecordStoreException {
        // MIDP refuses to delete a record store this MIDlet still has open, so it is closed first.
        if(store != null)
            closeStore();
        RecordStore.deleteRecordStore("config");
    }

    /**
     * Closes the record storage.
     */
    public static void closeStore()
            throws javax.microedition.rms.RecordStoreException {
        if(store != null) {
            store.closeRecordStore();
            // Cleared so the next openStore reopens the store instead of handing back a closed
            // handle.
            store = null;
        }
    }

    /**
     * Saves the given configuration.
     * <p>
     * If the record storage holds no configuration yet, the empty records
     * are added first.  Returns silently if the storage cannot be opened.
     *
     * @param config the configuration to store.
     */
    public static void saveConfig(SavedSettings config)
            throws javax.microedition.rms.RecordStoreException {

        RecordStore store = null;

        try {
            store = openStore();

            // Integer division, so any count below 19 reads as no entry. For example, 0/19 and
            // 18/19 are both 0, and the 19 empty records get added.
            int numEntries = store.getNumRecords() / FIELD_COUNT;
            if(numEntries < 1) {
                RecordStoreHelper.addEmptyRecords(store, FIELD_COUNT);
            }
        }
        catch(javax.microedition.rms.RecordStoreException rsx) {
            // Failures to open or prepare the store are only logged, and the settings are not
            // saved. The caller cannot tell this apart from success.
            rsx.printStackTrace();
            return;
        }

        try {
            writeRecord(store, 1, config);

        }
        catch(javax.microedition.rms.RecordStoreException rsx) {
            // Record store errors from the write go to the caller unchanged. Anything else is
            // wrapped in a RuntimeException that keeps only the message text.
            throw rsx;
        }
        catch(Exception ex) {

            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Loads the user configuration.
     * <p>
     * Only one configuration record stored for now.
     */
    public static SavedSettings loadConfig()
            throws javax.microedition.rms.RecordStoreException {

        RecordStore store = null;

        try {
            store = openStore();

            int numEntries = store.getNumRecords() / FIELD_COUNT;
            if(numEntries < 1) {
                RecordStoreHelper.addEmptyRecords(store, FIELD_COUNT);
            }
        }
        catch(javax.microedition.rms.RecordStoreException rsx) {
            rsx.printStackTrace();
            // Returns null when the store cannot be opened or prepared, so callers must handle a
            // null result.
            return null;
        }

        try {
            SavedSettings rval = new SavedSettings();
            // read configuration here
            SettingsStore.readRecord(store, 1, rval);
            return rval;
        }
        catch(javax.microedition.rms.RecordStoreException rsx) {
            throw rsx;
        }
        catch(Exception ex) {

            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }


    /**
     * Writes the given configuration out to the record store at the given record index.
     * <p>
     * Each field takes one record, FIELD_COUNT records per entry.
     */
    private static void writeRecord(RecordStore store, int recordIndex, SavedSettings config)
            throws javax.microedition.rms.RecordStoreException {

        // RMS record IDs start at 1, and entry n starts at (n - 1) * 19 + 1. Entry 1 uses records
        // 1 to 19; entry 2 would use 20 to 38.
        int recordOffset = ((recordIndex - 1) * FIELD_COUNT) + 1;

        // This order, not the field order in SavedSettings, is the stored layout. readRecord must
        // use the same offsets and types, or stored values will be read into the wrong fields.
        RecordStoreHelper.writeField(store, recordOffset + 0, config.savingLogin);
        RecordStoreHelper.writeField(store, recordOffset + 1, config.sendingErrorReports);
        RecordStoreHelper.writeField(store, recordOffset + 2, config.captureEncoding);
        RecordStoreHelper.writeField(store, recordOffset + 3, config.aggressiveGc);
        RecordStoreHelper.writeField(store, recordOffset + 4, config.aggressiveRsHandling);
        RecordStoreHelper.writeField(store, recordOffset + 5, config.maxPhotoSize);
        RecordStoreHelper.writeField(store, recordOffset + 6, config.placeholderEnabled);
        RecordStoreHelper.writeField(store, recordOffset + 7, config.savingGallery);
        RecordStoreHelper.writeField(store, recordOffset + 8, config.defaultProfile);
        RecordStoreHelper.writeField(store, recordOffset + 9, config.textShortcut1);
        RecordStoreHelper.writeField(store, recordOffset + 10, config.textShortcut2);
        RecordStoreHelper.writeField(store, recordOffset + 11, config.textShortcut3);
        RecordStoreHelper.writeField(store, recordOffset + 12, config.textShortcut4);
        RecordStoreHelper.writeField(store, recordOffset + 13, config.textShortcut5);
        RecordStoreHelper.writeField(store, recordOffset + 14, config.textShortcut6);
        RecordStoreHelper.writeField(store, recordOffset + 15, config.textShortcut7);
        RecordStoreHelper.writeField(store, recordOffset + 16, config.textShortcut8);
        RecordStoreHelper.writeField(store, recordOffset + 17, config.textShortcut9);
        RecordStoreHelper.writeField(store, recordOffset + 18, config.textShortcut10);

    }

    /**
     * Reads the nth configuration entry from the record store.
     *
     * @param store the open record store.
     * @param recordIndex an integer indicating the nth entry.
     * @param config the configuration into which the field data is placed.
     *
     * @throws javax.microedition.rms.RecordStoreException if problems reading the entry.
     */
    private static void readRecord(RecordStore store, int recordIndex, 
            SavedSettings config)
            throws javax.microedition.rms.RecordStoreException {

        int recordOffset = ((recordIndex - 1) * FIELD_COUNT) + 1;

        // Offsets and types mirror writeRecord exactly. A changed slot here without the same
        // change there misreads existing data.
        config.savingLogin = RecordStoreHelper.readBoolean(store, recordOffset + 0);
        config.sendingErrorReports = RecordStoreHelper.readBoolean(store, recordOffset + 1);
        config.captureEncoding = RecordStoreHelper.readString(store, recordOffset + 2);
        config.aggressiveGc = RecordStoreHelper.readBoolean(store, recordOffset + 3);
        config.aggressiveRsHandling = RecordStoreHelper.readBoolean(store, recordOffset + 4);
        config.maxPhotoSize = RecordStoreHelper.readInt(store, recordOffset + 5);
        config.placeholderEnabled = RecordStoreHelper.readBoolean(store, recordOffset + 6);
        config.savingGallery = RecordStoreHelper.readBoolean(store, recordOffset + 7);
        config.defaultProfile = RecordStoreHelper.readString(store, recordOffset + 8);
        config.textShortcut1 = RecordStoreHelper.readString(store, recordOffset + 9);
        config.textShortcut2 = RecordStoreHelper.readString(store, recordOffset + 10);
        config.textShortcut3 = RecordStoreHelper.readString(store, recordOffset + 11);
        config.textShortcut4 = RecordStoreHelper.readString(store, recordOffset + 12);
        config.textShortcut5 = RecordStoreHelper.readString(store, recordOffset + 13);
        config.textShortcut6 = RecordStoreHelper.readString(store, recordOffset + 14);
        config.textShortcut7 = RecordStoreHelper.readString(store, recordOffset + 15);
        config.textShortcut8 = RecordStoreHelper.readString(store, recordOffset + 16);
        config.textShortcut9 = RecordStoreHelper.readString(store, recordOffset + 17);
        config.textShortcut10 = RecordStoreHelper.readString(store, recordOffset + 18);
    }


    /**
     * Create an instance of this class, not.
     */
    private SettingsStore() {
    }
}
