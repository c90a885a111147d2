package unnamed;

/**
 * Contains a string key and value parsed from a colon-separated pair.
 */
public final class KeyValue {
	
	/** The key. */
	public String key;
	
	/** The associated value. */
	public String value;
	
	public KeyValue() {
        // No args.
    }

	public KeyValue(String colonPair) {
		parse(colonPair);
	}
	
	public final String toString() {
		StringBuffer line;
		
		line = new StringBuffer();
		line.append(key);
		line.append(":");
		line.append(value);
		return line.toString();
	}

	private void parse(String colonPair) {
		// Null or empty input leaves both key and value null.
		if (colonPair == null || colonPair.length() <= 0) {
			return;
        }

		int i = 0;

		// Split at the first colon: name:[value]
		if (((i = colonPair.indexOf(":")) != -1)) {
			key = colonPair.substring(0, i);
			// A trailing colon, as in "a:", sets the key and leaves value null.
			if (i < colonPair.length() - 1) {
				value = colonPair.substring(i + 1);
            }
		}
	}

}
