package unnamed;

/**
 * This is a simple bean Object that encapsulates the data of an item listing.
 */
public final class ListingData {
    /**
     * Pending status of the listing.
     */
    public boolean pending;

    /**
     * Enabled status of record.
     */
    public boolean enabled;

    /**
     * Display Featured feature.
     */
    public boolean featured;

    /**
     * Display Bold feature.
     */
    public boolean bold;

    /**
     * Display Highlighted feature.
     */
    public boolean highlighted;

    /**
     * User assigned item label.
     */
    public String label;

    /**
     * Sort order mnemonic for item.
     */
    public int sortOrder;

    /**
     * Display for gallery feature.
     */
    public boolean gallery;

    /**
     * Item listing title.
     */
    public String title;

    /**
     * Item listing subtitle.
     */
    public String subtitle;

    /**
     * Item listing description.
     */
    public String description;

    /**
     * Item listing price.
     */
    public String startPrice;

    /**
     * Item listing reserve price.
     */
    public String reservePrice;

    /**
     * Item listing buyItNowPrice.
     */
    public String buyItNowPrice;

    /**
     * Item listing shipping cost.
     */
    public String shippingCost;

    /**
     * Item listing active time period.
     */
    public String duration;

    /**
     * Item listing available quantity.
     */
    public String quantity;

    /**
     * Item listing category.
     */
    public String primaryCategory;

    /**
     * Item Listing's secondary category.
     */
    public String secondaryCategory;

    /**
     * Item condition.
     */
    public String condition;
}
