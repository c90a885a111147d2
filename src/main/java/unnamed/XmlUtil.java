package unnamed;

/**
 * Helper methods to format strings and Exceptions
 * for use in XML documents, and very simple parsing
 * of XML elements.
 */
public final class XmlUtil {
    // ------------------------
    // Static Methods
    // ------------------------
    /**
     * Get a String representation of a Throwable. Returns
     * the exception Message if available, otherwise returns
     * the string representation (ie. toString()).
     * @param throwable An exception to format as a String
     * @return A string representation of the throwable
     */
    public static String messageOrToString(Throwable throwable) {
        return messageOrFallback(throwable, true);
    }

    /**
     * Get a String representation of a Throwable. Returns
     * the exception Message if available, otherwise returns
     * the string representation as indicated (ie. toString()).
     * @param throwable An exception to format as a String
     * @param fallbackWithToString use toString() if true
     * @return A string representation of the throwable
     */
    public static String messageOrFallback(Throwable throwable, boolean fallbackWithToString) {
        // Only a null message triggers the fallback; an empty message is returned unchanged.
        // Without toString() the result is "" rather than null.
        String str = throwable.getMessage();
        // Use the throwable's String representation if message is not available
        if (str == null) {
            if (fallbackWithToString) {
                str = throwable.toString();
            } else {
                str = "";
            }
        }
        return str;
    }

    /**
     * Extract the contents of HTML or XML elements
     * from a String.
     * @param data String to parse, null or empty data
     *  values are ignored and will return null
     * @param tagName Tag to search for, case-sensitive,
     *  null or empty tag values are ignored and will
     *  return null
     * @param startPosition Beginning of search range,
     *  must not be -1 and must be less than endPosition.
     * @param endPosition End of search range, must
     *  not be -1 and must be greater than startPosition.
     * @return String inside the given tags, or null if
     *  not found properly. Only the first tag match is 
     *  returned, there is no support for arrays of matches.
     */
    public static String extractTagContent(String data, String tagName, int startPosition, int endPosition) {
        String returnValue, nextTag;
        int tagStartsAt, contentStart;

        if (data == null || data.length() == 0) return null;
        if (tagName == null || tagName.length() == 0) return null;
        if (startPosition == -1 || endPosition == -1 || startPosition >= endPosition) return null;

        // At this point we have at least one character in the String
        String beginTag = "<" + tagName + ">";
        // Tags are matched literally, so an opening tag with attributes or whitespace, such as <id
        // x='1'>, is not found.
        String endTag = "</" + tagName + ">";
        returnValue = null;
        tagStartsAt = -1;

        // Get the first element's content
        if ((tagStartsAt = data.indexOf(beginTag, startPosition)) != -1 && tagStartsAt < endPosition) {
            // Skips past "<" + tagName + ">". Example: in "<id>42</id>" with tag "id", the begin
            // tag is at 0, the content starts at 4 and the end tag is at 6, giving "42".
            contentStart = tagStartsAt + tagName.length() + 2;
            // The content ends at the first closing tag, so nested elements with the same name are
            // cut at the inner one.
            if ((tagStartsAt = data.indexOf(endTag, contentStart)) != -1 && tagStartsAt < endPosition) {
                returnValue = data.substring(contentStart, tagStartsAt);
            }
        }
        return returnValue;
    }
    
    /**
     * Replace all occurrences of: &gt; &lt; and &amp;
     * with: > < and &
     * @param source String with characters to unescape, may
     *  be null or empty
     * @return String string with entities containing the updated
     *  values, may be null if the source was null
     */
    public static String unescapeXml(String source) {
        String returnValue;
        StringBuffer buff;
        int pos;
        int start;

        if (source == null) return null;
        if (source.length() == 0) return "";

        // At this point we have at least one character in the String
        returnValue = null;
        pos = 0;
        buff = null;

        // Unescape "&gt;" * * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        // &amp; is unescaped last so that an escaped entity survives one level: "&amp;lt;" becomes
        // "&lt;", not "<".
        start = 0;
        while ((pos = source.indexOf("&gt;", start)) != -1) {
            buff.append(source.substring(start, pos));
            buff.append(">");
            // Roll over so we can find the next occurrence
            start = pos + "&gt;".length();
        }
        buff.append(source.substring(start));
        returnValue = buff.toString();
        String oldSource = returnValue;

        // Unescape "&lt;" * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        start = 0;
        while ((pos = oldSource.indexOf("&lt;", start)) != -1) {
            buff.append(oldSource.substring(start, pos));
            buff.append("<");
            // Roll over so we can find the next occurrence
            start = pos + "&lt;".length();
        }
        buff.append(oldSource.substring(start));
        returnValue = buff.toString();
        oldSource = returnValue;

        // Unescape "&amp;" * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        start = 0;
        while ((pos = oldSource.indexOf("&amp;", start)) != -1) {
            buff.append(oldSource.substring(start, pos));
            buff.append("&");
            // Roll over so we can find the next occurrence
            start = pos + "&amp;".length();
        }
        buff.append(oldSource.substring(start));
        returnValue = buff.toString();
        
        return returnValue;
    }

    /**
     * Replace &lt; &gt; and &amp; in a string (leaves
     * only XML markup in the string).
     * @param source String with characters to escape, may
     *  be null or empty
     * @return String string with entities containing the updated
     *  values, may be null if the source was null
     */
    public static String escapeXml(String source) {
        String returnValue;
        StringBuffer buff;
        int pos;
        int start;

        if (source == null) return null;
        if (source.length() == 0) return "";

        // At this point we have at least one character in the String
        returnValue = null;
        pos = 0;
        buff = null;

        // Escape "&" * * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        // "&" must be escaped first, or the & in the &gt; and &lt; added below would be escaped
        // again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        start = 0;
        while ((pos = source.indexOf("&", start)) != -1) {
            buff.append(source.substring(start, pos));
            buff.append("&amp;");
            // Roll over so we can find the next occurrence
            start = pos + 1;
        }
        buff.append(source.substring(start));
        returnValue = buff.toString();
        String oldSource = returnValue;

        // Escape ">" * * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        start = 0;
        while ((pos = oldSource.indexOf(">", start)) != -1) {
            buff.append(oldSource.substring(start, pos));
            buff.append("&gt;");
            // Roll over so we can find the next occurrence
            start = pos + 1;
        }
        buff.append(oldSource.substring(start));
        returnValue = buff.toString();
        oldSource = returnValue;

        // Escape "<" * * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        start = 0;
        while ((pos = oldSource.indexOf("<", start)) != -1) {
            buff.append(oldSource.substring(start, pos));
            buff.append("&lt;");
            // Roll over so we can find the next occurrence
            start = pos + 1;
        }
        buff.append(oldSource.substring(start));
        returnValue = buff.toString();
        return returnValue;
    }

    /**
     * Format a String for use as an XML element name by
     * replacing dots with dashes and spaces with underscores.
     */
    private static String toXmlElementName(String source) {
        // Example: "item.title" becomes "item-title" and "my key" becomes "my_key". Other
        // characters are kept as they are.
        String returnValue;
        StringBuffer buff;
        int pos;
        int start;

        if (source == null) return null;
        if (source.length() == 0) return "";

        // At this point we have at least one character in the String
        returnValue = null;
        pos = 0;
        buff = null;

        // Replace "." * * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        start = 0;
        while ((pos = source.indexOf(".", start)) != -1) {
            buff.append(source.substring(start, pos));
            buff.append("-");
            // Roll over so we can find the next occurrence
            start = pos + 1;
        }
        buff.append(source.substring(start));
        returnValue = buff.toString();
        String oldSource = returnValue;

        // Replace " " * * * * * * * * * * * * * * * * * * * * *
        buff = new StringBuffer();
        start = 0;
        while ((pos = oldSource.indexOf(" ", start)) != -1) {
            buff.append(oldSource.substring(start, pos));
            buff.append("_");
            // Roll over so we can find the next occurrence
            start = pos + 1;
        }
        buff.append(oldSource.substring(start));
        returnValue = buff.toString();

        return returnValue;
    }

    /**
     * Compare two Strings, allowing for null values.
     * |-----------------------------------------------|
     * | 1st String | 2nd String | ...                 |
     * |------------+------------+---------------------| 
     * |   null     |  null      | ... returns zero    |
     * |   not null |  not null  | ... uses compareTo() |
     * |   null     |  not null  | ... assumes null is
     * |            |            |      less than not-null
     * |   not null |  null      | ... assumes not-null
     * |            |            |      is greater than null
     * |-----------------------------------------------|
     * @param string1 1st String to compare, may be null
     * @param string2 2nd String to compare, may be null
     * @return int strictly -1, 0 or +1 (zero if equal, 
     *  positive if string1 is "greater than" string2, 
     *  negative if string1 is "lesser than" string2)
     */
    public static int compareNullSafe(String string1, String string2) {
        // Holds the raw comparison before it is clamped to -1, 0 or 1. compareTo() may return any
        // difference; for example, "a".compareTo("c") is -2.
        int c;

        // Handle null comparisons ourselves,
        // use our own ordering for nulls
        if (string1 == null && string2 == null) {
            c = 0;
        } else if (string1 == null) {
            c = -1;
        } else if (string2 == null) {
            c = 1;
        } else {
            // Neither value is null, compare them normally
            c = string1.compareTo(string2);
        }

        // Make sure the value we return is strictly -1, 0 or 1
        if (c > 0) {
            c = 1;
        } else if (c < 0) {
            c = -1;
        }
        return c;
    }


    /**
     * Formats one key/value line. In XML mode the key becomes an element name and the value is
     * escaped; plain text is written unchanged. Example: ("item.title", "A&B", true) gives
     * "<item-title>A&amp;B</item-title>\n". A null value appears as the text "null".
     */
    public static String formatEntry(String key, String value, boolean isXml) {
        StringBuffer buff = new StringBuffer();
        // XML output
        if (isXml) {
            String outputKey = toXmlElementName(key);
            // Export as simple XML
            buff.append("<").append(outputKey).append(">");
            buff.append(escapeXml(value));
            buff.append("</").append(outputKey).append(">\n");
        } else {
            // Plain Text output
            buff.append("* ").append(key).append(": ").append(value).append("\n");
        }
        return buff.toString();
    }
}
