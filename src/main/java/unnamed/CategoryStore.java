package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persists categories in a record store as consecutive slots of three records each: id, title and
 * percentage. Slot n (1-based) holds record ids (n-1)*3+1 to (n-1)*3+3, so slot 2 uses records 4,
 * 5 and 6. The store handle is cached in a static field that all methods share.
 */
public final class CategoryStore {
    
    /** The category store name. */
    private static final String CATEGORY_STORE_NAME = "categoriess";
    
    /** The number of records per category. */
    private static final int RECORDS_PER_CATEGORY = 3;
    
    /** The number of characters to display in category titles. */
    private static final int MAX_CATEGORY_TITLE_LENGTH = 36;
    
    /** The offset of the id field. */
    private static final int FIELD_ID = 0;
    
    /** The offset of the name field. */
    private static final int FIELD_LABEL = 1;
    
    /** The offset of the percentage field. */
    private static final int FIELD_PERCENT = 2;
    
    /** The record store. */
    private static RecordStore store;
    
    /**
     * Formats a category as a string in a consistent fashion.
     * The format is: <code>[{percent}"% "]"["{id}"]"[" "{title}]</code>.
     *
     * @param category the category (or <code>null</code> for an empty string)
     * @param showPercentage true to show the percentage
     * @param truncateTitle true to shorten long titles to their end
     * @return the formatted string
     */
    public static String formatCategory(final Category category,
            final boolean showPercentage,
            boolean truncateTitle) {
        // A null category formats as an empty string, not as a bracketed null.
        if (category == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        
        //
        // append the percentage (if specified)
        //
        final int percent = category.percent;
        // A negative percentage is never shown, including the -1 that parseFields sets for an
        // unparsable value.
        if (showPercentage && percent >= 0) {
            buffer.append(percent);
            buffer.append("%");
            buffer.append(" ");
        }
        
        //
        // append category id
        //
        buffer.append("[");
        buffer.append(category.id);
        buffer.append("]");
        
        // The limit is 36 characters, or 32 when a percentage is shown, which leaves room for a
        // prefix such as "75% ".
        int maxTitleLength = MAX_CATEGORY_TITLE_LENGTH;
        if (showPercentage) {
            maxTitleLength -= 4;
        }
        //
        // append the title (if specified)
        //
        final String categoryTitle = category.title;
        if (categoryTitle != null && categoryTitle.length() > 0) {
            buffer.append(" ");
            String title = categoryTitle;
            // Keeps the last maxTitleLength - 4 characters, so with the four-character "... "
            // prefix the title is exactly maxTitleLength long. For a 50-character title and no
            // percentage, start = 50 - 32 = 18, giving "... " plus 32 characters, 36 in all.
            if (truncateTitle && title.length() > maxTitleLength) {
                //
                // display the end of the title
                //
                int start = title.length() - (maxTitleLength - 4);
                // This is only reachable if the limit drops below 4, and it keeps substring from
                // getting a negative index.
                if (start < 0) {
                    start = 0;
                }
                title = "... " + title.substring(start);
            }
            buffer.append(title);
        }
        return buffer.toString();
    }

    /**
     * Initialize the store.
     * @throws RecordStoreException 
     */
    private static RecordStore openStore()
            throws RecordStoreException {
        // The store is opened lazily and the handle is reused; closeStore resets it, so the next
        // call reopens the store.
        if (store == null) {
            store = RecordStoreHelper.openRecordStore(CATEGORY_STORE_NAME, RECORDS_PER_CATEGORY);
        }
        return store;
    }
    
    /**
     * Attempts to delete the store.
     */
    public static void deleteStore() throws RecordStoreException {
        // MIDP will not delete a record store that is still open, so the cached handle is closed
        // first.
        if (store != null) {
            closeStore();
        }
        // A store that does not exist counts as already deleted.
        try { RecordStore.deleteRecordStore(CATEGORY_STORE_NAME); } catch (RecordStoreNotFoundException e) { }
    }

    /**
     * Closes (and flushes) the store.
     */
    public static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * Attempts to save all items.
     * @param categories
     */
    private static void saveAll(Vector categories)
            throws RecordStoreException {
        //
        // open the item store
        //
        RecordStore storeToModify = null;
        int numRecords = 0;

        try {
            storeToModify = openStore();
            // Writing starts at the slot that findNextIndex returns. That is either the last
            // existing slot, if it is empty, or a newly appended one.
            numRecords = findNextIndex(storeToModify);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            throw ex;
        }

        try {
            int index = numRecords;
            // Categories take consecutive slots in vector order, so the order in the store matches
            // the order of the list.
            for (Enumeration elements = categories.elements(); elements.hasMoreElements();) {
                Category category = (Category)elements.nextElement();
                writeRecord(storeToModify, index, category);
                ++index;
            }
        } catch (RecordStoreException ex) {
            // Store errors pass through unchanged. Any other exception is wrapped in a
            // RuntimeException that carries only its text.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Attempts to save a set of item ids (appending the new items).  Only
     * the non-existing item ids are added.
     * @param newItems
     */
    public static Vector rebuildStore(Vector newItems)
            throws RecordStoreException {
        //
        // attach to the item store
        //
        CategoryList categories = new CategoryList();

        // Merges the stored categories with newItems, sorts them by title and rewrites the whole
        // store. Returns the merged list as saved.
        try {
            RecordStore storeToModify = openStore();
            int numRecords = storeToModify.getNumRecords();
            // Integer division drops a trailing partial slot: 7 records give 2 categories, and
            // record 7 is never read.
            int count = numRecords / RECORDS_PER_CATEGORY;
            int index = 1;
            for (int i = 0; i < count; i++) {
                Category category = new Category();
                readRecord(storeToModify, index, category);
                // Slots with neither an id nor a title are dropped, so they disappear when the
                // store is rewritten.
                if (isNonEmpty(category)) {
                    categories.addElement(category);
                }
                ++index;
            }
            
            //
            // add each new item to the list
            //
            categories.addAllUnique(newItems);
            CategoryComparator cmp = new CategoryComparator();
            cmp.setSortByTitle();
            StringListParser.sort(categories, cmp);
            //
            // try to save the data
            //
            deleteStore();
            // The store was just deleted, so only the merged list is written and no slot beyond
            // its length survives.
            saveAll(categories);
            
            return categories;
        } catch (RecordStoreException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Replaces the stored categories with the given ones (duplicates
     * are added only once).
     * @param newItems
     */
    public static Vector replaceAll(Vector newItems)
            throws RecordStoreException {
        // Stored categories are not read, so only newItems remain. They are sorted in the
        // comparator's default order rather than by title.
        CategoryList categories = new CategoryList();

        try {
            //
            // add each new item to the list
            //
            categories.addAllUnique(newItems);
            CategoryComparator cmp = new CategoryComparator();
            StringListParser.sort(categories, cmp);
            
            //
            // try to save the data
            //
            deleteStore();
            saveAll(categories);
            
            return categories;
        } catch (RecordStoreException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Attempts to load the saved categories.
     */
    public static Vector loadCategories()
            throws RecordStoreException {
        // Returns categories in slot order. Empty slots are skipped, so the result can hold fewer
        // entries than the store has slots.
        Vector out = new Vector();
        int count = 0;
        int index = 1;
        
        RecordStore storeToQuery = null;

        try {
            //
            // attach to the item store
            //
            storeToQuery = openStore();
            int numRecords = storeToQuery.getNumRecords();
            count = numRecords / RECORDS_PER_CATEGORY;
            for (int i = 0; i < count; i++) {
                Category category = new Category();
                readRecord(storeToQuery, index, category);
                if (isNonEmpty(category)) {
                    out.addElement(category);
                }
                ++index;
            }
        } catch (RecordStoreException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            // Runtime exceptions are rethrown as they are, so they are not wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
        return out;
    }

    /**
     * Determines if a category is empty or not.
     * @param category
     * @return true if the category has an id or a title
     */
    private static boolean isNonEmpty(Category category)
            throws RecordStoreException {
        // The percentage is ignored here: a slot counts as non-empty if it has a non-empty id or a
        // non-empty title.
        return !((category.id == null || category.id.length() == 0)
                && (category.title == null || category.title.length() == 0));
    }
    
    /**
     * Parses the specified xml snippet.
     *
     * @param response the raw xml response
     */
    public static Vector parseCategories(String response) {
        Vector categories = new Vector();
        int start = 0;
        int end = 0;
        // Scans for successive Category elements. An opening tag with no closing tag ends the scan
        // and is dropped. The response must not be null.
        for (;;) {
            start = response.indexOf("<Category>", end);
            if (start == -1) {
                break;
            }
            // Skips the 10 characters of "<Category>" so that the content starts right after the
            // tag.
            start += 10;
            
            end = response.indexOf("</Category>", start);
            if (end == -1) {
                break;
            }
            Category category = new Category();
            parseFields(category, response, start, end);
            categories.addElement(category);
        }

        return categories;
    }
    
    /**
     * Parses the primary category in the specified xml snippet.
     *
     * @param response the raw xml response
     * @param min the min offset to search in
     * @param max the max offset to search in
     * @return the fields
     */
    public static Category parsePrimaryCategory(String response, int min, int max) {
        // A min of -1 is accepted so callers can pass an indexOf result directly; it yields null.
        if (min == -1) {
            return null;
        }
        if (max > response.length()) {
            return null;
        }
        
        int start = response.indexOf("<PrimaryCategory>", min);
        // Only the opening tag must start at or before max. The closing tag is searched without
        // that bound.
        if (start == -1 || start > max) {
            return null;
        }
        
        // 17 is the length of "<PrimaryCategory>".
        start += 17;
        int end = response.indexOf("</PrimaryCategory>", start);
        if (end == -1) {
            return null;
        }
        Category category = new Category();
        parseFields(category, response, start, end);
        return category;
    }
    
    /**
     * Parses the secondary category in the specified xml snippet.
     *
     * @param response the raw xml response
     * @param min the min offset to search in
     * @param max the max offset to search in
     * @return the fields
     */
    public static Category parseSecondaryCategory(String response, int min, int max) {
        // As in parsePrimaryCategory, a min of -1 or a max past the end of the response gives
        // null.
        if (min == -1) {
            return null;
        }
        if (max > response.length()) {
            return null;
        }
        
        int start = response.indexOf("<SecondaryCategory>", min);
        if (start == -1 || start > max) {
            return null;
        }
        
        // 19 is the length of "<SecondaryCategory>".
        start += 19;
        int end = response.indexOf("</SecondaryCategory>", start);
        if (end == -1) {
            return null;
        }
        Category category = new Category();
        parseFields(category, response, start, end);
        return category;
    }
    
    /**
     * Finds the next available category index.
     * 
     * @param storeToModify
     * @return the next available index
     */
    private static int findNextIndex(RecordStore storeToModify) {
        int numRecords = 0;
        int count = 0;
        
        try {
            numRecords = storeToModify.getNumRecords();
            count = numRecords / RECORDS_PER_CATEGORY;
        } catch (RecordStoreException ex) {
            // If the record count cannot be read, 0 is returned and nothing is appended.
            ex.printStackTrace();
            return 0;
        }
        
        try {
            // Reuses the last slot when its three records are all empty; otherwise three empty
            // records are appended and the new slot is returned. With 6 records, count is 2: slot
            // 2 (records 4 to 6) is returned if empty, else records 7 to 9 are added and 3 is
            // returned.
            if (count > 0) {
                //
                // reuse the last category slot if it is empty
                //
                int start = 1;
                int recordId = (count - 1) * RECORDS_PER_CATEGORY + start;
                boolean empty = RecordStoreHelper.areRecordsEmpty(storeToModify, recordId, RECORDS_PER_CATEGORY);
                if (empty) {
                    return count;
                }
            }
            //
            // append 3 empty records to the end of the store
            //
            RecordStoreHelper.addEmptyRecords(storeToModify, RECORDS_PER_CATEGORY);
            
            return count + 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }
    
    /**
     * Reads the specified record.
     * @param index the 1-based category index
     * @param output
     */
    private static void readRecord(RecordStore storeToQuery, int index, Category output)
            throws RecordStoreException {
        // Record ids in a MIDP record store start at 1, hence the offset of 1.
        int start = 1;
        int recordId = (index - 1) * RECORDS_PER_CATEGORY + start;
        
        //
        // read each of the item fields
        //
        output.id = RecordStoreHelper.readString(storeToQuery, recordId + FIELD_ID);
        output.title = RecordStoreHelper.readString(storeToQuery, recordId + FIELD_LABEL);
        // The percentage is stored as an int record, unlike the two string fields.
        output.percent = RecordStoreHelper.readInt(storeToQuery, recordId + FIELD_PERCENT);
    }
    
    /**
     * Writes the specified record.
     * @param index the 1-based category index
     * @param input
     */
    private static void writeRecord(RecordStore store, int index, Category input)
            throws RecordStoreException {
        int start = 1;
        // Uses the same slot layout as readRecord, so the two must change together.
        int recordId = (index - 1) * RECORDS_PER_CATEGORY + start;
        
        RecordStoreHelper.writeString(store, recordId + FIELD_ID, input.id);
        RecordStoreHelper.writeString(store, recordId + FIELD_LABEL, input.title);
        RecordStoreHelper.writeInt(store, recordId + FIELD_PERCENT, input.percent);
    }
    
    /**
     * Takes a chunk of xml and parses it out into the named fields.
     *
     * @param out the category to populate
     * @param response the xml response snippet
     * @param stringstart the start offset, inclusive
     * @param end the end offset, exclusive
     */
    private static void parseFields(Category out,
            String response, int stringstart, int end) {
        // Offsets of -1 from a failed indexOf leave the category untouched.
        if (stringstart == -1) {
            return;
        }
        if (end == -1) {
            return;
        }
        
        //
        // process the tags
        //
        String temp = null;

        temp = XmlUtil.extractTagContent(response, "ID", stringstart, end);
        if (temp == null) {
            temp = null;
        }
        out.id = XmlUtil.unescapeXml(temp);
        temp = XmlUtil.extractTagContent(response, "Name", stringstart, end);
        if (temp == null) {
            temp = null;
        }
        out.title = XmlUtil.unescapeXml(temp);
        temp = XmlUtil.extractTagContent(response, "MatchPercentage", stringstart, end);
        // A missing MatchPercentage counts as 0, while one that is present but not a number
        // becomes -1.
        if (temp == null) {
            temp = "0";
        }
        try {
            int percent = Integer.parseInt(XmlUtil.unescapeXml(temp));
            out.percent = percent;
        } catch (Exception ex) {
            // unparsable percentage
            out.percent = -1;
        }
    }
}
