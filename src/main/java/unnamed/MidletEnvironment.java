package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Answers questions about the execution environment that the MIDlet is running in.
 */
public final class MidletEnvironment {
    
    /**
     * Cache of property values. A key is read from the system or descriptor only while it is
     * missing. Later reads come from here until refreshProperties is called with clear=true.
     */
    private static PropertyTable store;
    static { ensureStore(false); }

    /**
     * Gets the amount of free memory.
     * 
     * @see Runtime
     * @return long
     */
    public static long getFreeMemory() {
        Runtime run = Runtime.getRuntime();
        return run.freeMemory();
    }

    /**
     * Gets the amount of total memory.
     * 
     * @see Runtime
     * @return long
     */
    public static long getTotalMemory() {
        Runtime run = Runtime.getRuntime();
        return run.totalMemory();
    }

    /**
     * Gets a readable information line about the currently running MIDlet.
     * 
     * @return String
     */
    public static String getAppTitle() {
        
        if (!store.containsKey("MIDlet-Name")) {
            // The default applies only if the key was never stored. After refreshProperties a
            // missing descriptor name is stored as "UNKNOWN", so this default no longer applies.
            loadSystemProperty("MIDlet-Name", "Auction Client");
        }
        
        if (!store.containsKey("MIDlet-Version")) {
            loadSystemProperty("MIDlet-Version", "UNKNOWN");
        }
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(store.getValue("MIDlet-Name"));
        buffer.append(", version ");
        buffer.append(store.getValue("MIDlet-Version"));
        
        return buffer.toString();
    }

    /**
     * Checks system property for platform, microedition.platform.
     * 
     * @return String
     */
    public static String getPlatform() {
        
        if (!store.containsKey("microedition.platform")) {
            // A null default is stored as "UNKNOWN", so this getter never returns null.
            loadSystemProperty("microedition.platform", null);
        }
        
        return store.getValue("microedition.platform");
        
    }

    /**
     * Checks system property for MIDlet-Version.
     * 
     * @return String
     */
    public static String getAppVersion() {
        
        if (!store.containsKey("MIDlet-Version")) {
            loadSystemProperty("MIDlet-Version", "UNKNOWN");
        }
        
        return store.getValue("MIDlet-Version");
    }

    /**
     * Checks system property for microedition.profiles.
     * 
     * @return String
     */
    public static String getProfiles() {
        
        if (!store.containsKey("microedition.profiles")) {
            loadSystemProperty("microedition.profiles", null);
        }
        
        return store.getValue("microedition.profiles");
    }

    /**
     * Checks system property for microedition.configuration.
     * 
     * @return String
     */
    public static String getConfiguration() {
        
        if (!store.containsKey("microedition.configuration")) {
            loadSystemProperty("microedition.configuration", null);
        }
        
        return store.getValue("microedition.configuration");
    }
    
    /**
     * Checks system property for microedition.locale.
     * 
     * @return String
     */
    public static String getLocale() {
        
        if (!store.containsKey("microedition.locale")) {
            // refreshProperties stores "" for a missing locale before this runs. In that case this
            // returns "" rather than "en-US".
            loadSystemProperty("microedition.locale", "en-US");
        }
        
        return store.getValue("microedition.locale");
    }

    /**
     * Checks system property for microedition.io.file.FileConnection.version. If this property is
     * non-empty, FileConnection is supported.
     * 
     * @return boolean
     */
    public static boolean supportsFileConnection() {
        
        if (!store.containsKey("microedition.io.file.FileConnection.version")) {
            loadSystemProperty("microedition.io.file.FileConnection.version", "");
        }
        
        String version = store.getValue("microedition.io.file.FileConnection.version");
        // Empty means unsupported. The defaults used for this key are always "", never "UNKNOWN".
        if (version.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored value of supports.video.capture, defaulting to false.
     * 
     * @return boolean true if Video Capture is supported, false if not.
     */
    public static boolean supportsVideoCapture() {
        
        if (!store.containsKey("supports.video.capture")) {
            loadSystemProperty("supports.video.capture", "false");
        }
        
        String value = store.getValue("supports.video.capture");
  
        // Only the exact lowercase "true" counts. Any other value, including "UNKNOWN", means
        // false.
        return value.equals("true");
    }
    
    /**
     * Sets the preference for supporting video capture if and when it is decided that the MIDlet
     * will allow capturing of video.
     * 
     * @param supports True if video capture is to be supported.
     */
    public static void setSupportsVideoCapture(boolean supports) {
        // Stored as "true" or "false". Loaders only fill missing keys, so this value lasts until
        // the store is cleared.
        store.setValue("supports.video.capture", supports + "");
    }

    /**
     * Calculates and retrieves the Snapshot encodings supported. If snapshots are not supported,
     * this will return a zero length array. If snapshots are supported, an array of the
     * supported snapshot encodings will be returned.
     * 
     * @return String[] snapshot encodings supported array
     */
    public static String[] getVideoSnapshotEncodings() {
        
        if (!store.containsKey("video.snapshot.encodings")) {
            loadSystemProperty("video.snapshot.encodings", null);
        }
        
        String encodings = store.getValue("video.snapshot.encodings");
        // Only reachable before a refresh. refreshProperties stores "" here, which yields a zero
        // count and an empty array below.
        if (encodings == null) {
            return new String[0];
        }
              
        String TOKEN = "encoding=";
        int encodingCount = 0, i = 0;
        
        // Count the number of encodings supported
        while ((i = encodings.indexOf(TOKEN, i)) != -1) {
            // Moves past the 9-character "encoding=" token so the same match is not counted again.
            i += 9;
            encodingCount++;
        }
        String[] encodingArray = new String[encodingCount];
       
        int start = 0, end = 0;
       
        // The encodings String is broken up into encodingArray, one record per token
        for (int iter = 0; iter < encodingArray.length; iter++) {
           
            start = encodings.indexOf(TOKEN, start);
            if (start == -1) {
                // Flaw in the encodings String somewhere - should not be hit, but could
                // be a result of improper formatting
                return new String[0];
            }
           
            // The last (or only) encoding string will not be followed by a space, so it
            // runs to the end of the encodings String.
            end = encodings.indexOf(" ", start + 9);
            
            if ((end == -1)
                    && (encodingArray.length == 1)) {
                end = encodings.length();
            }
           
            if (end == -1 && iter == encodingArray.length - 1) {
                end = encodings.length();
            }
            
            // Start offset of the record and end offset
            encodingArray[iter] = encodings.substring(start, end);
            // The next search starts at the space that ended this record, so it finds the
            // following token.
            start = end;
        }
        
        return encodingArray;
    }

    /**
     * Gathers environment information as plain text.
     * 
     * @param midlet current MIDlet instance running
     * @return String
     */
    public static String getEnvironmentInfo(MIDlet midlet) {
        return formatEnvironment(midlet, false);
    }

    /**
     * Loads all properties and formats them, either as text or wrapped in an environment tag.
     * 
     * @param midlet current (and only) MIDlet instance running, if none null
     * @param isXml True if data should be in XML format, false if text
     * @return String
     */
    public static String formatEnvironment(MIDlet midlet, boolean isXml) {

        // Load all the properties to be formatted
        refreshProperties(midlet, false);
               
        StringBuffer buffer = new StringBuffer();
        String name = null, temp = null;
        
        // If data is in XML, add the opening block
        if (isXml) {
            buffer.append("<environment>\n");
        }

        // Descriptor entries are listed only when a MIDlet is given.
        if (midlet != null) {
            name = "MIDlet-Name";
            temp = store.getValue(name);
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));

            name = "MIDlet-Version";
            temp = store.getValue(name);
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));

            name = "MIDlet-Jar-URL";
            temp = store.getValue(name);
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));

            name = "MIDlet-Jar-Size";
            temp = store.getValue(name);
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // System properties
        
        // Platform
        name = "microedition.platform";
        // Platform, configuration and profiles are always listed, possibly as "UNKNOWN". The
        // optional keys below are skipped when empty.
        buffer.append(XmlUtil.formatEntry(name, getPlatform(), isXml));
        
        // Configuration
        name = "microedition.configuration";
        buffer.append(XmlUtil.formatEntry(name, getConfiguration(), isXml));
        
        // Profiles
        name = "microedition.profiles";
        buffer.append(XmlUtil.formatEntry(name, getProfiles(), isXml));
        
        // Encoding
        name = "microedition.encoding";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Locale
        name = "microedition.locale";
        temp = getLocale();
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // FileConnection version (empty if not supported)
        name = "microedition.io.file.FileConnection.version";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        name = "file.separator";
        temp = store.getValue(name);
            
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // PIM version (empty if not supported)
        name = "microedition.pim.version";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Communications ports
        name = "microedition.commports";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Hostname
        name = "microedition.hostname";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // SMS SMSC
        name = "wireless.messaging.sms.smsc";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Smart card slots
        name = "microedition.smartcardslots";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }

        // Location version
        name = "microedition.location.version";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // SIP version
        name = "microedition.sip.version";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // M3G version
        name = "microedition.m3g.version";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // JTWI version
        name = "microedition.jtwi.version";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
      
        // MMS MMSC
        name = "wireless.messaging.mms.mmsc";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
              
        // CHAPI Version
        name = "CHAPI-Version";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Supports mixing
        name = "supports.mixing";
        temp = store.getValue(name);
        
        // Media flags default to "false", which is non-empty, so these four entries are always
        // listed.
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Supports audio capture
        name = "supports.audio.capture";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Supports video capture
        name = "supports.video.capture";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Supports recording
        name = "supports.recording";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        // Audio and video encodings
        name = "audio.encodings";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        name = "video.encodings";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }
        
        name = "video.snapshot.encodings";
        temp = store.getValue(name);
        
        if (temp != null && temp.length() > 0) {
            buffer.append(XmlUtil.formatEntry(name, temp, isXml));
        }

        // Closing XML block
        if (isXml) {
            buffer.append("</environment>\n");
        }
        
        return buffer.toString();
    }

    /**
     * This method will load all the current application and application descriptor properties.
     * 
     * @param midlet The application of which descriptor information will be loaded. If null, then
     *            device-specific environment information will be gathered and MIDlet, version, URLs
     *            and more will be set to UNKNOWN if present.
     * @param clear If true, clear the store of all existing items first.
     */
    public static synchronized void refreshProperties(MIDlet midlet, boolean clear) {
        // The store is cleared at most here. The app loader repeats the same clear, which empties
        // an already empty store.
        ensureStore(clear);
        loadAppProperties(midlet, clear);
        // Must not clear, or it would wipe the descriptor values loaded just before.
        loadDefaultProperties(false);
    }

    /**
     * Populates the application property store with defaults.
     * 
     * @param clear If true, clear the database of all existing items.
     */
    private static synchronized void loadDefaultProperties(boolean clear) {
        ensureStore(clear);

        String key = null;

        // Microedition system properties
       
        key = "microedition.platform";
        loadSystemProperty(key, null);

        key = "microedition.configuration";
        loadSystemProperty(key, null);
        
        key = "microedition.profiles";
        loadSystemProperty(key, null);
        
        key = "microedition.encoding";
        loadSystemProperty(key, "");
        
        key = "microedition.locale";
        loadSystemProperty(key, "");

        // Filesystem system properties
        
        key = "microedition.io.file.FileConnection.version";
        loadSystemProperty(key, "");
        
        key = "file.separator";
        loadSystemProperty(key, "");

        // PIM system properties
        
        key = "microedition.pim.version";
        loadSystemProperty(key, "");

        // Stand-alone system properties
        
        key = "microedition.commports";
        loadSystemProperty(key, "");
        
        key = "microedition.hostname";
        loadSystemProperty(key, "");
        
        key = "wireless.messaging.sms.smsc";
        loadSystemProperty(key, "");
        
        key = "microedition.smartcardslots";
        loadSystemProperty(key, "");
        
        key = "microedition.location.version";
        loadSystemProperty(key, "");

        key = "microedition.sip.version";
        loadSystemProperty(key, "");

        key = "microedition.m3g.version";
        loadSystemProperty(key, "");

        key = "microedition.jtwi.version";
        loadSystemProperty(key, "");

        key = "wireless.messaging.mms.mmsc";
        loadSystemProperty(key, "");

        key = "CHAPI-Version";
        loadSystemProperty(key, "");

        // Media system properties
        
        key = "supports.mixing";
        loadSystemProperty(key, "false");
       
        key = "supports.recording";
        loadSystemProperty(key, "false");
        
        key = "supports.audio.capture";
        loadSystemProperty(key, "false");

        key = "supports.video.capture";
        loadSystemProperty(key, "false");
        
        key = "audio.encodings";
        loadSystemProperty(key, "");
       
        key = "video.encodings";
        loadSystemProperty(key, "");
       
        key = "video.snapshot.encodings";
        loadSystemProperty(key, "");
    }

    /**
     * Populates the application descriptor property store with defaults.
     * 
     * @param midlet The midlet for which we are loading properties.
     * @param clear If true, clear the database of all existing items.
     */
    private static synchronized void loadAppProperties(MIDlet midlet, boolean clear) {
        ensureStore(clear);

        String key = null;

        // MIDlet properties we need to get.
        key = "MIDlet-Name";
        // A null default becomes "UNKNOWN" in loadAppProperty.
        loadAppProperty(midlet, key, null);

        key = "MIDlet-Version";
        loadAppProperty(midlet, key, null);

        key = "MIDlet-Jar-URL";
        loadAppProperty(midlet, key, null);

        key = "MIDlet-Jar-Size";
        loadAppProperty(midlet, key, null);
    }

    /**
     * Creates the store if it does not exist.
     * 
     * @param clear If true, clear the database of all existing items.
     */
    private static synchronized void ensureStore(boolean clear) {
        
        if (store == null) {
            store = new PropertyTable();
        }
        if (clear) {
            store.clear();
        }
    }

    /**
     * Private constructor.
     */
    private MidletEnvironment() {
        // No implementation
    }

    /**
     * Loads the value of the property.
     * 
     * @param midlet The application we are getting properties from.
     * @param key The key of the property.
     * @param value The default value, if present.
     */
    private static synchronized void loadAppProperty(MIDlet midlet, String key, String value) {
        if (store == null) {
            ensureStore(false);
        }

        // With a MIDlet, descriptor values are always re-read and overwrite the cache. Without
        // one, a key is only filled if missing, with the default or "UNKNOWN".
        if (midlet != null || !store.containsKey(key)) {
            
            String propertyValue = null;
            if (midlet != null) {
                propertyValue = midlet.getAppProperty(key);
            }

            if (propertyValue == null) {
                propertyValue = value == null ? "UNKNOWN" : value;
            }

            store.setValue(key, propertyValue);
        }
    }

    /**
     * Loads the value of the system property.
     * 
     * @param key The key of the property.
     * @param value The default value, if present.
     */
    private static synchronized void loadSystemProperty(String key, String value) {
        if (store == null) {
            ensureStore(false);
        }

        // Existing keys are never overwritten here. This keeps values set through
        // setSupportsVideoCapture and earlier defaults.
        if (!store.containsKey(key)) {
            String propertyValue = System.getProperty(key);
            if (propertyValue == null) {
                // A null default stores "UNKNOWN", so stored values are never null.
                propertyValue = value == null ? "UNKNOWN" : value;
            }

            store.setValue(key, propertyValue);
        }
    }
}
