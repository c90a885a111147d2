package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Provides simple operations on top of a RecordStore.
 * <p>
 * Every write operation performs either an addRecord or a setRecord, depending
 * on the state of the RecordStore.
 * </p>
 * <p>
 * Every read operation performs a sanity check to ensure that the record to be
 * read actually exists.  If it does not, an empty array or null is usually
 * returned.
 * </p>
 */
public final class RecordStoreHelper
{
    /**
     * Utility class; not instantiable.
     */
    private RecordStoreHelper()
    {
    }

    /**
     * Opens a RecordStore.
     * It is critically important to use this method to open up a RecordStore,
     * because it will fail if it finds it corrupted.
     *
     * @param  storeName            name of store to open
     * @param  recordsPerLogicalRow number of contiguous records considered one
     *                              logical record.  A record store will only be
     *                              considered validated if it's size is a
     *                              multiple of this value.
     * @return                      opened record store
     * @throws RecordStoreException if an error occurred opening the store
     * @see    #openRecordStore(String storeName, int recordsPerLogicalRow,
     *                          boolean deleteOnFailure)
     */
    public static RecordStore openRecordStore(
        String storeName,
        int    recordsPerLogicalRow)
        throws RecordStoreException
    {
        // The public entry point always deletes a store that fails the row check.
        return openRecordStore(storeName, recordsPerLogicalRow, true);
    }

    /**
     * Performs the work of opening a RecordStore.
     * It is critically important to use this method to open up a RecordStore,
     * because it will fail if it finds it corrupted.
     *
     * @param  storeName            name of store to open
     * @param  recordsPerLogicalRow number of contiguous records considered one
     *                              logical record.  A record store will only be
     *                              considered validated if it's size is a
     *                              multiple of this value.  -1 skips the check.
     * @param  deleteOnFailure      if set to true, will delete the RecordStore
     *                              if an invalid number of records is detected
     * @return                      opened record store
     * @throws RecordStoreException if an error occurred opening the store
     * @see    #openRecordStore(String storeName, int recordsPerLogicalRow)
     */
    private static RecordStore openRecordStore(
        String  storeName,
        int     recordsPerLogicalRow,
        boolean deleteOnFailure)
        throws RecordStoreException
    {
        // Rejected before anything is opened, since the open below creates a missing store.
        if (storeName == null || storeName.length() == 0) {
            throw new RecordStoreException("Record store name invalid.");
        }

        // open the record store, and make sure it is consistent
        RecordStore store        = RecordStore.openRecordStore(storeName, true);
        // An empty store always passes; otherwise the count must divide evenly, e.g. 7 records
        // with 3 per row fail because 7 % 3 is 1. recordsPerLogicalRow must be positive or -1, as
        // 0 would divide by zero.
        int         numRecords   = store.getNumRecords();

        // can be one of the following integrity violations:
        // 1. number of records is not a logical multiple
        if (recordsPerLogicalRow != -1
            && numRecords != 0
            && numRecords % recordsPerLogicalRow != 0) {
            if (deleteOnFailure) {
                // delete the datastore
                try {
                    // The store is closed first because deleteRecordStore refuses a store that is
                    // still open; any failure here is swallowed so the exception below is still
                    // thrown.
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(storeName);
                } catch (Exception e) {
                    // if this fails, too bad
                }
            }

            // Thrown unchecked whether or not the store was deleted; after a deletion the next
            // open creates a fresh empty store.
            throw new RuntimeException("Datastore " + storeName
                + " has an uneven number of records (corrupted).  "
                + "Deleting record store.");
        }

        // it's ok, return it
        return store;
    }

    /**
     * Method to retrieve if a record is empty.
     * The record is found to be empty if the length of the record is zero;
     * the index passed in MUST be within the range of available records in the
     * given RecordStore.
     *
     * @param  store     the RecordStore to check in
     * @param  index     the index of the record to check
     * @return           true if the record is empty
     * @throws RecordStoreException on any error
     * @see    #areRecordsEmpty(RecordStore store, int index, int size)
     */
    private static boolean isRecordEmpty(RecordStore store, int index)
        throws RecordStoreException
    {
        // getRecordSize throws InvalidRecordIDException for an index outside the store.
        return store.getRecordSize(index) == 0 ? true : false;
    }

    /**
     * Method to write a java.lang.String to the data store.
     * A null string, or an empty string result in a length-zero record being
     * written to the data store.  This null record will be indistinguishable
     * from a null record on the read method, so try not to write null records
     * using this method.  Instead write an empty string which results in the
     * same representation on the data store.
     * <p>
     * The string is converted to a byte array using its getBytes() method.
     * If your locale is not English, you may have issues with character
     * representation.  Use with care.
     * </p>
     *
     * @param  store     the RecordStore to write to
     * @param  index     the index of the data to be written to
     * @param  value     the String to be written out
     * @throws RecordStoreException on any error
     * @see    #readString(RecordStore store, int index)
     */
    public static void writeString(
        RecordStore store,
        int         index,
        String      value)
        throws RecordStoreException
    {
        byte[] data = null;

        // null and "" both store zero bytes, and readString returns null for either.
        if (value == null || value.length() == 0) {
            data = new byte[0];
        } else {
            // getBytes uses the platform default encoding, the same one new String(data) uses in
            // readString.
            data = value.getBytes();
        }

        writeRecord(store, index, data);
    }

    /**
     * Method to write a String version to the data store.
     * A null string, or an empty string result in a length-zero record being
     * written to the data store.
     * <p>
     * There are only two representations stored: 1) the
     * version string has no decimal, in which the value is that number followed
     * by "00", so a version string of "1" would write the integer "100" to the
     * data store.  2) the version string has a decimal, in which the values
     * are converted to their integer representations and are stored as
     * major * 100 + minor.
     * So a version string of "1" would be stored as "1.00" and a versionString
     * of "1.10" would be stored as "1.10".
     * </p>
     *
     * @param  store         the RecordStore to write to
     * @param  index         the index of the data to be written to
     * @param  versionString the String to be written out
     * @throws RecordStoreException on any error
     * @see   #readVersion(RecordStore store, int index)
     */
    public static void writeVersion(
        RecordStore store,
        int         index,
        String      versionString)
        throws RecordStoreException
    {
        byte[] data = null;

        if (versionString == null || versionString.length() <= 0) {
            data = new byte[0];
        } else {
            int dot = versionString.indexOf(".");
            int end = versionString.indexOf(".", dot + 1);
            int i   = 0;
            if (dot == -1) {
                // Without a dot the whole string is the major part, e.g. "1" gives 100.
                i = Integer.parseInt(versionString) * 100;
            } else {
                String major = versionString.substring(0, dot);
                // The minor part is padded with "00" and cut to two digits, and anything after a
                // second dot is dropped: "1.1" gives "10", "1.05" gives "05", "1.123" gives "12",
                // "2.3.4" gives "30".
                String minor = (versionString.substring(dot + 1, end == -1 ? versionString.length() : end) + "00").substring(0, 2);
                // An empty major counts as 0, so ".5" is stored as 50, and "1.1" as 1 * 100 + 10 =
                // 110, read back as "1.10". Text that is not a number makes parseInt throw
                // NumberFormatException.
                i = (major.length() == 0 ? 0 : Integer.parseInt(major)) * 100 + Integer.parseInt(minor);
            }

            data = ByteCodec.encodeInt(i);
        }

        writeRecord(store, index, data);
    }

    /**
     * Method to write an encoded GUID into the data store.
     * A null string results in a length-zero record being
     * written to the data store.  The string in this case is decoded and then
     * stored as binary.
     *
     * @param  store     the RecordStore to write to
     * @param  index     the index of the data to be written to
     * @param  value     the String to be written out
     * @throws RecordStoreException on any error
     * @see   #readEncoded(RecordStore store, int index)
     */
    public static void writeEncoded(
        RecordStore store,
        int         index,
        String      value)
        throws RecordStoreException
    {
        byte[] data = null;

        if (value == null) {
            data = new byte[0];
        } else {
            // Unlike writeString, an empty string is passed on to parseUuid rather than stored as
            // zero bytes.
            data = Uuid.parseUuid(value);
        }

        writeRecord(store, index, data);
    }

    /**
     * Method to write a int to the data store.
     *
     * @param  store     the RecordStore to write to
     * @param  index     the index of the data to be written to
     * @param  value     the int to be written out
     * @throws RecordStoreException on any error
     * @see    #readInt(RecordStore store, int index)
     */
    public static void writeInt(RecordStore store, int index, int value)
        throws RecordStoreException
    {
        writeRecord(store, index, ByteCodec.encodeInt(value));
    }

    /** Same as writeString and writeInt, under the names the settings store uses. */
    public static void writeField(RecordStore store, int index, String value) throws RecordStoreException { writeString(store, index, value); }
    /**
     * These overloads only forward to writeString and writeInt.
     */
    public static void writeField(RecordStore store, int index, int value) throws RecordStoreException { writeInt(store, index, value); }

    /**
     * Method to write a boolean to the data store.
     *
     * @param  store     the RecordStore to write to
     * @param  index     the index of the data to be written to
     * @param  value     the boolean to be written out
     * @throws RecordStoreException on any error
     * @see    #readBoolean(RecordStore store, int index)
     */
    public static void writeField(
        RecordStore store,
        int         index,
        boolean     value)
        throws RecordStoreException
    {
        // A single byte; readBoolean tests only its lowest bit.
        byte[] data = new byte[1];

        if (value) {
            data[0] = 0x01;
        } else {
            data[0] = 0x00;
        }

        writeRecord(store, index, data);
    }

    /**
     * Method to write a java.util.Date to the data store.
     *
     * @param  store     the RecordStore to write to
     * @param  index     the index of the data to be written to
     * @param  value     the Date to be written out
     * @throws RecordStoreException on any error
     * @see    #readDate(RecordStore store, int index)
     */
    public static void writeDate(
        RecordStore store,
        int         index,
        Date        value)
        throws RecordStoreException
    {
        byte[] data = null;

        if (value != null) {
            // Stored as milliseconds since the epoch; readDate needs at least 8 bytes back.
            data = ByteCodec.encodeLong(value.getTime());
        } else {
            data = new byte[0];
        }

        writeRecord(store, index, data);
    }

    /**
     * Method to write a javax.microedition.lcdui.Image to the data store.
     * The width and height are stored first, followed by the ARGB pixels.
     *
     * @param  store     the RecordStore to write to
     * @param  index     the index of the data to be written to
     * @param  value     the Image to be written out
     * @throws RecordStoreException on any error
     * @see    #readImage(RecordStore store, int index)
     */
    public static void writeImage(
        RecordStore store,
        int         index,
        Image       value)
        throws RecordStoreException
    {
        byte[] data = null;

        if (value != null) {
            int    w    = value.getWidth();
            int    h    = value.getHeight();
            int[]  argb = new int[w * h];

            try {
                // A scanlength of w stores the rows back to back. Failures from getRGB are
                // rethrown as RecordStoreException so callers handle one exception type.
                value.getRGB(argb, 0, w, 0, 0, w, h);
            } catch (Exception e) {
                throw new RecordStoreException(e.toString());
            }

            // Layout: width at offset 0, height at 4, then 4 bytes per pixel; a 10 by 10 image
            // takes 8 + 100 * 4 = 408 bytes.
            data = new byte[8 + argb.length * 4];
            ByteCodec.putInt(w, data, 0);
            ByteCodec.putInt(h, data, 4);

            // pixels follow the 8-byte header
            for (int i = 0; i < argb.length; i++) {
                ByteCodec.putInt(argb[i], data, 8 + i * 4);
            }
        } else {
            data = new byte[0];
        }

        writeRecord(store, index, data);
    }

    /**
     * Method writes a specific record out to a store.
     * This will add a record if the index is beyond the number of data store
     * entries, or set the record if there is an existing entry.
     *
     * @param  store     the RecordStore to write to
     * @param  index     the index of the data to be written to
     * @param  data      the data to be written out
     * @throws RecordStoreException on any error
     * @see    #readRecord(RecordStore store, int index)
     */
    public static void writeRecord(
        RecordStore store,
        int         index,
        byte[]      data)
        throws RecordStoreException
    {
        int    numRecords = store.getNumRecords();

        byte[] buf        = data;

        // null is stored as a zero-length record, like the empty values above.
        if (buf == null) {
            buf = new byte[0];
        }

        // Record IDs start at 1. An index past the count is appended; addRecord assigns the next
        // free ID rather than index, and IDs are never reused, so the record lands at index only
        // when index is count + 1 and no record was ever deleted. An index of count or below
        // overwrites; 0 or below throws InvalidRecordIDException.
        if (numRecords < index) {
            store.addRecord(buf, 0, buf.length);
        } else {
            store.setRecord(index, buf, 0, buf.length);
        }
    }

    /**
     * Method to open a string in the data store.
     * This implies this data was written as a string, so this is an each-to-use
     * method, using the standard java.lang.String constructor.
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the string to be read
     * @return           The processed string at that index or null
     * @throws RecordStoreException on any error
     * @see    #writeString(RecordStore store, int index, String value)
     */
    public static String readString(RecordStore store, int index)
        throws RecordStoreException
    {
        byte[] data = readRecord(store, index);

        // Checks null as well as length, because getRecord returns null for a record with no data.
        if (data == null || data.length == 0) {
            return null;
        } else {
            return new String(data);
        }
    }

    /**
     * Method to open a string version in the data store.
     * <p>
     * The stored integer is major * 100 + minor, and is formatted back as
     * "major.minor" with a two-digit minor, so a stored 100 is read as "1.00"
     * and a stored 110 as "1.10".
     * </p>
     * <p>
     * Fails nicely by returning "0.00" as a version string if the data was not
     * actually found.
     * </p>
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the string to be read
     * @return           The processed string at that index or "0.00"
     * @throws RecordStoreException on any error
     * @see    #writeVersion(RecordStore store, int index, String versionString)
     */
    public static String readVersion(RecordStore store, int index)
        throws RecordStoreException
    {
        byte[] data = readRecord(store, index);

        if (data != null && data.length >= 4) {
            // since we only have integer math to work with, it's ugly.
            int major = ByteCodec.decodeInt(data);
            // Splits major * 100 + minor with integer math: 230 gives 2 and 30, read as "2.30";
            // 105 gives 1 and 5, padded to "1.05".
            int minor = major;
            major = major / 100;
            minor = minor - major * 100;

            StringBuffer ver = new StringBuffer();
            ver.append(major);
            ver.append(".");

            if (minor < 10) {
                ver.append("0");
            }

            ver.append(minor);
            return ver.toString();
        } else {
            // A missing, empty or shorter-than-4-byte record reads as "0.00".
            return "0.00";
        }
    }

    /**
     * Method to open a encoded guid string in the data store.
     * This implies this data was written with
     * writeEncoded(), so this is an each-to-use method,
     * using Uuid.formatUuid.
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the string to be read
     * @return           The processed string at that index
     * @throws RecordStoreException on any error
     * @see    #writeEncoded(RecordStore store, int index, String value)
     */
    public static String readEncoded(RecordStore store, int index)
        throws RecordStoreException
    {
        byte[] data = readRecord(store, index);
        // A zero-length record, including one written from null, reads back as null.
        return data == null || data.length == 0 ? null : Uuid.formatUuid(data);
    }

    /**
     * Method to open a int in the data store.
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the int to be read
     * @return           The processed value at that index or 0
     * @throws RecordStoreException on any error
     * @see    #writeInt(RecordStore store, int index, int value)
     */
    public static int readInt(RecordStore store, int index)
        throws RecordStoreException
    {
        byte[] data = readRecord(store, index);
        int    i = 0;

        if (data != null && data.length != 0) {
            // Records shorter than 4 bytes read as 0, the same as a missing record or a stored 0.
            if (data.length >= 4) {
                i = ByteCodec.decodeInt(data);
            }
        }

        return i;
    }

    /**
     * Method to open a boolean in the data store.
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the boolean to be read
     * @return           The processed value at that index or false
     * @throws RecordStoreException on any error
     * @see    #writeField(RecordStore store, int index, boolean value)
     */
    public static boolean readBoolean(RecordStore store, int index)
        throws RecordStoreException
    {
        byte[] data = readRecord(store, index);

        if (data != null && data.length != 0) {
            // Any byte with the low bit set counts as true, so 0x03 also reads true.
            if ((data[0] & 0x01) == 0x01) {
                return true;
            }
        }

        return false;
    }

    /**
     * Method to read a java.util.Date from the data store.
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the date to be read
     * @return           The processed value at that index or null
     * @throws RecordStoreException on any error
     * @see    #writeDate(RecordStore store, int index, Date value)
     */
    public static Date readDate(RecordStore store, int index)
        throws RecordStoreException
    {
        byte[] data = readRecord(store, index);

        if (data != null && data.length != 0) {
            if (data.length >= 8) {
                return new Date(ByteCodec.decodeLong(data));
            }
        }

        return null;
    }

    /**
     * Method to open a javax.microedition.lcdui.Image in the data store.
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the Image to be read
     * @return           The processed value at that index or null
     * @throws RecordStoreException on any error
     * @see    #writeImage(RecordStore store, int index, Image value)
     */
    public static Image readImage(RecordStore store, int index)
        throws RecordStoreException
    {
        byte[] data = readRecord(store, index);

        if (data != null && data.length != 0) {
            if (data.length >= 8) {
                int    w    = ByteCodec.getInt(data, 0);
                int    h    = ByteCodec.getInt(data, 4);
                // argb is sized from the stored width and height, not from the data length.
                int[]  argb = new int[w * h];
                int    i    = 0;
                int    len  = data.length - 8;

                try {
                    // Each 4 bytes after the header fill one pixel. More pixel data than w * h
                    // overruns argb and is rethrown as RecordStoreException; less leaves the
                    // remaining pixels 0, which is fully transparent.
                    for (i = 0; i < len; i = i + 4) {
                        argb[i / 4] = ByteCodec.getInt(data, i + 8);
                    }
                } catch (Exception e) {
                    throw new RecordStoreException(
                        "Could not create image from data: " +
                        e.toString());
                }

                try {
                    // processAlpha is true, so the stored alpha values are kept.
                    return Image.createRGBImage(argb, w, h, true);
                } catch (Exception e) {
                    throw new RecordStoreException(
                        "Could not create image from data: " +
                        e.toString());
                }
            }
        }

        return null;
    }

    /**
     * Method to open any record in the data store.
     *
     * @param  store     the RecordStore to read from
     * @param  index     the index of the record to be read
     * @return           The read record at that index or an empty byte array
     * @throws RecordStoreException on any error
     * @see    #writeRecord(RecordStore store, int index, byte[] data)
     */
    public static byte[] readRecord(RecordStore store, int index)
        throws RecordStoreException
    {
        int    numRecords = store.getNumRecords();

        byte[] buf        = null;

        // An index past the count gives an empty array; an existing empty record gives null from
        // getRecord, so callers check both.
        if (numRecords < index) {
            buf = new byte[0];
        } else {
            buf = store.getRecord(index);
        }

        return buf;
    }

    /**
     * Method adds empty records to the record store at the end.
     * The general use of this method is if a position needs to be preallocated
     * within the store.
     *
     * @param  store     the record store to add empty records to
     * @param  count     number of records to add
     * @throws RecordStoreException on any error
     * @see    #writeRecord(RecordStore store, int index, byte[] data)
     */
    public static void addEmptyRecords(RecordStore store, int count)
        throws RecordStoreException
    {
        byte[] e  = new byte[0];

        int    i1 = 0;

        for (i1 = 0; i1 < count; i1++) {
            // Each added record is zero-length; a count of 0 or less adds nothing.
            store.addRecord(e, 0, e.length);
        }
    }

    /**
     * Method to check if a range of records are found to be empty.
     * The length of the records are checked to see if they are zero bytes
     * long; but the range must be entirely present in the RecordStore; if
     * they are not then an exception will occur.  A range of records is
     * found to be empty only if all of them are empty.
     *
     * @param  store     the RecordStore to check
     * @param  index     the starting index of the range of records
     * @param  size      the size of the range
     * @return           true if all records in the range are empty
     * @throws RecordStoreException on any error
     * @see    #isRecordEmpty(RecordStore store, int index)
     */
    public static boolean areRecordsEmpty(
        RecordStore store,
        int         index,
        int         size)
        throws RecordStoreException
    {
        // initialized to true, because and'd
        boolean empty = true;
        int     i     = 0;

        // The whole range must exist or isRecordEmpty throws; a size of 0 or less returns true.
        for (i = 0; i < size; i++) {
            // all must be empty to return empty
            empty = empty && isRecordEmpty(store, index + i);

            // don't need to continue if bad
            if (!empty) {
                // Stops at the first non-empty record, so later records in the range are not
                // checked.
                break;
            }
        }

        return empty;
    }

    /**
     * Method to delete records from a RecordStore.
     * Any records found beyond the range being deleted are shifted left by
     * the size amount, block by block, over the space being deleted.  Finally,
     * the last block that was moved (or the range itself, if nothing was
     * moved) is set to zero length to wipe the data.
     * <p>
     * For example, if the start is 2 and the size is 3, with records 1 to 7
     * being <code>a, b, c, d, e, f, g</code>, the RecordStore when completed
     * would be <code>a, e, f, g, , , </code>.
     * </p>
     *
     * @param  store     the RecordStore to modify
     * @param  start     starting index to delete in the range
     * @param  size      number of records to delete
     * @throws RecordStoreException on any error
     * @see    #writeRecord(RecordStore store, int index, byte[] data)
     */
    public static void deleteRecords(RecordStore store, int start, int size)
        throws RecordStoreException
    {
        // step 1: shift the following blocks left
        int    size1 = store.getNumRecords();
        byte[] buf   = null;
        int    index1;

        // Moves blocks of size records left while a block still starts within the store. Reads
        // past the end come back empty from readRecord, so a short last block copies empty
        // records: 8 records a to h with start 2 and size 3 become a, e, f, g, h, then three empty
        // ones.
        while ((index1 = start + size) <= size1) {
            int i1 = 0;

            for (i1 = 0; i1 < size; i1++) {
                // read the value
                buf = readRecord(store, index1 + i1);

                // getRecord returns null for an empty record, while setRecord needs an array.
                if (buf == null) {
                    buf = new byte[0];
                }

                // write the value
                store.setRecord(
                    index1 + i1 - size,
                    buf,
                    0,
                    buf.length);
            }

            // The next block starts where this one was read from.
            start = index1;
        }

        // step 2: clean up the last moved block by zeroing out its records
        byte[] e  = new byte[0];

        int    i2 = 0;

        // Clears the last block read from, stopping at the last record; the record count never
        // shrinks.
        for (i2 = 0; i2 < size && start + i2 <= size1; i2++) {
            store.setRecord(start + i2, e, 0, e.length);
        }
    }
}
