package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class PropertyLoader
{
    // Looks up key + separator + suffix, falling back to ever shorter parent keys
    private static Object lookup(Hashtable hashtable, String s, String s1, String s2)
    {
        if (hashtable == null)
            return null;
        if (hashtable.isEmpty())
            return null;
        if (s == null)
            return null;
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";
        String s3 = "";
        if (s2.length() > 0)
            s3 = (new StringBuffer()).append(s1).append(s2).toString();
        Object obj;
        if ((obj = hashtable.get((new StringBuffer()).append(s).append(s3).toString())) != null)
            return obj;
        if (s1.length() == 0)
            return obj;
        do
        {
            if ((s = parentKey(s, s1)) == null)
                return obj;
            if ((obj = hashtable.get((new StringBuffer()).append(s).append(s3).toString())) != null)
                return obj;
        } while (true);
    }

    public static String getProperty(PropertyTable propertytable, String s, String s1, String s2)
    {
        return (String)lookup(propertytable, s, s1, s2);
    }

    public static String getSystemProperty(String s, String s1, String s2)
    {
        if (s == null)
            return null;
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";
        String s3 = "";
        if (s2.length() > 0)
            s3 = (new StringBuffer()).append(s1).append(s2).toString();
        String property;
        if ((property = System.getProperty((new StringBuffer()).append(s).append(s3).toString())) != null)
            return property;
        if (s1.length() == 0)
            return property;
        do
        {
            if ((s = parentKey(s, s1)) == null)
                return property;
            if ((property = System.getProperty((new StringBuffer()).append(s).append(s3).toString())) != null)
                return property;
        } while (true);
    }

    private static PropertyTable newProperties()
    {
        return new PropertyTable();
    }

    public static PropertyTable loadProperties(Class class1, String s, PropertyTable propertytable)
        throws IOException
    {
        PropertyTable result = newProperties();
        if (!s.endsWith(".properties"))
            s = (new StringBuffer()).append(s).append(".properties").toString();
        PropertyTable propertytable1 = new PropertyTable();
        InputStream inputstream;
        if ((inputstream = class1.getResourceAsStream(s)) == null && !s.startsWith("/"))
        {
            s = (new StringBuffer()).append("/").append(s).toString();
            inputstream = class1.getResourceAsStream(s);
        }
        if (inputstream == null)
        {
            throw new IOException((new StringBuffer()).append("Resource not found ").append(s).toString());
        } else
        {
            try
            {
                propertytable1.load(inputstream);
            }
            finally
            {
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
    private static String parentKey(String s, String s1)
    {
        if (s.length() == 0)
            return null;
        int i = 0;
        int j = -1;
        do
        {
            i = s.indexOf(s1, i);
            if (i == -1)
                break;
            j = i;
            if (++i > s.length())
                break;
        } while (true);
        if (j == -1)
            return "";
        else
            return s.substring(0, j);
    }
}
