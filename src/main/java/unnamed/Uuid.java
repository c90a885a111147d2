package unnamed;

/**
 * Constructs new instance of Uuid from a 16 byte (128 bit) array.
 */
public final class Uuid {
    // UUIDs are 16 bytes (128 bits)
    private byte[] bytes;
    /**
     * Filled on the first toString call and reused after that.
     */
    private String cachedString;

    /**
     * Returns the version of this UUID (which version of the generation
     * algorithm was used to create it).  There are currently 5 versions
     * supported.
     * @return the version of this UUID (which version of the generation
     * algorithm was used to create it).  There are currently 5 versions
     * supported.
     */
    private static byte versionOf(byte[] bytes)  {
        // Null or short input gives 0, which the constructor rejects.
        if (bytes == null) {
            return 0;
        }
        if (bytes.length < 16) {
            return 0;
        }
        byte bits = bytes[7]; // byte 7 identifies the version of the UUID
        //v1
        if ((bits & 0x10) == 0x10) {
             return 1;
        } else if ((bits & 0x20) == 0x20){
            //v2
            return 2;
        } else if ((bits & 0x30) == 0x30) {
            //v3
            return 3;
        } else if ((bits & 0x40) == 0x40) {
            //v4
            return 4;
        } else if ((bits & 0x50) == 0x50) {
            //v5
            return 5;
        }
        // 0 means no recognized version.
        return 0;
    }

    /**
     * Parses the string representation of a UUID and returns it as a 16 byte
     * array.
     * 
     * @param uuid
     *            A string representation of a UUID.
     * @return An array of bytes representing a UUID.
     */
    public static byte[] parseUuid(String uuid) {
        // keep the untouched input for error messages
        String original = uuid;
        // trim whitespace
        uuid = uuid.trim();
        // trim braces
        if (uuid.charAt(0) == '{') {
            uuid = uuid.substring(1);
        }
        if (uuid.charAt(uuid.length() - 1) == '}') {
            uuid = uuid.substring(0, uuid.length() - 1);
        }

        // check for appropriate dashes and parse the parts
        String parts[] = new String[5];
        // With dashes, the parts lie between fixed positions, and each part starts one character
        // after its dash.
        int dashLocations[] = { 8, 13, 18, 23 };
        int partLocations[] = { 0, 9, 14, 19, 24 };

        // check if there are dashes
        if (uuid.indexOf("-") == -1 && uuid.length() == 32) {
            // we have a UUID with no dashes ... try to parse it
            parts[0] = uuid.substring(0, 8);
            // 32 characters without dashes are split 8-4-4-4-12.
            parts[1] = uuid.substring(8, 12);
            parts[2] = uuid.substring(12, 16);
            parts[3] = uuid.substring(16, 20);
            parts[4] = uuid.substring(20);
        } else if (uuid.indexOf("-") > -1 && uuid.length() == 36 ) {
            // we have a UUID with dashes ...try to parse it
            parts[0] = uuid.substring(0, dashLocations[0]);
            parts[1] = uuid.substring(partLocations[1], dashLocations[1]);
            parts[2] = uuid.substring(partLocations[2], dashLocations[2]);
            parts[3] = uuid.substring(partLocations[3], dashLocations[3]);
            parts[4] = uuid.substring(partLocations[4]);
        } else {
            // Any other length, with or without dashes, is rejected.
            throw new IllegalStateException("UUID string "
                    + original
                    + " is not a validly formatted UUID string.  "
                    + "Please make sure your UUID string is RFC 4122 compliant.");
        }

        if (parts.length < 5) {
            throw new IllegalStateException("UUID string " + original
                    + " did not parse correctly into 5 parts.  "
                    + "Please make sure your UUID string is RFC 4122 compliant.");
        }

        // now, we have an array of 5 parts of hex (32 total hex chars)

        // parse into bytes
        byte[] bytes = new byte[16];
        // temp storage
        byte[] temp = null;
        // bytes has 16 slots. Parts that decode to more than 16 bytes in total throw
        // ArrayIndexOutOfBoundsException.
        int copyTo = 0;
        // go through each part
        for (int i = 0; i < parts.length; i++) {
            // parse out to bytes
            temp = ByteCodec.hexToBytes(parts[i]);
            // copy temp to bytes
            for (int j = 0; j < temp.length; j++) {
                bytes[copyTo + j] = temp[j];
            }
            // keep track of where we have copied to so
            // far so we don't copy over our work!
            copyTo += temp.length;
        }

        // return the bytes!
        return bytes;
    }

    /**
     * Formats a UUID's bytes into a UUID string.
     * 
     * @param bytes
     *            The bytes of the UUID.
     * @return The 32 character hex String representation of the UUID (with
     *         dashes between each part).
     */
    public static String formatUuid(byte[] bytes) {
        // Null or short input gives "{}" rather than throwing.
        if (bytes == null || bytes.length < 16) {
            return "{}";
        }

        StringBuffer retString = new StringBuffer();

        retString.append("{");
        String hex = null;
        // Dashes go before bytes 4, 6, 8 and 10, giving 8-4-4-4-12 digits inside braces. Bytes
        // past the 16th are appended to the last group.
        for (int i = 0; i < bytes.length; i++) {

            // put in dashes where needed
            if (i == 4) {
                retString.append("-");
            }
            if (i == 6) {
                retString.append("-");
            }
            if (i == 8) {
                retString.append("-");
            }
            if (i == 10) {
                retString.append("-");
            }

            hex = ByteCodec.toHex(bytes[i]);
            // Padded so that every byte takes exactly two characters.
            if (hex.length() == 1) {
                // must add leading 0
                retString.append("0");
            }

            retString.append(hex);
        }
        retString.append("}");
        return retString.toString();
    }
    

    /**
     * Starts up a new instance of Uuid with <code>bytes</code> argument to
     * represent the value of the UUID.  The <code>bytes</code> argument must
     * be a 16 byte array in the order of the octets of a well formed Uuid
     * string.
     * 
     * @param bytes
     */
    public Uuid(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalStateException(
                    "UUIDs are constructed from 16 bytes (128 bits).  "
                            + "The byte array was null.");
        } else if (bytes.length < 16) {
            throw new IllegalStateException(
                    "UUIDs are constructed from 16 bytes (128 bits).  "
                            + "The byte array had only " + bytes.length
                            + " bytes.");
        }

        // The array is kept without copying. Changes made to it later are not reflected in a
        // string that has already been cached.
        this.bytes = bytes;
        byte version = versionOf(this.bytes);
        // The constructor only accepts arrays for which versionOf returns 1 to 5.
        if (version == 0) {
            throw new IllegalStateException("UUID is not of a recognized version "
                    + "(only versions 1 - 5 as "
                    + "specified in RFC 4122 are supported).");
        }
    }    
    
    /**
     * Returns the byte array representing this UUID as a string in hex
     * characters.
     * @return the byte array representing this UUID as a string in hex
     * characters.
     */
    public final String toString() {
        if (cachedString == null) {
            synchronized (this) {
                cachedString = formatUuid(bytes);
            }
        }
        return cachedString;
    }
}
