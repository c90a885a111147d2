package unnamed;

/**
 * Orders categories (AuctionItem) by id, or by title after setSortByTitle().
 */
public final class ItemComparator {

    private boolean sortByTitle;

    /**
     * Creates a comparator that orders by id.
     */
    public ItemComparator() {
    }

    /**
     * Orders by title from now on.
     */
    public void setSortByTitle() {
        sortByTitle = true;
    }

    /**
     * Compares two categories; null ids or titles come first.
     * @param a an AuctionItem
     * @param b an AuctionItem
     * @return -1, 0 or 1
     */
    public int compare(Object a, Object b) {
        AuctionItem first = (AuctionItem) a;
        AuctionItem second = (AuctionItem) b;
        if (sortByTitle) {
            return XmlUtil.compareNullSafe(first.title, second.title);
        }
        return XmlUtil.compareNullSafe(first.itemId, second.itemId);
    }
}
