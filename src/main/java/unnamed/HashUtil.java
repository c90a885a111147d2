package unnamed;

/**
 * Hash helper.
 */
public final class HashUtil {

    /**
     * Utility class; not instantiable.
     */
    private HashUtil() {
    }

    /**
     * Hashes a string.
     * @param s the string (may be null)
     * @return the hash code of s, or 0 for null
     */
    public static int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }
}
