package unnamed;

/**
 * An eBay category: its id, its title and, for search results, how well it
 * matched.  Two categories are equal when their ids are equal, so a
 * CategoryList holds each category only once.
 */
public final class Category {

    /** The category id (null for the "NONE" entry). */
    public String id;

    /** The category title. */
    public String title;

    /** The match percentage of a search result, or -1 when unknown. */
    public int percent;

    /**
     * Creates an empty category.
     */
    public Category() {
    }

    /**
     * Compares categories by id.
     * @param obj the other object
     * @return true if obj is a category with the same id
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Category)) {
            return false;
        }
        String otherId = ((Category) obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    /**
     * Hashes the category id.
     * @return the hash code of the id, or 0 when there is none
     */
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
