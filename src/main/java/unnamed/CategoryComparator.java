package unnamed;

/**
 * Orders categories by id, or by title after setSortByTitle().
 */
public final class CategoryComparator {

    private boolean sortByTitle;

    /**
     * Creates a comparator that orders by id.
     */
    public CategoryComparator() {
    }

    /**
     * Orders by title from now on.
     */
    public void setSortByTitle() {
        sortByTitle = true;
    }

    /**
     * Compares two categories; null ids or titles come first.
     * @param a a Category
     * @param b a Category
     * @return -1, 0 or 1
     */
    public int compare(Object a, Object b) {
        Category first = (Category) a;
        Category second = (Category) b;
        if (sortByTitle) {
            return XmlUtil.compareNullSafe(first.title, second.title);
        }
        return XmlUtil.compareNullSafe(first.id, second.id);
    }
}
