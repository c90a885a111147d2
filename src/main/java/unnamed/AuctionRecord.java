package unnamed;

import java.util.Date;

/**
 * One listing (auction) as stored in the "auctions" record store by
 * AuctionStore, 41 records a listing.
 */
public final class AuctionRecord {

    /** The 1-based position in AuctionStore, or -1 for a new listing. */
    public int recordId = -1;

    /** The eBay item id (+0). */
    public String itemId;

    /** When the listing was submitted (+1). */
    public Date submittedDate;

    /** The name of the profile the listing was made from (+2). */
    public String profileName;

    /** The title (+3). */
    public String title;

    /** The status (+4); null until it is known. */
    public ListingStatus status;

    /** The subtitle (+5). */
    public String subtitle;

    /** The description (+6). */
    public String description;

    /** The start price (+7). */
    public String startPrice;

    /** The reserve price (+8). */
    public String reservePrice;

    /** The buy-it-now price (+9). */
    public String buyItNowPrice;

    /** The shipping cost (+10). */
    public String shippingCost;

    /** The quantity (+11). */
    public int quantity;

    /** The duration code (+12). */
    public int duration;

    /** The client-side GUID of the listing (+13). */
    public String uuid;

    /** When the eBay information was received (+14). */
    public Date createdDate;

    /** The start of the listing on eBay (+15). */
    public Date startDate;

    /** The end of the listing on eBay (+16). */
    public Date endDate;

    /** The current bid (+17). */
    public String currentBid;

    /** The photos (+18..+35, three records each); null when absent. */
    public PhotoRecord photo1;
    public PhotoRecord photo2;
    public PhotoRecord photo3;
    public PhotoRecord photo4;
    public PhotoRecord photo5;
    public PhotoRecord photo6;

    /** The listing type (+36). */
    public AuctionType listingType;

    /** The primary category (+37, +38). */
    public Category primaryCategory;

    /** The secondary category (+39, +40). */
    public Category secondaryCategory;

    /**
     * Creates an empty, not yet stored listing.
     */
    public AuctionRecord() {
    }
}
