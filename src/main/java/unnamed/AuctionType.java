/*
 * Defines a closed set of auction listing types, each pairing a code string with a display
 * description. The private constructor limits instances to the five constants. fromCode maps a
 * code back to one of them, and toString gives the description for display.
 */
package unnamed;

/**
 * The listing type of an auction.
 */
public final class AuctionType {

    public static final AuctionType AUCTION = new AuctionType("Auction",
            "Any Auction Type");

    public static final AuctionType CHINESE = new AuctionType("Chinese",
            "Chinese Auction");

    public static final AuctionType FIXED_PRICE_ITEM = new AuctionType(
            "FixedPriceItem", "Fixed Price");

    public static final AuctionType STORES_FIXED_PRICE = new AuctionType(
            "StoresFixedPrice", "eBay Store Fixed Price");

    public static final AuctionType LEAD_GENERATION = new AuctionType(
            "LeadGeneration", "Classified Ad");

    /**
     * The auction type code.
     */
    public String code;

    private String description;

    /**
     * Returns the auction type for the given code.
     */
    public static AuctionType fromCode(String code) {
        // Null and any unmatched code fall back to AUCTION, so callers always get a constant.
        // Matching is case-sensitive: "Chinese" gives CHINESE, but "chinese" gives AUCTION.
        if (code == null) {
            return AUCTION;
        } else if (code.equals(CHINESE.code)) {
            return CHINESE;
        } else if (code.equals(FIXED_PRICE_ITEM.code)) {
            return FIXED_PRICE_ITEM;
        } else if (code.equals(STORES_FIXED_PRICE.code)) {
            return STORES_FIXED_PRICE;
        } else if (code.equals(LEAD_GENERATION.code)) {
            return LEAD_GENERATION;
        }

        // Unknown -- return the base type.
        return AUCTION;
    }

    private AuctionType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public final boolean equals(Object ob) {
        if (ob == null) {
            return false;
        } else if (ob == this) {
            return true;
        } else if (!(ob instanceof AuctionType)) {
            return false;
        }

        AuctionType o = (AuctionType) ob;

        // Compares the code fields by reference (==) rather than with String.equals.
        if (code == o.code) {
            return true;
        }

        return false;
    }

    /**
     * Returns the description; for example, FIXED_PRICE_ITEM prints as "Fixed Price".
     */
    public final String toString() {
        return description;
    }

}
