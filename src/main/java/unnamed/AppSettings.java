package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class AppSettings
{
    private PropertyTable properties;

    public AppSettings()
    {
        load(null, null);
    }

    public AppSettings(Class class1, String s)
    {
        load(class1, s);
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
    public final String getLevel(String s)
    {
        String s1;
        if ((s1 = PropertyLoader.getSystemProperty(s, ".", "level")) == null)
            s1 = PropertyLoader.getProperty(properties, s, ".", "level");
        return s1;
    }

    public final String getProperty(String s)
    {
        return properties.getValue(s);
    }

    /** Same as getProperty. */
    public final String getString(String s) { return getProperty(s); }

    public final boolean getBoolean(String s)
    {
        String s1;
        if ((s1 = properties.getValue(s)) == null)
            return false;
        if (s1.equals("true"))
            return true;
        else
            return false;
    }

    public final int getInt(String s)
    {
        String s1;
        if ((s1 = properties.getValue(s)) == null)
            return 0;
        try
        {
            return Integer.parseInt(s1);
        }
        catch (NumberFormatException _ex)
        {
            return 0;
        }
    }

    public final long getLong(String s)
    {
        String s1;
        if ((s1 = properties.getValue(s)) == null)
            return 0L;
        try
        {
            return Long.parseLong(s1);
        }
        catch (NumberFormatException _ex)
        {
            return 0L;
        }
    }

    public final String[] getStringArray(String s)
    {
        return StringListParser.parse(properties.getValue(s));
    }

    public final void setProperty(String s, String s1)
    {
        properties.put(s, s1);
    }

    public final Enumeration keys()
    {
        return properties.keys();
    }

    private void load(Class class1, String s)
    {
        if (class1 == null || s == null)
        {
            properties = new PropertyTable();
            return;
        }
        try
        {
            properties = PropertyLoader.loadProperties(class1, s, null);
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            throw new RuntimeException(ioexception.toString());
        }
    }
}
