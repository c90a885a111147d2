/*
 * Stores auction listings in one MIDP record store, giving each listing a fixed block of 41
 * consecutive records addressed by a 1-based block index. Every operation reaches the store
 * through openStore, which opens it lazily and hands the same shared handle to all callers until
 * closeStore or deleteStore drops it. Writes go from an AuctionRecord through writeRecord, or
 * copyRecord for duplicates, into fixed slot offsets, and readSummary and readRecordFull read the
 * same offsets back. The clear methods overwrite slots with empty byte arrays instead of deleting
 * records, so block positions never shift. XML auctions are matched to existing blocks by item id
 * or UUID, merged by fillFromXml, and then rewritten or appended.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AuctionStore {

    /**
     * Shared handle for the whole application; null means the store is not open, and openStore is
     * the only place that opens it.
     */
    private static RecordStore recordStore = null;

    /**
     * Counts openStore calls since the store was last opened; it is reset both when a fresh handle
     * is opened and when closeStore drops it.
     */
    private static int openCount = 0;

    /**
     * Synchronized on the class, so two threads cannot both see a null handle and open the store
     * twice.
     */
    public static synchronized RecordStore openStore() throws RecordStoreException {
        // Opens the underlying store only on the first call after a close; later calls reuse the
        // cached handle. Example: after a close, three calls open once and leave openCount at 3.
        if (recordStore == null) {
            recordStore = RecordStoreHelper.openRecordStore("auctions", 41);
            // The count starts over because the handle is new; the increment just below then makes
            // it 1 for this call.
            openCount = 0;
        }
        openCount++;
        return recordStore;
    }

    /**
     * Drops the cached handle before deleting, because MIDP refuses to delete a record store this
     * MIDlet still has open.
     */
    public static synchronized void deleteStore() throws RecordStoreException {
        // With no cached handle the close is skipped and deletion is attempted directly on the
        // named store.
        if (recordStore != null) {
            closeStore();
        }
        RecordStore.deleteRecordStore("auctions");
    }

    /**
     * Closing also clears the cached handle, so the next openStore call opens the store again
     * instead of returning a closed handle.
     */
    public static synchronized void closeStore() throws RecordStoreException {
        if (recordStore != null) {
            recordStore.closeRecordStore();
            recordStore = null;
            openCount = 0;
        }
    }

    // Each auction occupies 41 consecutive records; record ids start at 1.
    public static int firstRecordOf(int i) {
        // Worked example: block 3 starts at (3 - 1) * 41 + 1 = 83 and covers record ids 83 through
        // 123.
        return (i - 1) * 41 + 1;
    }

    /**
     * Opens the store, or reuses the open handle, and prints any RecordStoreException instead of
     * passing it on, so callers get no signal of failure.
     */
    public static void ensureOpen() {
        try {
            RecordStore recordstore = openStore();
            if (recordstore != null) return;
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
        }
    }

    /**
     * Like deleteStore, but a failed delete is printed and swallowed, so the caller continues as
     * if it had worked.
     */
    public static void deleteQuietly() {
        try {
            deleteStore();
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
        }
    }

    /**
     * Reports whether block i holds a listing that counts as real data, by reading only its
     * summary slots and applying hasContent.
     */
    private static boolean recordHasContent(RecordStore recordstore, int i) throws RecordStoreException {
        // Indexes below 1 never name a block, so they count as empty without touching the store.
        if (i <= 0) return false;
        AuctionRecord listing = new AuctionRecord();
        try {
            readSummary(recordstore, i, listing);
        } catch (Exception exception) {
            // Any failure while reading, including runtime errors from decoding, is rethrown as a
            // RecordStoreException whose message carries the block index and the current record
            // count.
            throw new RecordStoreException("Unable to load record at LR index " + i + ", total RS records " + recordstore.getNumRecords() + ": " + exception.toString());
        }
        return hasContent(listing);
    }

    /**
     * A block counts as occupied when any of item id, profile name or title is a non-empty string,
     * a submitted date exists, or the status is set to something other than NOT_SUBMITTED. A block
     * with null or NOT_SUBMITTED status and only empty text counts as free.
     */
    private static boolean hasContent(AuctionRecord listing) throws RecordStoreException {
        return (listing.itemId != null && listing.itemId.length() != 0) || listing.submittedDate != null || (listing.profileName != null && listing.profileName.length() != 0) || (listing.title != null && listing.title.length() != 0) || (listing.status != null && !ListingStatus.NOT_SUBMITTED.equals(listing.status));
    }

    /**
     * Checks block i for a title and a description by measuring their raw records without decoding
     * them; returns null when both are present, otherwise a localized message from the app's
     * message bundle.
     */
    public static String validateItem(int i, RenlerexApp app) {
        try {
            RecordStore recordstore = openStore();
            int j = i - 1;
            j *= 41;
            int first = j + 1;
            int size;
            // Offset 3 holds the title; a size below 1 means an empty record was stored, which is
            // what the clear methods and the photo-less writes leave behind.
            if ((size = recordstore.getRecordSize(first + 3)) < 1) return app.getAppMessages().getString("submit.missing.title.error");
            // Offset 6 holds the description; it is checked only after the title, so a block
            // missing both reports the title message.
            if ((size = recordstore.getRecordSize(first + 6)) < 1) return app.getAppMessages().getString("submit.missing.description.error");
        } catch (RecordStoreException recordstoreexception) {
            // Each failure, including a runtime error such as a bad record id, becomes a returned
            // message rather than a thrown exception, built from the general error text plus the
            // exception's own text.
            return app.getAppMessages().getString("general.error") + recordstoreexception.toString();
        } catch (RuntimeException runtimeexception) {
            return app.getAppMessages().getString("general.error") + runtimeexception.toString();
        } catch (Exception exception) {
            return app.getAppMessages().getString("general.error") + exception.toString();
        }
        return null;
    }

    /**
     * Writes the listing into a block and returns its 1-based index, also storing that index in
     * listing.recordId. It reuses the last block when that block is empty and otherwise appends a
     * new one.
     */
    public static synchronized int insertNew(AuctionRecord listing) throws RecordStoreException {
        if (listing == null) return -1;
        int i = 0;
        RecordStore recordstore;
        try {
            recordstore = openStore();
            // The whole-block count comes from integer division, so with 82 records there are 2
            // full blocks.
            int j = recordstore.getNumRecords();
            i = j / 41;
            // An empty store starts at block 1. Otherwise the last full block is reused if
            // hasContent says it is free, and the next block is chosen if it is occupied. Example:
            // with 82 records and block 2 occupied, i becomes 3.
            if (i == 0) i++; else if (recordHasContent(recordstore, i)) i++;
            // When the chosen block already lies inside the store no records are added. Example:
            // 82 >= 2 * 41, so a free block 2 is overwritten in place, while block 3 needs 123
            // records and triggers the add.
            if (j >= (i) * 41) ; else {
                RecordStoreHelper.addEmptyRecords(recordstore, 41);
            }
            // Photos are written too, so an inserted listing's six photo slot triples are either
            // filled or set to empty arrays.
            writeRecord(recordstore, i, listing, true);
            listing.recordId = i;
            return i;
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw recordstoreexception;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Full save that writes all six photo slot triples; same as update(listing, true).
     */
    public static synchronized void save(AuctionRecord listing) throws RecordStoreException {
        update(listing, true);
    }

    /**
     * Writes the listing back to its block, locating the block by recordId or else by item id, and
     * inserts a new block when neither finds one. withPhotos false leaves the stored photo slots
     * as they were.
     */
    public static synchronized void update(AuctionRecord listing, boolean withPhotos) throws RecordStoreException {
        if (listing == null) return;
        RecordStore recordstore = null;
        int i = 0;
        try {
            recordstore = openStore();
            int numRecords = recordstore.getNumRecords();
            // A record count that is not a multiple of 41 means blocks no longer line up, so the
            // update stops rather than writing at the wrong offsets.
            if (numRecords != 0 && (numRecords % 41) != 0) throw new RuntimeException("Datastore has an uneven number of records: " + numRecords);
            String itemId = listing.itemId;
            // The item id is searched only when recordId is -1; a listing that already carries a
            // block index keeps it even if its item id has changed.
            if ((i = listing.recordId) == -1 && (itemId != null) && (itemId.length() > 0)) i = indexOfItemId(recordstore, itemId);
            // No block found, so the listing goes through insertNew, which picks a free or new
            // block and sets recordId.
            if (i == -1) {
                insertNew(listing);
                return;
            }
            // writeAt repeats the store checks and sets recordId to i after writing.
            writeAt(listing, i, withPhotos);
        } catch (RecordStoreException recordstoreexception) {
            throw recordstoreexception;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Used by parseAuctions for listings it found by item id or UUID; always rewrites the photo
     * slots from the loaded listing.
     */
    private static synchronized void updateAtIndex(AuctionRecord listing, int i) {
        writeAt(listing, i, true);
    }

    /**
     * Writes the listing into block i, adding one block when the store is too short, and records i
     * in listing.recordId.
     */
    private static synchronized void writeAt(AuctionRecord listing, int i, boolean withPhotos) {
        if (listing == null) return;
        // Indexes below 1 are ignored silently, and a null listing likewise, so nothing is written
        // and recordId is unchanged.
        if (i < 1) return;
        RecordStore recordstore = null;
        int j = 0;
        try {
            recordstore = openStore();
            j = recordstore.getNumRecords();
            if (j != 0 && (j % 41) != 0) throw new RuntimeException("Datastore has an uneven number of records: " + j);
            // Only one block of 41 records is added here. Example: with 41 records, writing block
            // 2 needs 82, so one block is added.
            if (j >= i * 41) ; else {
                RecordStoreHelper.addEmptyRecords(recordstore, 41);
            }
            writeRecord(recordstore, i, listing, withPhotos);
            listing.recordId = i;
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            // Unlike insertNew and update, a RecordStoreException here is converted into a
            // RuntimeException holding its text.
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Returns every occupied block as an AuctionRecord, in block order, skipping blocks that
     * hasContent treats as free.
     */
    public static Vector loadAll(boolean summaryOnly) {
        Vector vector = new Vector();
        RecordStore recordstore = null;
        try {
            recordstore = openStore();
            AuctionRecord listing = new AuctionRecord();
            int j;
            // Only whole blocks are read; integer division ignores any partial block at the end.
            int count = (j = recordstore.getNumRecords()) / 41;
            for (int l = 0; l < count; l++) {
                listing = new AuctionRecord();
                // summaryOnly reads just item id, submitted date, profile, title and status;
                // otherwise every field is read but photo bytes and thumbnails are skipped.
                if (summaryOnly) readSummary(recordstore, l + 1, listing); else readWithoutPhotoData(recordstore, l + 1, listing);
                // Free blocks are left out, so a position in the returned Vector can differ from
                // the block index. Example: with block 1 free, block 2 becomes element 0.
                if (hasContent(listing)) {
                    // The block index is kept on each listing so callers can map a list position
                    // back to the store.
                    listing.recordId = l + 1;
                    vector.addElement(listing);
                }
            }
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
        return vector;
    }

    // i is a 1-based position in the list of records with content (loadAll), not a record index
    public static AuctionRecord loadItemAt(int i) {
        // Builds the list with loadAll(false) and then reloads that block with thumbnails but
        // without photo bytes. Example: i = 1 with block 1 free returns block 2. A position past
        // the list end throws from elementAt.
        return loadItem(((AuctionRecord) loadAll(false).elementAt(i - 1)).recordId, false, true);
    }

    /**
     * Loads a block with both photo bytes and thumbnails.
     */
    public static AuctionRecord loadItem(int index) {
        return loadItem(index, true, true);
    }

    /**
     * One flag controls both photo bytes and thumbnails.
     */
    public static AuctionRecord loadItem(int index, boolean withPhotos) {
        return loadItem(index, withPhotos, withPhotos);
    }

    /**
     * Reads a full listing from a block, choosing separately whether to load photo bytes and
     * thumbnails, and sets recordId to the index.
     */
    public static AuctionRecord loadItem(int index, boolean withPhotoData, boolean withThumbnails) {
        if (index < 1) throw new RuntimeException("Bad record index: " + index);
        AuctionRecord listing = new AuctionRecord();
        RecordStore recordstore = null;
        int j = 0;
        try {
            recordstore = openStore();
            // The block's last record is index * 41, so a store with fewer records than that
            // cannot hold it. Example: index 3 needs at least 123 records.
            if ((j = recordstore.getNumRecords()) < index * 41) throw new RuntimeException("Index " + index + " greater than" + " number of records.");
            readRecordFull(recordstore, index, listing, withPhotoData, withThumbnails);
            listing.recordId = index;
            return listing;
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Finds the first block whose stored item id equals itemId and returns it without photo bytes
     * or thumbnails, or null when none matches. A null or empty id throws.
     */
    public static AuctionRecord loadById(String itemId) {
        if (itemId == null || (itemId.length() == 0)) throw new RuntimeException("Bad item id");
        int i = 0;
        AuctionRecord listing = new AuctionRecord();
        RecordStore recordstore = null;
        try {
            recordstore = openStore();
            // A -1 result skips the read and falls through to the null return.
            if ((i = indexOfItemId(recordstore, itemId)) != -1) {
                readWithoutPhotoData(recordstore, i, listing);
                listing.recordId = i;
                return listing;
            }
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
        return null;
    }

    /**
     * Reads only the item id slot, offset 0, of block i without building an AuctionRecord; the
     * store must hold at least i * 41 records.
     */
    public static String readItemId(int i) {
        if (i < 1) throw new RuntimeException("Bad record index: " + i);
        RecordStore recordstore = null;
        int j = 0;
        try {
            recordstore = openStore();
            if ((j = recordstore.getNumRecords()) < i * 41) throw new RuntimeException("Index " + i + " greater than" + " number of records.");
            j = i - 1;
            j *= 41;
            int k = j + 1;
            // Offset 0 is the item id slot, matching writeRecord.
            return RecordStoreHelper.readString(recordstore, k + 0);
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Reads only the profile name at offset 2 of block i, with the same bounds check as
     * readItemId.
     */
    public static String readProfile(int i) {
        if (i < 1) throw new RuntimeException("Bad record index: " + i);
        RecordStore recordstore = null;
        int j = 0;
        try {
            recordstore = openStore();
            if ((j = recordstore.getNumRecords()) < i * 41) throw new RuntimeException("Index " + i + " greater than" + " number of records.");
            j = i - 1;
            j *= 41;
            int k = j + 1;
            // Offset 2 is the profile name slot written by writeRecord.
            return RecordStoreHelper.readString(recordstore, k + 2);
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Opens the store and returns the 1-based block holding itemId, or -1 when no block has it; a
     * null or empty id throws.
     */
    private static int indexOfId(String itemId) {
        if (itemId == null || (itemId.length() == 0)) throw new RuntimeException("Bad item id");
        RecordStore recordstore = null;
        AuctionRecord listing = new AuctionRecord();
        try {
            recordstore = openStore();
            return indexOfItemId(recordstore, itemId);
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Same as indexOfId, but matches the UUID slot at offset 13; its error message for a null or
     * empty value still says item id.
     */
    private static int indexOfUuid(String uuid) {
        if (uuid == null || (uuid.length() == 0)) throw new RuntimeException("Bad item id");
        RecordStore recordstore = null;
        AuctionRecord listing = new AuctionRecord();
        try {
            recordstore = openStore();
            return indexOfUuidIn(recordstore, uuid);
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Takes only the first auction element in the XML, merges it into the stored listing with the
     * same item id, or into a fresh record, and saves it with photos. The merge includes current
     * bid, start and end dates and a fresh created date.
     */
    public static AuctionRecord saveFromXml(String xml) throws RecordStoreException {
        String itemId = extractFirstItemId(xml);
        // With no item id in the XML the lookup is skipped, so the data always starts from a new
        // record.
        int index = itemId != null && (itemId.length() > 0) ? indexOfId(itemId) : -1;
        AuctionRecord listing;
        // An existing listing is loaded with photo bytes and thumbnails so the save below writes
        // them back unchanged.
        if (index != -1) listing = loadItem(index); else listing = new AuctionRecord();
        // parseXml fills the listing from the first auction element; if that element or its
        // closing tag is missing, the listing is saved as it was.
        parseXml(listing, xml);
        save(listing);
        return listing;
    }

    /**
     * Stores every auction element in the XML and returns the resulting listings in document
     * order. Each auction updates the block matched by item id, then by UUID, and is otherwise
     * inserted as new.
     */
    public static Vector parseAuctions(String xml) throws RecordStoreException {
        int i = 0;
        int j = 0;
        int count = 0;
        // This first pass only counts complete auction elements to size the Vector; it stops at
        // the first opening tag without a closing tag.
        while ((i = xml.indexOf("<auction>", j)) != -1) {
            i += "<auction>".length();
            if ((j = xml.indexOf("</auction>", i)) == -1) break;
            count++;
        }
        j = 0;
        Vector vector = new Vector(count);
        // The second pass walks the same elements; i points just past the opening tag and j at the
        // closing tag, so each search stays inside one auction.
        while ((i = xml.indexOf("<auction>", j)) != -1) {
            i += "<auction>".length();
            if ((j = xml.indexOf("</auction>", i)) == -1) break;
            String itemId = extractItemId(xml, i, j);
            String uuid = extractUuid(xml, i, j);
            AuctionRecord listing;
            int index = -1;
            // Item id wins over UUID: the UUID is searched only when the item id is empty or not
            // found.
            if (itemId != null && (itemId.length() > 0)) index = indexOfId(itemId);
            // Lets an auction that has no item id yet be matched through the UUID stored at offset
            // 13.
            if (index == -1 && uuid != null && (uuid.length() > 0)) index = indexOfUuid(uuid);
            // A matched listing is loaded with photos so the later rewrite keeps them.
            if (index != -1) listing = loadItem(index); else listing = new AuctionRecord();
            // The false flag skips current bid, start and end dates and the created-date stamp,
            // leaving those stored values untouched on a matched listing.
            fillFromXml(listing, xml, i, j, false);
            if (index == -1) {
                // New listings from XML start with no created date.
                listing.createdDate = null;
                insertNew(listing);
            } else updateAtIndex(listing, index);
            vector.addElement(listing);
        }
        return vector;
    }

    /**
     * Copies block sourceIndex into a new block appended after the last full block and returns the
     * new index. The flags decide whether submission fields and photos are carried over, and a
     * non-null status replaces the copied one.
     */
    public static synchronized int insertWithStatus(int sourceIndex, boolean withSubmissionData, boolean withPhotos, ListingStatus listingstatus) throws RecordStoreException {
        RecordStore recordstore = null;
        int newIndex = 0;
        try {
            recordstore = openStore();
            int numRecords;
            if ((numRecords = recordstore.getNumRecords()) < sourceIndex * 41) throw new RuntimeException("index is out of bounds: " + sourceIndex);
            // Unlike insertNew, the last block is never reused: with 82 records the copy always
            // goes to block 3.
            int nextIndex = numRecords / 41;
            nextIndex++;
            newIndex = nextIndex;
            // newIndex * 41 always exceeds the current record count, so this branch always adds a
            // block before copying.
            if (numRecords >= newIndex * 41) ; else {
                RecordStoreHelper.addEmptyRecords(recordstore, 41);
            }
            // Copies raw records, so no AuctionRecord is decoded or encoded along the way.
            copyRecord(recordstore, sourceIndex, newIndex, withSubmissionData, withPhotos, listingstatus);
            return newIndex;
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw recordstoreexception;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Blanks every slot of block i in place; the block stays in the store and hasContent then
     * treats it as free, so insertNew can reuse it when it is the last block.
     */
    public static synchronized void clearRecord(int i) {
        RecordStore recordstore = null;
        try {
            recordstore = openStore();
            int numRecords;
            if ((numRecords = recordstore.getNumRecords()) < i * 41) throw new RuntimeException("index is out of bounds: " + i);
            // The bounds check above guarantees all 41 records of block i exist before they are
            // overwritten.
            clearRecordData(recordstore, i);
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Blanks only the six photo slot triples of block i, leaving the text, prices, dates and
     * categories.
     */
    public static synchronized void clearMedia(int i) {
        RecordStore recordstore = null;
        try {
            recordstore = openStore();
            int numRecords;
            if ((numRecords = recordstore.getNumRecords()) < i * 41) throw new RuntimeException("index is out of bounds: " + i);
            clearBlobs(recordstore, i);
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
    }

    /**
     * Removes photos at positions i and above from both the store and the listing. Example: i = 4
     * clears photo5 and photo6, and i = 0 clears all six.
     */
    public static synchronized void clearBlobsAbove(AuctionRecord listing, int i) {
        RecordStore recordstore = null;
        int j = 0;
        // A listing with no block yet has nothing stored to clear, so it returns before opening
        // the store.
        if ((j = listing.recordId) <= 0) return;
        try {
            recordstore = openStore();
            int numRecords;
            if ((numRecords = recordstore.getNumRecords()) < j * 41) throw new RuntimeException("index is out of bounds: " + j);
            // Each photo is cleared only when the listing still holds it, so slots whose field is
            // already null are not rewritten. Blob index j maps to photo j + 1.
            if ((i < 6) && (listing.photo6 != null)) {
                clearBlob(recordstore, j, 5);
                listing.photo6 = null;
            }
            if ((i < 5) && (listing.photo5 != null)) {
                clearBlob(recordstore, j, 4);
                listing.photo5 = null;
            }
            if ((i < 4) && (listing.photo4 != null)) {
                clearBlob(recordstore, j, 3);
                listing.photo4 = null;
            }
            if ((i < 3) && (listing.photo3 != null)) {
                clearBlob(recordstore, j, 2);
                listing.photo3 = null;
            }
            if ((i < 2) && (listing.photo2 != null)) {
                clearBlob(recordstore, j, 1);
                listing.photo2 = null;
            }
            if ((i < 1) && (listing.photo1 != null)) {
                clearBlob(recordstore, j, 0);
                listing.photo1 = null;
            }
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            throw new RuntimeException(recordstoreexception.toString());
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception.toString());
        }
        return;
    }

    /**
     * Encodes the listing into block i: offset 0 item id, 1 submitted date, 2 profile, 3 title, 4
     * status code, 5 subtitle, 6 description, 7 to 10 prices, 11 quantity, 12 duration, 13 UUID,
     * 14 to 16 created, start and end dates, 17 current bid, 18 to 35 photos, 36 listing type, 37
     * to 40 categories. All 41 records must already exist.
     */
    private static void writeRecord(RecordStore recordstore, int i, AuctionRecord listing, boolean withPhotos) throws RecordStoreException {
        int j = i - 1;
        j *= 41;
        j++;
        RecordStoreHelper.writeString(recordstore, j + 0, listing.itemId);
        RecordStoreHelper.writeDate(recordstore, j + 1, listing.submittedDate);
        RecordStoreHelper.writeString(recordstore, j + 2, listing.profileName);
        RecordStoreHelper.writeString(recordstore, j + 3, listing.title);
        // listing.status must be non-null here, because its code is read directly.
        RecordStoreHelper.writeInt(recordstore, j + 4, listing.status.code);
        RecordStoreHelper.writeString(recordstore, j + 5, listing.subtitle);
        RecordStoreHelper.writeString(recordstore, j + 6, listing.description);
        RecordStoreHelper.writeVersion(recordstore, j + 7, listing.startPrice);
        RecordStoreHelper.writeVersion(recordstore, j + 8, listing.reservePrice);
        RecordStoreHelper.writeVersion(recordstore, j + 9, listing.buyItNowPrice);
        RecordStoreHelper.writeVersion(recordstore, j + 10, listing.shippingCost);
        RecordStoreHelper.writeInt(recordstore, j + 11, listing.quantity);
        RecordStoreHelper.writeInt(recordstore, j + 12, listing.duration);
        RecordStoreHelper.writeEncoded(recordstore, j + 13, listing.uuid);
        RecordStoreHelper.writeDate(recordstore, j + 14, listing.createdDate);
        RecordStoreHelper.writeDate(recordstore, j + 15, listing.startDate);
        RecordStoreHelper.writeDate(recordstore, j + 16, listing.endDate);
        RecordStoreHelper.writeVersion(recordstore, j + 17, listing.currentBid);
        // A missing listing type is stored as an empty string; how AuctionType.fromCode treats
        // that on reading is decided there.
        if (listing.listingType != null) RecordStoreHelper.writeString(recordstore, j + 36, listing.listingType.code); else RecordStoreHelper.writeString(recordstore, j + 36, "");
        // Each photo uses three slots: extension, then raw data, then thumbnail. With withPhotos
        // false, offsets 18 to 35 are not written and keep their earlier contents.
        if (withPhotos) {
            PhotoRecord photorecord;
            if ((photorecord = listing.photo1) != null) {
                RecordStoreHelper.writeString(recordstore, j + 18, photorecord.extension);
                RecordStoreHelper.writeRecord(recordstore, j + 19, photorecord.data);
                RecordStoreHelper.writeImage(recordstore, j + 20, photorecord.thumbnail);
            } else {
                // An absent photo writes empty arrays into all three slots, so an earlier photo in
                // that position is erased.
                byte[] abyte0 = new byte[0];
                RecordStoreHelper.writeRecord(recordstore, j + 18, abyte0);
                RecordStoreHelper.writeRecord(recordstore, j + 19, abyte0);
                RecordStoreHelper.writeRecord(recordstore, j + 20, abyte0);
            }
            if ((photorecord = listing.photo2) != null) {
                RecordStoreHelper.writeString(recordstore, j + 21, photorecord.extension);
                RecordStoreHelper.writeRecord(recordstore, j + 22, photorecord.data);
                RecordStoreHelper.writeImage(recordstore, j + 23, photorecord.thumbnail);
            } else {
                byte[] abyte1 = new byte[0];
                RecordStoreHelper.writeRecord(recordstore, j + 21, abyte1);
                RecordStoreHelper.writeRecord(recordstore, j + 22, abyte1);
                RecordStoreHelper.writeRecord(recordstore, j + 23, abyte1);
            }
            if ((photorecord = listing.photo3) != null) {
                RecordStoreHelper.writeString(recordstore, j + 24, photorecord.extension);
                RecordStoreHelper.writeRecord(recordstore, j + 25, photorecord.data);
                RecordStoreHelper.writeImage(recordstore, j + 26, photorecord.thumbnail);
            } else {
                byte[] abyte2 = new byte[0];
                RecordStoreHelper.writeRecord(recordstore, j + 24, abyte2);
                RecordStoreHelper.writeRecord(recordstore, j + 25, abyte2);
                RecordStoreHelper.writeRecord(recordstore, j + 26, abyte2);
            }
            if ((photorecord = listing.photo4) != null) {
                RecordStoreHelper.writeString(recordstore, j + 27, photorecord.extension);
                RecordStoreHelper.writeRecord(recordstore, j + 28, photorecord.data);
                RecordStoreHelper.writeImage(recordstore, j + 29, photorecord.thumbnail);
            } else {
                byte[] abyte3 = new byte[0];
                RecordStoreHelper.writeRecord(recordstore, j + 27, abyte3);
                RecordStoreHelper.writeRecord(recordstore, j + 28, abyte3);
                RecordStoreHelper.writeRecord(recordstore, j + 29, abyte3);
            }
            if ((photorecord = listing.photo5) != null) {
                RecordStoreHelper.writeString(recordstore, j + 30, photorecord.extension);
                RecordStoreHelper.writeRecord(recordstore, j + 31, photorecord.data);
                RecordStoreHelper.writeImage(recordstore, j + 32, photorecord.thumbnail);
            } else {
                byte[] abyte4 = new byte[0];
                RecordStoreHelper.writeRecord(recordstore, j + 30, abyte4);
                RecordStoreHelper.writeRecord(recordstore, j + 31, abyte4);
                RecordStoreHelper.writeRecord(recordstore, j + 32, abyte4);
            }
            if ((photorecord = listing.photo6) != null) {
                RecordStoreHelper.writeString(recordstore, j + 33, photorecord.extension);
                RecordStoreHelper.writeRecord(recordstore, j + 34, photorecord.data);
                RecordStoreHelper.writeImage(recordstore, j + 35, photorecord.thumbnail);
            } else {
                byte[] abyte5 = new byte[0];
                RecordStoreHelper.writeRecord(recordstore, j + 33, abyte5);
                RecordStoreHelper.writeRecord(recordstore, j + 34, abyte5);
                RecordStoreHelper.writeRecord(recordstore, j + 35, abyte5);
            }
        }
        // Category id and title are written as a pair; a null category writes null to both, which
        // readRecordFull reads back as no category because it checks the id slot.
        if (listing.primaryCategory != null) {
            RecordStoreHelper.writeString(recordstore, j + 37, listing.primaryCategory.id);
            RecordStoreHelper.writeString(recordstore, j + 38, listing.primaryCategory.title);
        } else {
            RecordStoreHelper.writeString(recordstore, j + 37, null);
            RecordStoreHelper.writeString(recordstore, j + 38, null);
        }
        // The early return only skips the null writes below; both branches end the method.
        if (listing.secondaryCategory != null) {
            RecordStoreHelper.writeString(recordstore, j + 39, listing.secondaryCategory.id);
            RecordStoreHelper.writeString(recordstore, j + 40, listing.secondaryCategory.title);
            return;
        }
        RecordStoreHelper.writeString(recordstore, j + 39, null);
        RecordStoreHelper.writeString(recordstore, j + 40, null);
    }

    /**
     * Copies block fromIndex into toIndex record by record. Title, description, prices, quantity,
     * duration, UUID, listing type and categories always copy; offsets 1 and 4 depend on the
     * status; offset 0 and 14 to 17 depend on withSubmissionData; the photo slots depend on
     * withPhotos.
     */
    private static void copyRecord(RecordStore recordstore, int fromIndex, int toIndex, boolean withSubmissionData, boolean withPhotos, ListingStatus listingstatus) throws RecordStoreException {
        int k = fromIndex - 1;
        k *= 41;
        int l = k + 1;
        int i1 = toIndex - 1;
        i1 *= 41;
        int j1 = i1 + 1;
        // With a new status the submitted date is cleared; without one the stored date bytes are
        // copied as they are.
        if (listingstatus == null) RecordStoreHelper.writeRecord(recordstore, j1 + 1, RecordStoreHelper.readRecord(recordstore, l + 1)); else RecordStoreHelper.writeDate(recordstore, j1 + 1, null);
        RecordStoreHelper.writeRecord(recordstore, j1 + 2, RecordStoreHelper.readRecord(recordstore, l + 2));
        RecordStoreHelper.writeRecord(recordstore, j1 + 3, RecordStoreHelper.readRecord(recordstore, l + 3));
        // A non-null status writes its code into offset 4; a null status keeps the source's
        // status.
        if (listingstatus != null) RecordStoreHelper.writeInt(recordstore, j1 + 4, listingstatus.code); else RecordStoreHelper.writeRecord(recordstore, j1 + 4, RecordStoreHelper.readRecord(recordstore, l + 4));
        RecordStoreHelper.writeRecord(recordstore, j1 + 5, RecordStoreHelper.readRecord(recordstore, l + 5));
        RecordStoreHelper.writeRecord(recordstore, j1 + 6, RecordStoreHelper.readRecord(recordstore, l + 6));
        RecordStoreHelper.writeRecord(recordstore, j1 + 7, RecordStoreHelper.readRecord(recordstore, l + 7));
        RecordStoreHelper.writeRecord(recordstore, j1 + 8, RecordStoreHelper.readRecord(recordstore, l + 8));
        RecordStoreHelper.writeRecord(recordstore, j1 + 9, RecordStoreHelper.readRecord(recordstore, l + 9));
        RecordStoreHelper.writeRecord(recordstore, j1 + 10, RecordStoreHelper.readRecord(recordstore, l + 10));
        RecordStoreHelper.writeRecord(recordstore, j1 + 11, RecordStoreHelper.readRecord(recordstore, l + 11));
        RecordStoreHelper.writeRecord(recordstore, j1 + 12, RecordStoreHelper.readRecord(recordstore, l + 12));
        RecordStoreHelper.writeRecord(recordstore, j1 + 13, RecordStoreHelper.readRecord(recordstore, l + 13));
        RecordStoreHelper.writeRecord(recordstore, j1 + 36, RecordStoreHelper.readRecord(recordstore, l + 36));
        // Item id, created, start and end dates and current bid are copied together or not at all.
        if (withSubmissionData) {
            RecordStoreHelper.writeRecord(recordstore, j1 + 0, RecordStoreHelper.readRecord(recordstore, l + 0));
            RecordStoreHelper.writeRecord(recordstore, j1 + 14, RecordStoreHelper.readRecord(recordstore, l + 14));
            RecordStoreHelper.writeRecord(recordstore, j1 + 15, RecordStoreHelper.readRecord(recordstore, l + 15));
            RecordStoreHelper.writeRecord(recordstore, j1 + 16, RecordStoreHelper.readRecord(recordstore, l + 16));
            RecordStoreHelper.writeRecord(recordstore, j1 + 17, RecordStoreHelper.readRecord(recordstore, l + 17));
        } else {
            // Without submission data, offsets 14 to 17 are blanked; offset 0 is not written in
            // this case.
            byte[] abyte0 = new byte[0];
            RecordStoreHelper.writeRecord(recordstore, j1 + 14, abyte0);
            RecordStoreHelper.writeRecord(recordstore, j1 + 15, abyte0);
            RecordStoreHelper.writeRecord(recordstore, j1 + 16, abyte0);
            RecordStoreHelper.writeRecord(recordstore, j1 + 17, abyte0);
        }
        // Copies all eighteen photo slots, offsets 18 to 35, raw.
        if (withPhotos) {
            RecordStoreHelper.writeRecord(recordstore, j1 + 18, RecordStoreHelper.readRecord(recordstore, l + 18));
            RecordStoreHelper.writeRecord(recordstore, j1 + 19, RecordStoreHelper.readRecord(recordstore, l + 19));
            RecordStoreHelper.writeRecord(recordstore, j1 + 20, RecordStoreHelper.readRecord(recordstore, l + 20));
            RecordStoreHelper.writeRecord(recordstore, j1 + 21, RecordStoreHelper.readRecord(recordstore, l + 21));
            RecordStoreHelper.writeRecord(recordstore, j1 + 22, RecordStoreHelper.readRecord(recordstore, l + 22));
            RecordStoreHelper.writeRecord(recordstore, j1 + 23, RecordStoreHelper.readRecord(recordstore, l + 23));
            RecordStoreHelper.writeRecord(recordstore, j1 + 24, RecordStoreHelper.readRecord(recordstore, l + 24));
            RecordStoreHelper.writeRecord(recordstore, j1 + 25, RecordStoreHelper.readRecord(recordstore, l + 25));
            RecordStoreHelper.writeRecord(recordstore, j1 + 26, RecordStoreHelper.readRecord(recordstore, l + 26));
            RecordStoreHelper.writeRecord(recordstore, j1 + 27, RecordStoreHelper.readRecord(recordstore, l + 27));
            RecordStoreHelper.writeRecord(recordstore, j1 + 28, RecordStoreHelper.readRecord(recordstore, l + 28));
            RecordStoreHelper.writeRecord(recordstore, j1 + 29, RecordStoreHelper.readRecord(recordstore, l + 29));
            RecordStoreHelper.writeRecord(recordstore, j1 + 30, RecordStoreHelper.readRecord(recordstore, l + 30));
            RecordStoreHelper.writeRecord(recordstore, j1 + 31, RecordStoreHelper.readRecord(recordstore, l + 31));
            RecordStoreHelper.writeRecord(recordstore, j1 + 32, RecordStoreHelper.readRecord(recordstore, l + 32));
            RecordStoreHelper.writeRecord(recordstore, j1 + 33, RecordStoreHelper.readRecord(recordstore, l + 33));
            RecordStoreHelper.writeRecord(recordstore, j1 + 34, RecordStoreHelper.readRecord(recordstore, l + 34));
            RecordStoreHelper.writeRecord(recordstore, j1 + 35, RecordStoreHelper.readRecord(recordstore, l + 35));
        } else {
            // Without photos the copy's eighteen photo slots are all blanked, so no photo carries
            // over.
            byte[] abyte1 = new byte[0];
            RecordStoreHelper.writeRecord(recordstore, j1 + 18, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 19, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 20, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 21, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 22, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 23, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 24, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 25, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 26, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 27, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 28, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 29, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 30, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 31, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 32, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 33, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 34, abyte1);
            RecordStoreHelper.writeRecord(recordstore, j1 + 35, abyte1);
        }
        // Categories are copied last and always, whatever the flags.
        RecordStoreHelper.writeRecord(recordstore, j1 + 37, RecordStoreHelper.readRecord(recordstore, l + 37));
        RecordStoreHelper.writeRecord(recordstore, j1 + 38, RecordStoreHelper.readRecord(recordstore, l + 38));
        RecordStoreHelper.writeRecord(recordstore, j1 + 39, RecordStoreHelper.readRecord(recordstore, l + 39));
        RecordStoreHelper.writeRecord(recordstore, j1 + 40, RecordStoreHelper.readRecord(recordstore, l + 40));
    }

    /**
     * Writes empty arrays to offsets 18 to 35 of block i, which removes all six photos' extension,
     * data and thumbnail.
     */
    private static void clearBlobs(RecordStore recordstore, int i) throws RecordStoreException {
        int j = i - 1;
        j *= 41;
        int k = j + 1;
        byte[] abyte0 = new byte[0];
        RecordStoreHelper.writeRecord(recordstore, k + 18, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 19, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 20, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 21, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 22, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 23, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 24, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 25, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 26, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 27, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 28, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 29, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 30, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 31, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 32, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 33, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 34, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 35, abyte0);
    }

    /**
     * Blanks every offset of block i from 0 to 40 with empty arrays, so all fields read back empty
     * and hasContent treats the block as free.
     */
    private static void clearRecordData(RecordStore recordstore, int i) throws RecordStoreException {
        int j = i - 1;
        j *= 41;
        int k = j + 1;
        byte[] abyte0 = new byte[0];
        RecordStoreHelper.writeRecord(recordstore, k + 0, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 1, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 2, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 3, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 4, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 5, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 6, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 7, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 8, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 9, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 10, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 11, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 12, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 13, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 14, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 15, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 16, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 17, abyte0);
        // Offset 36 holds the listing type and lies outside the photo range, so it is cleared here
        // separately.
        RecordStoreHelper.writeRecord(recordstore, k + 36, abyte0);
        // Reuses clearBlobs for offsets 18 to 35 rather than listing them again.
        clearBlobs(recordstore, i);
        RecordStoreHelper.writeRecord(recordstore, k + 37, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 38, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 39, abyte0);
        RecordStoreHelper.writeRecord(recordstore, k + 40, abyte0);
    }

    /**
     * Blanks one photo's three slots in block i; j is the 0-based photo position, so slot j starts
     * at offset 18 + 3 * j. Example: j = 2 clears 24 to 26.
     */
    public static void clearBlob(RecordStore recordstore, int i, int j) throws RecordStoreException {
        int k = i - 1;
        k *= 41;
        int l = k + 1;
        byte[] abyte0 = new byte[0];
        // A j outside 0 to 5 matches no case, and the method returns without writing.
        switch(j) {
            case 0:
                RecordStoreHelper.writeRecord(recordstore, l + 18, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 19, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 20, abyte0);
                return;
            case 1:
                RecordStoreHelper.writeRecord(recordstore, l + 21, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 22, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 23, abyte0);
                return;
            case 2:
                RecordStoreHelper.writeRecord(recordstore, l + 24, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 25, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 26, abyte0);
                return;
            case 3:
                RecordStoreHelper.writeRecord(recordstore, l + 27, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 28, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 29, abyte0);
                return;
            case 4:
                RecordStoreHelper.writeRecord(recordstore, l + 30, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 31, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 32, abyte0);
                return;
            case 5:
                RecordStoreHelper.writeRecord(recordstore, l + 33, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 34, abyte0);
                RecordStoreHelper.writeRecord(recordstore, l + 35, abyte0);
                return;
        }
    }

    /**
     * Reads only offsets 0 to 4, the fields hasContent checks, which keeps loadAll(true) and
     * recordHasContent from touching descriptions or photos.
     */
    private static void readSummary(RecordStore recordstore, int i, AuctionRecord listing) throws RecordStoreException {
        int j = i - 1;
        j *= 41;
        j++;
        listing.itemId = RecordStoreHelper.readString(recordstore, j + 0);
        listing.submittedDate = RecordStoreHelper.readDate(recordstore, j + 1);
        listing.profileName = RecordStoreHelper.readString(recordstore, j + 2);
        listing.title = RecordStoreHelper.readString(recordstore, j + 3);
        listing.status = ListingStatus.fromCode(RecordStoreHelper.readInt(recordstore, j + 4));
    }

    private static void readWithoutPhotoData(RecordStore recordstore, int i, AuctionRecord listing) throws RecordStoreException {
        readRecordFull(recordstore, i, listing, false, false);
    }

    /**
     * Decodes block i into the listing, mirroring writeRecord offset by offset; each photo's
     * extension is always read, while its bytes and thumbnail are read only when the matching flag
     * is set.
     */
    private static void readRecordFull(RecordStore recordstore, int i, AuctionRecord listing, boolean withPhotoData, boolean withThumbnails) throws RecordStoreException {
        int j = i - 1;
        j *= 41;
        j++;
        listing.itemId = RecordStoreHelper.readString(recordstore, j + 0);
        listing.submittedDate = RecordStoreHelper.readDate(recordstore, j + 1);
        listing.profileName = RecordStoreHelper.readString(recordstore, j + 2);
        listing.title = RecordStoreHelper.readString(recordstore, j + 3);
        listing.status = ListingStatus.fromCode(RecordStoreHelper.readInt(recordstore, j + 4));
        listing.subtitle = RecordStoreHelper.readString(recordstore, j + 5);
        listing.description = RecordStoreHelper.readString(recordstore, j + 6);
        listing.startPrice = RecordStoreHelper.readVersion(recordstore, j + 7);
        listing.reservePrice = RecordStoreHelper.readVersion(recordstore, j + 8);
        listing.buyItNowPrice = RecordStoreHelper.readVersion(recordstore, j + 9);
        listing.shippingCost = RecordStoreHelper.readVersion(recordstore, j + 10);
        listing.quantity = RecordStoreHelper.readInt(recordstore, j + 11);
        listing.duration = RecordStoreHelper.readInt(recordstore, j + 12);
        listing.uuid = RecordStoreHelper.readEncoded(recordstore, j + 13);
        listing.createdDate = RecordStoreHelper.readDate(recordstore, j + 14);
        listing.startDate = RecordStoreHelper.readDate(recordstore, j + 15);
        listing.endDate = RecordStoreHelper.readDate(recordstore, j + 16);
        listing.currentBid = RecordStoreHelper.readVersion(recordstore, j + 17);
        // The listing type sits at offset 36, after the photo slots, though it is read before
        // them.
        String typeCode = RecordStoreHelper.readString(recordstore, j + 36);
        listing.listingType = AuctionType.fromCode(typeCode);
        PhotoRecord photorecord = null;
        // A new PhotoRecord for each position, so the six photos never share one object.
        photorecord = new PhotoRecord();
        photorecord.extension = RecordStoreHelper.readString(recordstore, j + 18);
        if (withPhotoData) photorecord.data = RecordStoreHelper.readRecord(recordstore, j + 19);
        if (withThumbnails) photorecord.thumbnail = RecordStoreHelper.readImage(recordstore, j + 20);
        // A photo counts as present only when its extension decodes to non-null; data and
        // thumbnail do not decide it.
        if (photorecord.extension != null) listing.photo1 = photorecord; else listing.photo1 = null;
        photorecord = new PhotoRecord();
        photorecord.extension = RecordStoreHelper.readString(recordstore, j + 21);
        if (withPhotoData) photorecord.data = RecordStoreHelper.readRecord(recordstore, j + 22);
        if (withThumbnails) photorecord.thumbnail = RecordStoreHelper.readImage(recordstore, j + 23);
        if (photorecord.extension != null) listing.photo2 = photorecord; else listing.photo2 = null;
        photorecord = new PhotoRecord();
        photorecord.extension = RecordStoreHelper.readString(recordstore, j + 24);
        if (withPhotoData) photorecord.data = RecordStoreHelper.readRecord(recordstore, j + 25);
        if (withThumbnails) photorecord.thumbnail = RecordStoreHelper.readImage(recordstore, j + 26);
        if (photorecord.extension != null) listing.photo3 = photorecord; else listing.photo3 = null;
        photorecord = new PhotoRecord();
        photorecord.extension = RecordStoreHelper.readString(recordstore, j + 27);
        if (withPhotoData) photorecord.data = RecordStoreHelper.readRecord(recordstore, j + 28);
        if (withThumbnails) photorecord.thumbnail = RecordStoreHelper.readImage(recordstore, j + 29);
        if (photorecord.extension != null) listing.photo4 = photorecord; else listing.photo4 = null;
        photorecord = new PhotoRecord();
        photorecord.extension = RecordStoreHelper.readString(recordstore, j + 30);
        if (withPhotoData) photorecord.data = RecordStoreHelper.readRecord(recordstore, j + 31);
        if (withThumbnails) photorecord.thumbnail = RecordStoreHelper.readImage(recordstore, j + 32);
        if (photorecord.extension != null) listing.photo5 = photorecord; else listing.photo5 = null;
        photorecord = new PhotoRecord();
        photorecord.extension = RecordStoreHelper.readString(recordstore, j + 33);
        if (withPhotoData) photorecord.data = RecordStoreHelper.readRecord(recordstore, j + 34);
        if (withThumbnails) photorecord.thumbnail = RecordStoreHelper.readImage(recordstore, j + 35);
        if (photorecord.extension != null) listing.photo6 = photorecord; else listing.photo6 = null;
        // A category exists only when its id slot decodes to non-null; the title is read only
        // then.
        Category category = null;
        String categoryId;
        // Primary category at offsets 37 and 38; the secondary at 39 and 40 follows the same rule.
        if ((categoryId = RecordStoreHelper.readString(recordstore, j + 37)) != null) {
            category = new Category();
            category.id = categoryId;
            category.title = RecordStoreHelper.readString(recordstore, j + 38);
        }
        listing.primaryCategory = category;
        category = null;
        if ((categoryId = RecordStoreHelper.readString(recordstore, j + 39)) != null) {
            category = new Category();
            category.id = categoryId;
            category.title = RecordStoreHelper.readString(recordstore, j + 40);
        }
        listing.secondaryCategory = category;
    }

    /**
     * Linear scan of every block for the first whose item id at offset 0 equals itemId; returns
     * its 1-based index or -1.
     */
    private static int indexOfItemId(RecordStore recordstore, String itemId) throws RecordStoreException {
        int i = recordstore.getNumRecords();
        if (i == 0) return -1;
        // An uneven count means blocks no longer line up, so the scan stops instead of reading
        // misaligned offsets.
        if (i != 0 && (i % 41) != 0) throw new RuntimeException("Datastore has an uneven number of records: " + i);
        int j = -1;
        // The loop runs while block l fits: with 82 records it visits l = 1 and l = 2 and stops
        // before 3.
        for (int l = 1; (l * 41) <= i; l++) {
            int i1 = l - 1;
            i1 *= 41;
            i1++;
            String storedId;
            // Only the first matching block is returned; later blocks with the same id are never
            // reached.
            if ((storedId = RecordStoreHelper.readString(recordstore, i1 + 0)) != null && storedId.equals(itemId)) {
                j = l;
                break;
            }
        }
        return j;
    }

    /**
     * Same scan as indexOfItemId, but compares the UUID at offset 13, decoded with readEncoded as
     * writeRecord stored it.
     */
    private static int indexOfUuidIn(RecordStore recordstore, String uuid) throws RecordStoreException {
        int i = recordstore.getNumRecords();
        if (i == 0) return -1;
        if (i != 0 && (i % 41) != 0) throw new RuntimeException("Datastore has an uneven number of records: " + i);
        int j = -1;
        for (int l = 1; (l * 41) <= i; l++) {
            int i1 = l - 1;
            i1 *= 41;
            i1++;
            String storedUuid;
            // Blocks whose UUID decodes to null are skipped; the first equal UUID ends the scan.
            if ((storedUuid = RecordStoreHelper.readEncoded(recordstore, i1 + 13)) != null && storedUuid.equals(uuid)) {
                j = l;
                break;
            }
        }
        return j;
    }

    /**
     * Finds the first auction element and returns its item id, or null when the opening or closing
     * tag is missing.
     */
    private static String extractFirstItemId(String xml) {
        int i = 0;
        int j = 0;
        if ((i = xml.indexOf("<auction>")) == -1) return null;
        if ((j = xml.indexOf("</auction>", i)) == -1) return null;
        return extractItemId(xml, i, j);
    }

    /**
     * Searches for the ebayItemId tag only between i and j, so each auction's id is taken from its
     * own element.
     */
    private static String extractItemId(String xml, int i, int j) {
        return XmlUtil.extractTagContent(xml, "ebayItemId", i, j);
    }

    /**
     * Same bounded search as extractItemId, for the UUID tag.
     */
    private static String extractUuid(String xml, int i, int j) {
        return XmlUtil.extractTagContent(xml, "UUID", i, j);
    }

    /**
     * Fills the listing from the first auction element only, with current bid and dates included;
     * without a complete element the listing is left unchanged.
     */
    private static void parseXml(AuctionRecord listing, String xml) {
        int i = 0;
        int j = 0;
        if ((i = xml.indexOf("<auction>")) == -1) return;
        if ((j = xml.indexOf("</auction>", i)) == -1) return; else parseXmlRange(listing, xml, i, j);
    }

    /**
     * Passes true so current bid, start and end dates and created date are also filled.
     */
    private static void parseXmlRange(AuctionRecord listing, String xml, int i, int j) {
        fillFromXml(listing, xml, i, j, true);
    }

    /**
     * Copies fields from the XML between i and j into the listing. Text fields are replaced even
     * when their tag is absent, while UUID, listing type, dates and status change only when their
     * tag has a value.
     */
    private static void fillFromXml(AuctionRecord listing, String xml, int i, int j, boolean withBidAndDates) {
        if (i == -1) return;
        if (j == -1) return;
        String value;
        if ((value = XmlUtil.extractTagContent(xml, "ebayItemId", i, j)) == null) value = null;
        listing.itemId = XmlUtil.unescapeXml(value);
        value = XmlUtil.extractTagContent(xml, "Profile", i, j);
        listing.profileName = XmlUtil.unescapeXml(value);
        value = XmlUtil.extractTagContent(xml, "Title", i, j);
        listing.title = XmlUtil.unescapeXml(value);
        value = XmlUtil.extractTagContent(xml, "Subtitle", i, j);
        listing.subtitle = XmlUtil.unescapeXml(value);
        value = XmlUtil.extractTagContent(xml, "Description", i, j);
        listing.description = XmlUtil.unescapeXml(value);
        // A missing start price or reserve price becomes an empty string, but buy-it-now price and
        // shipping cost stay null when missing.
        if ((value = XmlUtil.extractTagContent(xml, "StartPrice", i, j)) == null) value = "";
        listing.startPrice = value;
        if ((value = XmlUtil.extractTagContent(xml, "ReservePrice", i, j)) == null) value = "";
        listing.reservePrice = value;
        listing.buyItNowPrice = XmlUtil.extractTagContent(xml, "BuyItNowPrice", i, j);
        listing.shippingCost = XmlUtil.extractTagContent(xml, "ShippingCost", i, j);
        // A missing or empty quantity becomes 0; non-numeric text throws NumberFormatException
        // from Integer.parseInt.
        if (((value = XmlUtil.extractTagContent(xml, "Quantity", i, j)) != null) && (value.length() > 0)) listing.quantity = Integer.parseInt(value); else listing.quantity = 0;
        // A missing or empty duration defaults to 1.
        if (((value = XmlUtil.extractTagContent(xml, "Duration", i, j)) != null) && (value.length() > 0)) listing.duration = Integer.parseInt(value); else listing.duration = 1;
        // An explicit 0 is also raised to 1. Example: a Duration tag holding 0 stores 1.
        if (listing.duration == 0) listing.duration = 1;
        // UUID and listing type keep their loaded values when the XML leaves them out.
        if ((value = XmlUtil.extractTagContent(xml, "UUID", i, j)) != null) listing.uuid = value;
        if ((value = XmlUtil.extractTagContent(xml, "ListingType", i, j)) != null) {
            listing.listingType = AuctionType.fromCode(value);
        }
        long millis = 0L;
        // Dates arrive as milliseconds since the epoch and are turned directly into Date objects;
        // a missing or empty tag leaves the stored date.
        if (((value = XmlUtil.extractTagContent(xml, "Submitted", i, j)) != null) && (value.length() > 0)) {
            millis = Long.parseLong(value);
            listing.submittedDate = new Date(millis);
        }
        String statusCode = XmlUtil.extractTagContent(xml, "Status", i, j);
        // The XML status is applied only when the listing has none yet, so a status already loaded
        // from the store is kept.
        if ((listing.status == null) && (statusCode != null) && (statusCode.length() > 0)) listing.status = ListingStatus.fromCode(Integer.parseInt(statusCode));
        // Only saveFromXml passes true; parseAuctions leaves the stored bid and dates alone.
        if (withBidAndDates) {
            listing.currentBid = XmlUtil.extractTagContent(xml, "CurrentBid", i, j);
            if (((value = XmlUtil.extractTagContent(xml, "StartDateTime", i, j)) != null) && (value.length() > 0)) {
                millis = Long.parseLong(value);
                listing.startDate = new Date(millis);
            }
            if (((value = XmlUtil.extractTagContent(xml, "EndDateTime", i, j)) != null) && (value.length() > 0)) {
                millis = Long.parseLong(value);
                listing.endDate = new Date(millis);
            }
            // The created date is stamped with the current time on every full merge.
            listing.createdDate = new Date(System.currentTimeMillis());
        }
        // Categories are always replaced by what CategoryStore finds in this range.
        listing.primaryCategory = CategoryStore.parsePrimaryCategory(xml, i, j);
        listing.secondaryCategory = CategoryStore.parseSecondaryCategory(xml, i, j);
        // A listing still without status becomes NOT_SUBMITTED and loses any created date,
        // including the stamp set just above.
        if (listing.status == null) {
            listing.status = ListingStatus.NOT_SUBMITTED;
            listing.createdDate = null;
        }
    }
}
