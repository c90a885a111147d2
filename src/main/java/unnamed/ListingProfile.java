/*
 * Holds the fields of a saved listing profile as public fields and derives a cached hash from
 * them. toString shows only the name, type and both categories. hashCode folds name, type code,
 * title, subtitle, description, the four prices, quantity and duration into one int. It prints
 * each part to standard output and stores the result in cachedHash.
 */
package unnamed;

/**
 * Saved listing fields; the hash code is computed once and then cached.
 */
public final class ListingProfile {
    public String name;
    public AuctionType type;
    public Category category1;
    public Category category2;
    public String title;
    public String subtitle;
    public String description;
    public String startPrice;
    public String reservePrice;
    public String buyItNowPrice;
    public String shippingCost;
    public int quantity;
    public int duration;

    /**
     * Zero means not yet computed, so a profile whose computed hash is exactly 0 recomputes it,
     * and prints again, on every call.
     */
    private int cachedHash;

    public ListingProfile() {
    }

    public String toString() {
        StringBuffer str = new StringBuffer();

        // Object.toString gives the class name, "@" and the hex hash code, which here is the
        // cached profile hash.
        str.append(super.toString());
        str.append("{\n");
            str.append("  - ").append("name").append(": ").append(this.name).append("\n");
            str.append("  - ").append("type").append(": ").append(this.type).append("\n");
            str.append("  - ").append("cat1").append(": ").append(this.category1).append("\n");
            str.append("  - ").append("cat2").append(": ").append(this.category2).append("\n");
        str.append("}");

        return str.toString();
    }

    /**
     * The hash is fixed at the first call, so fields changed afterwards do not alter it. category1
     * and category2 never take part.
     */
    public int hashCode() {
        if (cachedHash == 0) {
            // Each step does hc = hc * 37 + part in int arithmetic that wraps on overflow, and
            // null parts add 0. E.g. starting at 17, a first part of 5 gives 17 * 37 + 5 = 634.
            int hc = 17;

            int profileCode = name == null ? 0 : HashUtil.hash(name);
            System.out.println("** profile hash: " + profileCode);
            hc = hc * 37 + profileCode;

            int typeCode = type == null ? 0 : HashUtil.hash(type.code);
            System.out.println("** profile hash: " + typeCode);
            hc = hc * 37 + typeCode;

            int titleCode = title == null ? 0 : HashUtil.hash(title);
            System.out.println("** title hash: " + titleCode);
            hc = hc * 37 + titleCode;

            int subtitleCode = subtitle == null ? 0 : HashUtil.hash(subtitle);
            System.out.println("** subtitle hash: " + subtitleCode);
            hc = hc * 37 + subtitleCode;

            int descriptionCode = description == null ? 0 : HashUtil.hash(description);
            System.out.println("** description hash: " + descriptionCode);
            hc = hc * 37 + descriptionCode;

            // A null price and a price of exactly "0.00" both add 0 and so hash alike, while "0"
            // or "0.0" are hashed as text.
            int startPriceCode = startPrice == null || "0.00".equals(startPrice) ? 0 : HashUtil.hash(startPrice);
            System.out.println("** start price hash: " + startPriceCode);
            hc = hc * 37 + startPriceCode;

            int reservePriceCode = reservePrice == null || "0.00".equals(reservePrice) ? 0 : HashUtil.hash(reservePrice);
            System.out.println("** reserve price hash: " + reservePriceCode);
            hc = hc * 37 + reservePriceCode;

            int buyItNowPriceCode = buyItNowPrice == null || "0.00".equals(buyItNowPrice) ? 0 : HashUtil.hash(buyItNowPrice);
            System.out.println("** buyitnow price hash: " + buyItNowPriceCode);
            hc = hc * 37 + buyItNowPriceCode;

            int shippingCostCode = shippingCost == null || "0.00".equals(shippingCost) ? 0 : HashUtil.hash(shippingCost);
            System.out.println("** shipping cost hash: " + shippingCostCode);
            hc = hc * 37 + shippingCostCode;

            int quantityCode = quantity;
            System.out.println("** quanity hash: " + quantityCode);
            hc = hc * 37 + quantityCode;

            int durationCode = duration;
            System.out.println("** duration hash: " + durationCode);
            hc = hc * 37 + durationCode;

            cachedHash = hc;
        }

        return cachedHash;
    }
}
