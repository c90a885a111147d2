package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Converts objects to their String equivalent.  If a known kind of object is
 * detected, then this class can convert it to nicer format.
 */
public final class ValueFormatter {

    /**
     * Converts the given object to a string for debugging.  If the given object
     * is a Hashtable, Vector or Enumeration, then this method will
     * convert it to readable format.
     * 
     * @param ob
     *            Any Java object to convert to a string.
     * @return The object as a formatted string.
     */
    public final String format(Object ob) {
        if (ob == null) {
            // Avoid a NullPointerException on null input.
            return "[null]";
        }
        
        String name = formatKnown(ob);
        if (name != null) {
            return name;
        }
        
        return ob.toString();
    }

    /**
     * Converts known object types to their string representations.
     * 
     * @return The formatted string, or null if not a known type.
     */
    private String formatKnown(Object ob) {
        // Returns null for any other type, so format falls back to toString().
        if (ob instanceof Hashtable) {
            return formatHashtable((Hashtable) ob);
        } else if (ob instanceof Hashtable) {
            return formatHashtable((Hashtable) ob);
        } else if (ob instanceof Vector) {
            // instanceof also matches Vector subclasses such as Stack, which get the indexed
            // layout too.
            return formatVector((Vector) ob);
        } else if (ob instanceof Enumeration) {
            return formatEnumeration((Enumeration) ob);
        }
        
        // Unknown type.
        return null;
    }
    
    private static String formatHashtable(Hashtable hash) {
        StringBuffer line = new StringBuffer();

        // The header copies the Object.toString() layout: class name, '@', then the hash code in
        // hex.
        String objectName = 
            hash.getClass().getName() + '@' + Integer.toHexString(hash.hashCode());

        line.append(objectName);
        line.append(":");
        
        Object key = null;
        // Pairs follow Hashtable key order, which is not insertion order. Each pair goes on its
        // own line as "  key => value".
        for (Enumeration e = hash.keys(); e.hasMoreElements(); ) {
            key = e.nextElement();
            line.append("\n");
            
            Object value = hash.get(key);
            line.append("  ");
            line.append(key);
            line.append(" => ");
            line.append(value);
        }
        
        return line.toString();
    }
    
    private String formatEnumeration(Enumeration thing) {
        StringBuffer line = new StringBuffer();

        String objectName = 
            thing.getClass().getName() + '@' + Integer.toHexString(thing.hashCode());

        line.append(objectName);
        line.append(":");
        
        // This uses up the enumeration, so the caller cannot iterate it again afterwards.
        line.append(formatElements(thing, false));
        
        return line.toString();
    }

    private String formatVector(Vector thing) {
        StringBuffer line = new StringBuffer();

        String objectName = 
            thing.getClass().getName() + '@' + Integer.toHexString(thing.hashCode());

        line.append(objectName);
        line.append(":");
        
        line.append(formatElements(thing.elements(), true));
        
        return line.toString();
    }

    /**
     * Vector elements are numbered from 0 ("  #0 x") and enumeration elements are bulleted ("  *
     * x"); an empty source adds nothing after the header.
     */
    private static String formatElements(Enumeration e, boolean showIndex) {
        StringBuffer line = new StringBuffer();
        
        Object element = null;
        int i = 0;
        for ( ; e.hasMoreElements(); i++) {
            element = e.nextElement();
            line.append("\n");
            if (showIndex) {
                line.append("  #");
                line.append(i);
                line.append(" ");
            } else {
                line.append("  * ");
            }
            line.append(element);
        }
        
        return line.toString();
    }

}
