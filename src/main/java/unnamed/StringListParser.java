package unnamed;

/**
 * Parses comma-separated lists, and sorts category lists.
 */
public final class StringListParser {

    /**
     * Utility class; not instantiable.
     */
    private StringListParser() {
    }

    /**
     * Sorts a category list in place.
     * The elements are written back with setAllElements, because
     * CategoryList's setElementAt and insertElementAt move elements.
     * @param list the list to sort
     * @param comparator the order
     */
    public static void sort(CategoryList list, CategoryComparator comparator) {
        // The list is copied out, sorted as a plain array, and written back in one step.
        Object[] items = new Object[list.size()];
        list.copyInto(items);
        // insertion sort (stable)
        for (int i = 1; i < items.length; i++) {
            Object item = items[i];
            int j = i - 1;
            // Strict > stops at equal elements, so equal items keep their original order.
            while (j >= 0 && comparator.compare(items[j], item) > 0) {
                items[j + 1] = items[j];
                j--;
            }
            items[j + 1] = item;
        }
        list.setAllElements(items);
    }

    /**
     * Splits a comma-separated list, trimming each entry.
     * @param list the list, e.g. ".jpg, .png"
     * @return the entries, or null if list is null or blank
     */
    public static String[] parse(String list) {
        if (list == null || list.trim().length() == 0) {
            return null;
        }
        int count = 1;
        // Entry count is commas + 1. ".jpg, .png" gives 2, and "a,,b" gives 3 with an empty middle
        // entry.
        for (int i = list.indexOf(','); i != -1; i = list.indexOf(',', i + 1)) {
            count++;
        }
        String[] entries = new String[count];
        int start = 0;
        for (int k = 0; k < count; k++) {
            int end = list.indexOf(',', start);
            if (end == -1) {
                end = list.length();
            }
            entries[k] = list.substring(start, end).trim();
            // A trailing comma therefore yields a final "" entry; empty entries are kept, not
            // dropped.
            start = end + 1;
        }
        return entries;
    }
}
