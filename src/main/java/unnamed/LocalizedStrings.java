package unnamed;

import java.io.IOException;

/**
 * Wraps a localizable property lookup table.
 */
public final class LocalizedStrings {

    private PropertyTable bundle;

    /**
     * Creates an empty localized message source.
     */
    public LocalizedStrings() {
        load(null, null);
    }

    /**
     * Creates a localized message source based on a matching resource bundle.
     * 
     * @param payloadClass
     *            The class used to locate the bundle.
     * @param bundleName
     *            The bundle name.
     */
    public LocalizedStrings(Class payloadClass, String bundleName) {
        load(payloadClass, bundleName);
    }

    /**
     * Looks up a localized string.
     * 
     * @param key
     *            The symbolic key of the message.
     * @return The message value, or a "missing" notice if the key is unknown.
     */
    public final String getString(String key) {
        String value = bundle.getValue(key);

        // Unknown keys return a visible notice instead of null; for example, key "ok.label" gives:
        // Resource "ok.label" is missing.
        if (value == null) {
            StringBuffer alt = new StringBuffer();
            alt.append("Resource \"");
            alt.append(key);
            alt.append("\" is missing.");

            return alt.toString();
        }

        return value;
    }

    /** Same as getString, under the names the forms and tasks use. */
    public final String getMessage(String key) { return getString(key); }
    public final String getValue(String key) { return getString(key); }

    /**
     * A null class or bundle name yields an empty table, so every lookup then returns the
     * missing-resource notice.
     */
    private void load(Class payloadClass, String bundleName) {
        // Missing input.
        if (payloadClass == null || bundleName == null) {
            bundle = new PropertyTable();
            return;
        }

        // Load the message database.
        PropertyTable bundle = null;
        try {
            // An unreadable bundle falls back to an empty table instead of failing construction.
            bundle = PropertyLoader.loadProperties(payloadClass, bundleName,
                    null);
        } catch (IOException e) {
            // This is recoverable; swallow the error.
            e.printStackTrace();
            bundle = new PropertyTable();
        }

        this.bundle = bundle;
    }

}
