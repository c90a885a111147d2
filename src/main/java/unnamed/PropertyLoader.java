/*
 * Resolves hierarchical keys with a suffix, such as a logger's level. It tries the full key and
 * then each shorter parent key, either in a loaded table or in system properties. It also loads a
 * .properties resource through a class's resource lookup into a new PropertyTable. parentKey
 * drives the fallback by cutting the key at its last separator, ending with the empty key before
 * giving up.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class PropertyLoader
{
    // Looks up key + separator + suffix, falling back to ever shorter parent keys
    private static Object lookup(Hashtable hashtable, String key, String separator, String suffix)
    {
        if (hashtable == null)
            return null;
        if (hashtable.isEmpty())
            return null;
        if (key == null)
            return null;
        if (separator == null)
            separator = "";
        if (suffix == null)
            suffix = "";
        // With an empty suffix nothing is appended, so even the separator is dropped.
        String fullSuffix = "";
        if (suffix.length() > 0)
            fullSuffix = (new StringBuffer()).append(separator).append(suffix).toString();
        Object obj;
        if ((obj = hashtable.get((new StringBuffer()).append(key).append(fullSuffix).toString())) != null)
            return obj;
        // Without a separator there are no parent keys, so only the full key is tried.
        if (separator.length() == 0)
            return obj;
        do
        {
            // For key "x.y.z" with suffix "level", the tries are x.y.z.level, x.y.level, x.level
            // and .level. Then parentKey of the empty key returns null and the search returns
            // null.
            if ((key = parentKey(key, separator)) == null)
                return obj;
            if ((obj = hashtable.get((new StringBuffer()).append(key).append(fullSuffix).toString())) != null)
                return obj;
        } while (true);
    }

    public static String getProperty(PropertyTable propertytable, String key, String separator, String suffix)
    {
        // PropertyTable is passed as a Hashtable here, and the value found is cast to String.
        return (String)lookup(propertytable, key, separator, suffix);
    }

    public static String getSystemProperty(String key, String separator, String suffix)
    {
        if (key == null)
            return null;
        if (separator == null)
            separator = "";
        if (suffix == null)
            suffix = "";
        String fullSuffix = "";
        if (suffix.length() > 0)
            fullSuffix = (new StringBuffer()).append(separator).append(suffix).toString();
        String property;
        // Uses the same fallback as lookup, but each candidate key is read with
        // System.getProperty.
        if ((property = System.getProperty((new StringBuffer()).append(key).append(fullSuffix).toString())) != null)
            return property;
        if (separator.length() == 0)
            return property;
        do
        {
            if ((key = parentKey(key, separator)) == null)
                return property;
            if ((property = System.getProperty((new StringBuffer()).append(key).append(fullSuffix).toString())) != null)
                return property;
        } while (true);
    }

    private static PropertyTable newProperties()
    {
        return new PropertyTable();
    }

    public static PropertyTable loadProperties(Class resourceClass, String resourceName, PropertyTable propertytable)
        throws IOException
    {
        PropertyTable result = newProperties();
        // A name like "app" becomes "app.properties", and a name that already ends in .properties
        // is kept.
        if (!resourceName.endsWith(".properties"))
            resourceName = (new StringBuffer()).append(resourceName).append(".properties").toString();
        PropertyTable propertytable1 = new PropertyTable();
        InputStream inputstream;
        // A relative name resolves against the class's package first. If that fails, it is retried
        // from the class-path root with a leading slash.
        if ((inputstream = resourceClass.getResourceAsStream(resourceName)) == null && !resourceName.startsWith("/"))
        {
            resourceName = (new StringBuffer()).append("/").append(resourceName).toString();
            inputstream = resourceClass.getResourceAsStream(resourceName);
        }
        if (inputstream == null)
        {
            throw new IOException((new StringBuffer()).append("Resource not found ").append(resourceName).toString());
        } else
        {
            try
            {
                propertytable1.load(inputstream);
            }
            finally
            {
                // The stream is closed even when load throws, and the IOException then reaches the
                // caller.
                inputstream.close();
            }
            result.putAll(propertytable1);
            return result;
        }
    }

    private PropertyLoader()
    {
    }

    // Returns the key up to its last separator, "" if it has none, or null for an empty key
    private static String parentKey(String key, String separator)
    {
        if (key.length() == 0)
            return null;
        int i = 0;
        int j = -1;
        do
        {
            // Scans forward through each match so j ends at the start of the last one. For
            // example, "a.b.c" gives j = 3 and the parent "a.b".
            i = key.indexOf(separator, i);
            if (i == -1)
                break;
            j = i;
            if (++i > key.length())
                break;
        } while (true);
        if (j == -1)
            return "";
        else
            return key.substring(0, j);
    }
}
