/*
 * Keeps listing profiles in one MIDP record store, each profile occupying a fixed group of
 * RECORD_GROUP (15) consecutive records addressed by a 1-based group index, so group i starts at
 * record (i - 1) * 15 + 1. Storage operations reach the store through openStore, which caches one
 * static RecordStore until closeStore or deleteStore releases it. parseProfiles drives the write
 * path: it splits server XML into profile elements, and parseFields fills a ListingProfile from
 * each one. indexOfName then decides whether saveProfile overwrites an existing group or
 * saveNewProfile appends one. Reads use readFields or readBasics on the same layout, and the
 * methods that count records reject a total that is not a multiple of 15.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Storage and retrival of the ListingProfile objects as a collection
 * in a RecordStore.
 * 
 */
public final class ProfileStore {

    /**
     * Storage record group size
     */
    private static final int RECORD_GROUP = 15;

    /**
     * eBay data store.
     */
    private static RecordStore store;

    /**
     * Open record store.
     * @throws RecordStoreException
     */
    private static RecordStore openStore() throws RecordStoreException {
        // Opened on first use and reused until closeStore clears the field.
        if (store == null) {
            store = RecordStoreHelper.openRecordStore("profiles", RECORD_GROUP);
        }
        return store;
    }

    /**
     * Delete profiles store.
     * @throws RecordStoreException
     */
    public static void deleteStore() throws RecordStoreException {
        // The store is closed first because MIDP refuses to delete a record store that is still
        // open. A store that does not exist is ignored, so deleting twice does not throw.
        if (store != null) {
            closeStore();
        }
        try { RecordStore.deleteRecordStore("profiles"); } catch (RecordStoreNotFoundException e) { }
    }

    /**
     * Close record store.
     * @throws RecordStoreException
     */
    public static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            // Clearing the field makes the next openStore call open the store again through
            // RecordStoreHelper.
            store = null;
        }
    }

    /** 
     * Returns true if there are valid records for the given index group.
     */
    private static boolean hasRecords(final RecordStore store, int index)
    throws RecordStoreException {
        // Group indices start at 1, so an index of 0 or below never holds records.
        if (index <= 0) {
            return false;
        }
        ListingProfile listing = new ListingProfile();
        readBasics(store, index, listing);
        // Only name, type and title are read, and a group whose three fields are all empty counts
        // as free.
        return isNonEmpty(listing);
    }

    /** 
     * Returns true if the listing has a name, a type or a title.
     */
    private static boolean isNonEmpty(ListingProfile listing)
    throws RecordStoreException {
        // A group counts as used if its name or title is non-empty or its type decoded to a
        // non-null value. A blank name with a type therefore still counts.
        if ((listing.name != null && listing.name.length() != 0) ||
            listing.type != null ||
            (listing.title != null && listing.title.length() != 0)) {
            return true;
        }
        return false;
    }

    /**
     * Create a new profile and store it in the store.
     * @param listing
     * @return
     * @throws RecordStoreException
     */
    private static int saveNewProfile(ListingProfile listing)
    throws RecordStoreException {
        // A null listing returns -1 without touching the store. Otherwise the result is the
        // 1-based group index that was written.
        if (listing == null) {
            return -1;
        }
        RecordStore store = null;
        int numRecords = 0;
        int index = 0;

        try {
            store = openStore();
            numRecords = store.getNumRecords();
            // For example, 30 records passes as two groups, while 31 throws because a partial
            // group would shift the layout.
            if ((numRecords != 0) && (numRecords % RECORD_GROUP != 0)) {
                throw new RuntimeException(
                    "Datastore has an uneven number of records: " + numRecords);
            }
            // Picks the last group and reuses it if it is empty. With 30 records and a name in
            // group 2, the profile goes to group 3; if group 2 is empty, it is overwritten
            // instead.
            index = numRecords / RECORD_GROUP;
            if (index == 0) {
                index++;
            } else {
                boolean hasRecords = hasRecords(store, index);
                if (hasRecords) {
                    index++;
                }
            }
            // The store grows by one group only when the chosen index lies past the end, for
            // example 30 < 45 for group 3. Reusing group 2 with 30 records needs no new records.
            if (numRecords < (RECORD_GROUP * index)) {
                RecordStoreHelper.addEmptyRecords(store, RECORD_GROUP);
            }

            writeProfile(store, index, listing);
            return index;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw rse;
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Write group of strings to the store.
     * @param listing
     * @throws RecordStoreException
     */
    private static void saveProfile(ListingProfile listing, final int index)
    throws RecordStoreException {
        saveProfile(listing, index, true);
    }

    /**
     * Write group of strings to the store.
     * @param listing
     * @throws RecordStoreException
     */
    private static void saveProfile(ListingProfile listing, final int index,
        final boolean checkLastModified) throws RecordStoreException {

        // A null listing, or an index below 1, is ignored without any report to the caller.
        if (listing == null) {
            return;
        }

        if (index < 1) {
            return;
        }
        RecordStore store = null; 
        int numRecords = 0;

        try {
            store = openStore();
            numRecords = store.getNumRecords();
            if ((numRecords != 0) && (numRecords % RECORD_GROUP != 0)) {
                throw new RuntimeException(
                    "Datastore has an uneven number of records: " + numRecords);
            }
            // At most one group is added, so index must be no more than one past the last existing
            // group for writeProfile to find all 15 records.
            if (numRecords < (RECORD_GROUP * index)) {
                RecordStoreHelper.addEmptyRecords(store, RECORD_GROUP);
            }

            writeProfile(store, index, listing);
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw rse;
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /** 
     * Returns list of all profile names.
     * @return
     */
    public static Vector listProfileNames() {
        // Groups whose name, type and title are all empty are skipped, so a name's position in the
        // returned vector need not match its group index.
        Vector profiles = new Vector();
        RecordStore store = null;
        int numRecords = 0;

        try {
            ListingProfile listing = new ListingProfile();
            store = null;
            store = openStore();
            numRecords = store.getNumRecords();
            if ((numRecords != 0) && (numRecords % RECORD_GROUP != 0)) {
                throw new RuntimeException(
                    "Datastore has an uneven number of records: " +
                    numRecords);
            }
            final int count = (numRecords / RECORD_GROUP);
            for (int i = 0; i < count; i++) {
                listing = new ListingProfile();
                // Passing false reads only name, type, title and the two categories of each group.
                readFields(store, (i + 1), listing, false);
                if (isNonEmpty(listing)) {
                    profiles.addElement(listing.name);
                }
            }

        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            // Storage errors are converted to RuntimeException so callers need no
            // checked-exception handling.
            throw new RuntimeException(rse.toString());
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
        return profiles;
    }

    /** 
     * Returns list of all stored profiles.
     * @return
     */
    public static Vector listProfiles(final boolean includeBasics) {
        // Performs the same scan as listProfileNames but returns the ListingProfile objects.
        // includeBasics decides whether subtitle, description, prices, quantity and duration are
        // loaded too.
        Vector profiles = new Vector();
        RecordStore store = null;
        int numRecords = 0;

        try {
            ListingProfile listing = new ListingProfile();
            store = null;
            store = openStore();
            numRecords = store.getNumRecords();
            if ((numRecords != 0) && (numRecords % RECORD_GROUP != 0)) {
                throw new RuntimeException(
                    "Datastore has an uneven number of records: " +
                    numRecords);
            }
            final int count = (numRecords / RECORD_GROUP);
            for (int i = 0; i < count; i++) {
                listing = new ListingProfile();
                readFields(store, (i + 1), listing, includeBasics);
                if (isNonEmpty(listing)) {
                    profiles.addElement(listing);
                }
            }

        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw new RuntimeException(rse.toString());
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
        return profiles;
    }

    /**
     * Read group of record strings from store.
     * @param index
     * @return
     */
    private static ListingProfile readProfile(final int index) {
        // Loads every field, including the basic listing details.
        return readProfile(index, true);
    }

    /**
     * Read group of record strings from store.
     * @param index
     * @param includeBasics
     * @return
     */
    private static ListingProfile readProfile(final int index, 
        final boolean includeBasics) {
        // Indices are 1-based, so 0 or a negative value throws before the store is opened.
        if (index < 1) {
            throw new RuntimeException("Bad record index: " + index);
        }
        ListingProfile listing = new ListingProfile();
        RecordStore store = null;
        int numRecords = 0;

        try {
            store = openStore();
            numRecords = store.getNumRecords();
            if ((numRecords != 0) && (numRecords % RECORD_GROUP != 0)) {
                throw new RuntimeException(
                    "Datastore has an uneven number of records: " +
                    numRecords);
            }
            // The group must lie inside the existing records; index 3, for example, needs at least
            // 45.
            if (numRecords < (RECORD_GROUP * index)) {
                throw new RuntimeException("Index " + index +
                    " greater than number of records.");
            }
            readFields(store, index, listing, includeBasics);
            return listing;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw new RuntimeException(rse.toString());
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Find profile that matches name and return it.
     * @param name
     * @return
     */
    public static ListingProfile findProfile(final String name) { 
        // Loads all fields of the first group whose name matches exactly.
        return findProfile(name, true);
    }

    /**
     * Find profile that matches name and return it, or null if none matches.
     * @param name
     * @param includeBasics
     * @return
     */
    public static ListingProfile findProfile(final String name,
        final boolean includeBasics) { 
        // A null or empty name throws, whereas an unknown name below returns null.
        if ((name == null) || (name.length() == 0)) {
            throw new RuntimeException("Bad profile name.");
        }

        int index = 0;
        ListingProfile listing = new ListingProfile();
        RecordStore store = null;
        try {
            store = openStore();
            index = indexOfName(store, name);
            if (index == -1) {
                return null;
            }
            readFields(store, index, listing, includeBasics);
            return listing;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw new RuntimeException(rse.toString());
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Find profile that matches name and return index in profile store.
     * @param name
     * @return
     */
    private static int findIndex(final String name) { 
        // Returns the 1-based group index, or -1 when no group has this name. parseProfiles uses
        // the result to choose between overwriting and appending.
        if ((name == null) || (name.length() == 0)) {
            throw new RuntimeException("Bad item id");
        }

        int index = 0;
        RecordStore store = null;
        try {
            store = openStore();
            index = indexOfName(store, name);
            return index;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw new RuntimeException(rse.toString());
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Parse the profiles xml.
     * @param profilesXml
     * @return
     * @throws RecordStoreException
     */
    public static Vector parseProfiles(final String profilesXml)
        throws RecordStoreException {
        // The first pass only counts complete opening and closing profile tag pairs, to size the
        // result vector. Both passes stop at the first opening tag that has no closing tag, so
        // "<profile>A</profile><profile>B" yields one profile.
        String name = null;
        int index = -1;
        ListingProfile listing = null;
        int profileBegin = 0;
        int profileEnd = 0;
        int count = 0;
        while (true) {
            profileBegin = profilesXml.indexOf("<profile>",
                profileEnd);
            if (profileBegin == -1) {
                break;
            }
            profileBegin += "<profile>".length();
            // profileEnd carries the search position forward, so the next opening tag is searched
            // for after the current element.
            profileEnd = profilesXml.indexOf("</profile>", profileBegin);
            if (profileEnd == -1) {
                break;
            }
            count++;
        }

        profileBegin = 0;
        profileEnd = 0;
        Vector tempVector = new Vector(count);
        while (true) {
            profileBegin = profilesXml.indexOf("<profile>",
                profileEnd);
            if (profileBegin == -1) {
                break;
            }
            profileBegin += "<profile>".length();
            profileEnd = profilesXml.indexOf("</profile>", profileBegin);
            if (profileEnd == -1) {
                break;
            }

            // The name is read and unescaped before parseFields runs, so an existing group with
            // the same name can be found first.
            name = XmlUtil.unescapeXml(
                extractField(profilesXml, profileBegin, profileEnd));

            index = -1;
            if (name != null && name.length() > 0) {
                index = findIndex(name);
            }
            if (index != -1) {
                // Either branch gives a listing that parseFields then fills from the bounds of
                // this element only.
                listing = readProfile(index);
            } else {
                listing = new ListingProfile();
            }

            parseFields(listing, profilesXml, 
                profileBegin, profileEnd);
            if (index == -1) {
                // Each profile is written as soon as it is parsed, so an exception partway through
                // leaves the earlier profiles already stored.
                saveNewProfile(listing);
            } else {
                saveProfile(listing, index);
            }

            // The returned vector keeps the order in which the elements appear in the XML.
            tempVector.addElement(listing);
        }
        return tempVector;
    }

    /**
     * Refresh the item with the full profile.
     *
     */
    public static void copyProfile(ListingProfile listing, AuctionRecord item) {
        // Field values are copied onto the auction record, with category1 becoming the primary and
        // category2 the secondary category. The Category objects are assigned by reference, so
        // both records share them afterwards.
        item.profileName = listing.name;
        item.title = listing.title;
        item.subtitle = listing.subtitle;
        item.description = listing.description;
        item.startPrice = listing.startPrice;
        item.reservePrice = listing.reservePrice;
        item.buyItNowPrice = listing.buyItNowPrice;
        item.shippingCost = listing.shippingCost;
        item.quantity = listing.quantity;
        item.duration = listing.duration;
        item.primaryCategory = listing.category1;
        item.secondaryCategory = listing.category2;
    }

    /** 
     * Collect category items from profiles.
     * @param items
     * @return
     */
    public static CategoryList collectItems(final Vector items) {
        // Null or empty input gives an empty list rather than null.
        CategoryList list = new CategoryList();
        if (items == null || items.isEmpty()) {
            return list;
        }

        Enumeration e = null;
        ListingProfile listing = null;
        Category item = null;
    
        for (e = items.elements(); e.hasMoreElements();) {
            listing = (ListingProfile)e.nextElement();
            // Both categories of each profile are added when their id is non-empty. A category
            // that appears in several profiles is passed to addElement each time, and any merging
            // is left to CategoryList.
            item = listing.category1;
            if (item != null && item.id != null &&
                item.id.length() > 0) {
                list.addElement(item);
            }
            item = listing.category2;
            if (item != null && item.id != null &&
                item.id.length() > 0) {
                list.addElement(item);
            }
        }
        return list;
    }

    /**
     * Write all fields of the listing into its record group.
     */
    private static void writeProfile(final RecordStore store, final int index,
        ListingProfile listing) throws RecordStoreException {
        // Index - 1 * recordGroup + 1...
        int strIndex = (((index - 1) * RECORD_GROUP) + 1);
        // Group 2, for example, starts at record 16 (1 * 15 + 1), because MIDP record IDs begin at
        // 1. Fields are written in a fixed order that readFields and readBasics depend on.
        int _index = strIndex;
        //Profile
        RecordStoreHelper.writeString(store, _index++, listing.name);
        // listing.type must be non-null here, since its code is read directly.
        RecordStoreHelper.writeString(store, _index++, listing.type.code);
        RecordStoreHelper.writeString(store, _index++, listing.title);
        RecordStoreHelper.writeString(store, _index++, listing.subtitle);
        RecordStoreHelper.writeString(store, _index++, listing.description);
        RecordStoreHelper.writeVersion(store, _index++, listing.startPrice);
        RecordStoreHelper.writeVersion(store, _index++, listing.reservePrice);
        RecordStoreHelper.writeVersion(store, _index++, listing.buyItNowPrice);
        RecordStoreHelper.writeVersion(store, _index++, listing.shippingCost);
        RecordStoreHelper.writeInt(store, _index++, listing.quantity);
        RecordStoreHelper.writeInt(store, _index++, listing.duration);

        //Category
        // If a category is null - default empty records.
        if (listing.category1 != null) {
            RecordStoreHelper.writeString(store, _index++, listing.category1.id);
            RecordStoreHelper.writeString(store, _index++, listing.category1.title);
        } else {
            // A missing category still takes two records, written as null strings, so every group
            // stays 15 records long. readFields turns a null id back into no category.
            RecordStoreHelper.writeString(store, _index++, null);
            RecordStoreHelper.writeString(store, _index++, null);
        }
        if (listing.category2 != null) {
            RecordStoreHelper.writeString(store, _index++, listing.category2.id);
            RecordStoreHelper.writeString(store, _index++, listing.category2.title);
        } else {
            RecordStoreHelper.writeString(store, _index++, null);
            RecordStoreHelper.writeString(store, _index++, null);
        }
    }

    /**
     * Read only name, type and title of a record group.
     */
    private static void readBasics(final RecordStore store, final int index,
        ListingProfile listing) throws RecordStoreException {
        // Index - 1 * recordGroup + 1...
        int strIndex = (((index - 1) * RECORD_GROUP) + 1);

        //Profile
        listing.name = RecordStoreHelper.readString(store, strIndex++);
        // Reads the same first three positions as readFields without touching categories or basic
        // details; hasRecords uses it to probe whether a group is free.
        listing.type = AuctionType.fromCode(
            RecordStoreHelper.readString(store, strIndex++));
        listing.title = RecordStoreHelper.readString(store, strIndex++);
    }


    /**
     * Read a record group; the basic listing details only if requested.
     */
    private static void readFields(final RecordStore store, final int index,
        ListingProfile listing, final boolean includeBasics)
        throws RecordStoreException {
        // Index - 1 * recordGroup + 1...
        int strIndex = (((index - 1) * RECORD_GROUP) + 1);

        //Profile
        listing.name = RecordStoreHelper.readString(store, strIndex++);
        listing.type = AuctionType.fromCode(
            RecordStoreHelper.readString(store, strIndex++));
        listing.title = RecordStoreHelper.readString(store, strIndex++);

        //Category
        // strIndex now points at the fourth record of the group.
        Category level1Category = null;
        Category level2Category = null;
        String level1Id = null;
        String level2Id = null;
        // Categories are read at fixed offsets from strIndex, which points at the fourth record.
        // For group 1 that means records 12 and 13 for the primary category and 14 and 15 for the
        // secondary. Reading the basics first would advance strIndex and break these offsets.
        level1Id = RecordStoreHelper.readString(store, strIndex + 8);
        if (level1Id != null) {
            level1Category = new Category();
            level1Category.id = level1Id;
            level1Category.title = RecordStoreHelper.readString(store,
            strIndex + 9);
        }
        listing.category1 = level1Category;
        level2Id = RecordStoreHelper.readString(store, strIndex + 10);
        if (level2Id != null) {
            level2Category = new Category();
            level2Category.id = level2Id;
            level2Category.title = RecordStoreHelper.readString(store,
            strIndex + 11);
        }
        listing.category2 = level2Category;

        // When requested, the basics come from positions 4 to 11 of the group, subtitle first and
        // duration last. Otherwise those fields keep the values the listing already held.
        if (includeBasics) {
            //Basic listing details.
            listing.subtitle = RecordStoreHelper.readString(store, strIndex++);
            listing.description = RecordStoreHelper.readString(store, strIndex++);
            listing.startPrice = RecordStoreHelper.readVersion(store, strIndex++);
            listing.reservePrice = RecordStoreHelper.readVersion(store, strIndex++);
            listing.buyItNowPrice = RecordStoreHelper.readVersion(store, strIndex++);
            listing.shippingCost = RecordStoreHelper.readVersion(store, strIndex++);
            listing.quantity = RecordStoreHelper.readInt(store, strIndex++);
            listing.duration = RecordStoreHelper.readInt(store, strIndex++);
        } 
    }

    /** 
     * Find a listing by name; returns its group index or -1.
     */
    private static int indexOfName(final RecordStore store, final String name)
    throws RecordStoreException {

        // An empty store returns -1 before the multiple-of-15 check runs.
        int numRecords = store.getNumRecords();
        if (numRecords == 0) {
            return -1;
        }
        if (numRecords != 0 && (numRecords % RECORD_GROUP != 0)) {
                throw new RuntimeException(
                    "Datastore has an uneven number of records: " +
                    numRecords);
        }
        int oldProfileIndex = -1;
        // Now see if we have a profile with the same name.
        int index = 0;
        String pName = null;
        // Only the first record of each group is read: with 45 records, records 1, 16 and 31 are
        // compared. Groups with a null name are skipped, and the first exact, case-sensitive match
        // wins.
        NEXTPROFILE:
        for (int i = 1; (i * RECORD_GROUP) <= numRecords; i++) {
            // Index - 1 * recordGroup + 1...
            int strIndex = (((i - 1) * RECORD_GROUP) + 1);
            index = strIndex;
            //Profile
            pName = RecordStoreHelper.readString(store, index++);
            if (pName == null) {
                continue NEXTPROFILE;
            }
            if (pName.equals(name)) {
                oldProfileIndex = i;
                break;
            }
        }
        return oldProfileIndex;
    }

    /**
     * Extract the profile name tag.
     * @param profileXml
     * @param beginPos
     * @param endPos
     * @return
     */
    private static String extractField(final String profileXml,
        final int beginPos, final int endPos) {
        String fName = null;

        // Only the ProfileName tag within this element's bounds is extracted, still escaped;
        // parseProfiles unescapes it.
        fName = XmlUtil.extractTagContent(profileXml, "ProfileName",
                    beginPos, endPos);
        return fName;
    }

    /**
     * Parse fields out of tags.
     */
    private static void parseFields(ListingProfile listing, 
        String profilesXml, int beginPos, int endPos) {

        // A missing bound leaves the listing unchanged.
        if (beginPos == -1) {
            return;
        }
        if (endPos == -1) {
            return;
        }
        String fieldValue = null;
        String fName = null;

        fName = "ProfileName";
        fieldValue = XmlUtil.extractTagContent(profilesXml, fName,
                    beginPos, endPos);
        if (fieldValue == null) {
            fieldValue = null;
        }
        listing.name = XmlUtil.unescapeXml(fieldValue);

        // Type, title, subtitle and description are unescaped, while the four price fields below
        // are stored exactly as extracted.
        fieldValue = XmlUtil.unescapeXml(
        XmlUtil.extractTagContent(profilesXml, "ProfileType",
                       beginPos, endPos));
        listing.type = AuctionType.fromCode(fieldValue);

        fieldValue = XmlUtil.unescapeXml(
        XmlUtil.extractTagContent(profilesXml, "Title",
               beginPos, endPos));
        listing.title = fieldValue;
        fieldValue = XmlUtil.unescapeXml(
        XmlUtil.extractTagContent(profilesXml, "Subtitle",
               beginPos, endPos));
        listing.subtitle = fieldValue;
        fieldValue = XmlUtil.unescapeXml(
        XmlUtil.extractTagContent(profilesXml, "Description",
               beginPos, endPos));
        listing.description = fieldValue;
        
        fieldValue = XmlUtil.extractTagContent(profilesXml,
            "StartPrice", beginPos, endPos);
        // A missing start or reserve price becomes an empty string, while buy-it-now price and
        // shipping cost may stay null.
        if (fieldValue == null) {
            fieldValue = "";
        }
        listing.startPrice = fieldValue;
        fieldValue = XmlUtil.extractTagContent(profilesXml,
            "ReservePrice", beginPos, endPos);
        if (fieldValue == null) {
            fieldValue = "";
        }
        listing.reservePrice = fieldValue;
        fieldValue = XmlUtil.extractTagContent(profilesXml,
            "BuyItNowPrice", beginPos, endPos);
        listing.buyItNowPrice = fieldValue;
        fieldValue = XmlUtil.extractTagContent(profilesXml,
            "ShippingCost", beginPos, endPos);
        listing.shippingCost = fieldValue;
        fieldValue = XmlUtil.extractTagContent(profilesXml,
            "Quantity", beginPos, endPos);
        if (fieldValue != null && fieldValue.length() > 0) {
            // A non-numeric quantity or duration makes Integer.parseInt throw
            // NumberFormatException, which propagates out of parseProfiles.
            listing.quantity = Integer.parseInt(fieldValue);
        } else {
            listing.quantity = 0;
        }
        fieldValue = XmlUtil.extractTagContent(profilesXml,
            "Duration", beginPos, endPos);
        if (fieldValue != null && fieldValue.length() > 0) {
            listing.duration = Integer.parseInt(fieldValue);
        } else {
            listing.duration = 1;
        }
        // A duration of 0, like a missing one, is stored as 1; negative values are kept as given.
        if (listing.duration == 0) {
            listing.duration = 1;
        }
        // Category parsing is delegated to CategoryStore using the same element bounds.
        listing.category1 = CategoryStore.parsePrimaryCategory(
            profilesXml, beginPos, endPos);
        listing.category2 = CategoryStore.parseSecondaryCategory(
            profilesXml, beginPos, endPos);
    }
}
