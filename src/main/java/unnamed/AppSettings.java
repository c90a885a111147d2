/*
 * Wraps a PropertyTable that is loaded once from a class-path resource, or left empty when no
 * resource is given, and reads typed values from it. Missing or unparsable values fall back to
 * false, 0 or null instead of throwing. setProperty changes only the in-memory table.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class AppSettings
{
    /**
     * Never null after construction, because both constructors fill it through load.
     */
    private PropertyTable properties;

    public AppSettings()
    {
        load(null, null);
    }

    public AppSettings(Class resourceClass, String resourceName)
    {
        load(resourceClass, resourceName);
    }

    public final boolean isDebug()
    {
        return getBoolean("midlet.debug");
    }

    public final boolean isLogging()
    {
        return getBoolean("midlet.logging.enabled");
    }

    // System properties take precedence over the loaded properties
    public final String getLevel(String loggerName)
    {
        String level;
        // For logger "a.b" this tries the system properties a.b.level, a.level and .level before
        // it tries the same chain in the loaded table.
        if ((level = PropertyLoader.getSystemProperty(loggerName, ".", "level")) == null)
            level = PropertyLoader.getProperty(properties, loggerName, ".", "level");
        return level;
    }

    public final String getProperty(String key)
    {
        return properties.getValue(key);
    }

    /** Same as getProperty. */
    public final String getString(String key) { return getProperty(key); }

    public final boolean getBoolean(String key)
    {
        String value;
        if ((value = properties.getValue(key)) == null)
            return false;
        // Only the exact, case-sensitive text true counts. "TRUE" or "yes" give false, the same as
        // a missing key.
        if (value.equals("true"))
            return true;
        else
            return false;
    }

    public final int getInt(String key)
    {
        String value;
        // A missing key and an unparsable value such as "12x" both give 0, so callers cannot tell
        // either one from a stored 0.
        if ((value = properties.getValue(key)) == null)
            return 0;
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException _ex)
        {
            return 0;
        }
    }

    public final long getLong(String key)
    {
        String value;
        // Uses the same fallback as getInt: an absent or non-numeric value gives 0L.
        if ((value = properties.getValue(key)) == null)
            return 0L;
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException _ex)
        {
            return 0L;
        }
    }

    public final String[] getStringArray(String key)
    {
        return StringListParser.parse(properties.getValue(key));
    }

    public final void setProperty(String key, String value)
    {
        properties.put(key, value);
    }

    public final Enumeration keys()
    {
        return properties.keys();
    }

    private void load(Class resourceClass, String resourceName)
    {
        // A null for either argument means there is no resource, so the settings start empty.
        if (resourceClass == null || resourceName == null)
        {
            properties = new PropertyTable();
            return;
        }
        try
        {
            properties = PropertyLoader.loadProperties(resourceClass, resourceName, null);
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            // A missing or unreadable resource becomes an unchecked exception, so construction
            // fails rather than leaving properties null.
            throw new RuntimeException(ioexception.toString());
        }
    }
}
