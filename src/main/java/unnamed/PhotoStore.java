package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The photo gallery: a record store of PhotoRecords, 3 records a photo
 * (extension, data, thumbnail), photo p at records (p-1)*3+1 .. +3.
 * Deleted photos are blanked, never removed, so that photo numbers stay
 * valid.
 */
public final class PhotoStore {

    /** The store name. */
    private static final String STORE_NAME = "photos";

    /** The number of records a photo. */
    private static final int RECORDS_PER_PHOTO = 3;

    /** The open store, or null. */
    private static RecordStore store;

    /**
     * Utility class; not instantiable.
     */
    private PhotoStore() {
    }

    /**
     * Opens the store, or returns it if it is open.
     * @return the store
     * @throws RecordStoreException on any error
     */
    public static synchronized RecordStore openStore()
            throws RecordStoreException {
        if (store == null) {
            store = RecordStoreHelper.openRecordStore(STORE_NAME,
                RECORDS_PER_PHOTO);
        }
        return store;
    }

    /**
     * Closes the store if it is open.
     * @throws RecordStoreException on any error
     */
    public static synchronized void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * Deletes the store; a store that does not exist is ignored.
     * @throws RecordStoreException on any error
     */
    public static synchronized void deleteStore() throws RecordStoreException {
        closeStore();
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (RecordStoreNotFoundException ex) {
            // nothing to delete
        }
    }

    /**
     * Reads a photo; an empty thumbnail means the photo was deleted.
     * @param rs the photo store
     * @param photoIdx the 1-based photo number
     * @param out the record to fill
     * @param withData true to read the photo data too
     * @throws RecordStoreException on any error
     */
    public static void loadRecord(RecordStore rs, int photoIdx,
            PhotoRecord out, boolean withData) throws RecordStoreException {
        readPhoto(rs, photoIdx, out, true, withData);
    }

    /**
     * Appends a photo to the store.
     * @param photo the photo
     * @throws RecordStoreException on any error
     */
    public static synchronized void addPhoto(PhotoRecord photo)
            throws RecordStoreException {
        RecordStore rs = openStore();
        int first = rs.getNumRecords() + 1;
        RecordStoreHelper.writeString(rs, first, photo.extension);
        RecordStoreHelper.writeRecord(rs, first + 1, photo.data);
        RecordStoreHelper.writeImage(rs, first + 2, photo.thumbnail);
    }

    /**
     * Same as addPhoto.
     * @param photo the photo
     * @throws RecordStoreException on any error
     */
    public static void save(PhotoRecord photo) throws RecordStoreException {
        addPhoto(photo);
    }

    /**
     * Deletes a photo by blanking its records.
     * @param photoIdx the 1-based photo number
     */
    public static synchronized void deleteRecord(int photoIdx) {
        try {
            RecordStore rs = openStore();
            int first = (photoIdx - 1) * RECORDS_PER_PHOTO + 1;
            byte[] empty = new byte[0];
            RecordStoreHelper.writeRecord(rs, first, empty);
            RecordStoreHelper.writeRecord(rs, first + 1, empty);
            RecordStoreHelper.writeRecord(rs, first + 2, empty);
        } catch (RecordStoreException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Copies a photo into a photo slot of a listing in AuctionStore.
     * @param app the application
     * @param photos the photo store
     * @param auctions the auction store
     * @param photoIdx the 1-based photo number
     * @param slot the 0-based photo slot of the listing (0..5)
     * @param auctionIdx the 1-based listing index
     * @throws RecordStoreException on any error
     */
    public static void copyPhoto(RenlerexApp app, RecordStore photos,
            RecordStore auctions, int photoIdx, int slot, int auctionIdx)
            throws RecordStoreException {
        int from = (photoIdx - 1) * RECORDS_PER_PHOTO + 1;
        int to = AuctionStore.firstRecordOf(auctionIdx) + 18
            + RECORDS_PER_PHOTO * slot;
        for (int i = 0; i < RECORDS_PER_PHOTO; i++) {
            RecordStoreHelper.writeRecord(auctions, to + i,
                RecordStoreHelper.readRecord(photos, from + i));
        }
    }

    /**
     * Loads the chosen photos into item.photo1 .. photo6, in order.
     * A photo without an extension is set to null, as AuctionStore does.
     * @param app the application
     * @param photoIds the photo numbers (Integer), or null to do nothing
     * @param item the listing to fill
     * @param withThumbnails true to read the thumbnails
     * @param withData true to read the photo data
     * @throws RecordStoreException on any error
     */
    public static void storePhotos(RenlerexApp app, Vector photoIds,
            AuctionRecord item, boolean withThumbnails, boolean withData)
            throws RecordStoreException {
        if (photoIds == null) {
            return;
        }
        RecordStore rs = openStore();
        int count = photoIds.size() < 6 ? photoIds.size() : 6;
        for (int k = 0; k < count; k++) {
            int photoIdx = ((Integer) photoIds.elementAt(k)).intValue();
            PhotoRecord photo = new PhotoRecord();
            readPhoto(rs, photoIdx, photo, withThumbnails, withData);
            if (photo.extension == null) {
                photo = null;
            }
            switch (k) {
                case 0: item.photo1 = photo; break;
                case 1: item.photo2 = photo; break;
                case 2: item.photo3 = photo; break;
                case 3: item.photo4 = photo; break;
                case 4: item.photo5 = photo; break;
                default: item.photo6 = photo; break;
            }
        }
    }

    /**
     * Reads the records of a photo.
     */
    private static void readPhoto(RecordStore rs, int photoIdx,
            PhotoRecord out, boolean withThumbnail, boolean withData)
            throws RecordStoreException {
        int first = (photoIdx - 1) * RECORDS_PER_PHOTO + 1;
        out.extension = RecordStoreHelper.readString(rs, first);
        if (withData) {
            out.data = RecordStoreHelper.readRecord(rs, first + 1);
        }
        if (withThumbnail) {
            out.thumbnail = RecordStoreHelper.readImage(rs, first + 2);
        }
    }
}
