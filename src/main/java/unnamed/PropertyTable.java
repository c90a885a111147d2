/*
 * A Hashtable of string keys and values that can load a properties-style text stream. Lines split
 * at the first '=' or ':', comment and blank lines are skipped, and an odd run of trailing
 * backslashes joins the next line. load reads the whole stream into memory first, then walks it by
 * offset with readLine and decides joins with isLineContinued.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyTable extends Hashtable {
	
	/**
	 * Casts the stored value, so a non-String value throws ClassCastException.
	 */
	public final String getValue(String key) {
		return (String)get(key);
	}
	
	public final Object setValue(String key, String value) {
		return put(key, value);
	}
	
	/**
	 * A null or empty table is ignored; values are stored as their toString text, and null values
	 * are skipped.
	 */
	public final void putAll(Hashtable paramHashtable) {
		
		if (paramHashtable == null) {
			return;
		} else if (paramHashtable.isEmpty()) {
			return;
		}
		Object key = null;
		Object value = null;
		
		Enumeration enumeration = paramHashtable.keys();
		while (enumeration.hasMoreElements()) {
			key = enumeration.nextElement();
			
			if((value = paramHashtable.get(key)) != null) {
				put(key, value.toString());
			}
		}
	}

	public final synchronized void load(InputStream paramInputStream) throws IOException {
		
		StringBuffer fileContent = new StringBuffer(1024);
		int temp = 0;
		
		// Each byte becomes one char, so no character decoding is applied.
		while ((temp = paramInputStream.read()) != -1) {
			fileContent.append((char)temp);
		}
		
		temp = 0;
		int count = 0;
		int len = 0;
		int offset = 0;
		int keyLength = 0;
		Object keyStr = null;
		Object valStr = null;
		StringBuffer lineBuf = null;
		for (;;) {
			
			lineBuf = new StringBuffer();
			
			if((count = readLine(fileContent, lineBuf, offset)) == -1) {
				return;
			}
			offset += count;
			
			if((len = lineBuf.length()) == 0) {
				continue;
			} else if("#!".indexOf(lineBuf.charAt(0)) != -1) {
				continue;
			}
			
			// temp stops at the first non-whitespace character; whitespace-only lines and lines
			// whose first visible character is # or ! are skipped.
			for(temp = 0; temp < len; temp++) {
				if (" \t\r\n\f".indexOf(lineBuf.charAt(temp)) == -1)
					break;
			}
			if (temp == len || "#!".indexOf(lineBuf.charAt(temp)) != -1)
				continue;
			
			// The trailing backslash is dropped and the next line appended as read, leading
			// whitespace included; joining stops at end of input.
			while(isLineContinued(lineBuf) == true) {
				StringBuffer nextLine = new StringBuffer();
				
				if((count = readLine(fileContent, nextLine, offset)) == -1) {
					break;
				}
				offset += count;
				
				lineBuf.deleteCharAt(lineBuf.length() - 1);
				
				lineBuf.append(nextLine);
				len = lineBuf.length();
			}
			
			for(keyLength = temp; keyLength < len; keyLength++) {
				if ("=:".indexOf(lineBuf.charAt(keyLength)) != -1)
					break;
			}
			// A separator as the first visible character stores the whole raw line under the empty
			// key; a line with no separator becomes a key with an empty value.
			if (keyLength == temp) {
				put("", lineBuf.toString());
				continue;
			} else if (keyLength == len) {
				put(lineBuf.toString(), "");
				continue;
			}
			
			int intvalLength;
			// Skips whitespace after the separator; for "  name = Bob", temp is 2, the separator
			// is at 7 and the value starts at 9, giving key "name " trimmed to "name" and value
			// "Bob".
			for (intvalLength = keyLength + 1; intvalLength < len && " \t\r\n\f".indexOf(lineBuf.charAt(intvalLength)) != -1; intvalLength++)
				;
			keyStr = new char[keyLength - temp];
			lineBuf.getChars(temp, keyLength, (char[])keyStr, 0);
			valStr = new char[len - intvalLength];
			lineBuf.getChars(intvalLength, len, (char[])valStr, 0);
			
			put(new String((char[])keyStr).trim(), new String((char[])valStr));

		}
	}
	
    /**
     * Copies one line from start into dest without '\r' and returns the characters consumed, the
     * '\n' included; -1 means start is outside the buffer.
     */
    private static int readLine(StringBuffer chars, StringBuffer dest, int start) {
    	
    	if(start < 0) {
    		return -1;
    	} else if(start >= chars.length()) {
    		return -1;
    	}
    	
    	int count = 0;
    	
    	char next = ' ';
    	int len = chars.length();
    	
    	for(int i = start; i < len; i++) {
    		
    		next = chars.charAt(i);
    		count++;
    		
    		if (next == '\n') {
    			return count;
    		} else if (next != '\r') {
    			dest.append(next);
    		}
    	}
    	return count;
    }
    
    /**
     * An odd count of trailing backslashes leaves the last one unescaped, so one backslash
     * continues the line and two do not.
     */
    private static boolean isLineContinued(StringBuffer str) {
    	
    	if(str.length() == 0) {
    		return false;
    	}
    	
    	int count = 0;

    	char ch = ' ';
    	for(int i = str.length() - 1; i >= 0; i--) {
    		ch = str.charAt(i);
    		
    		if (ch == '\\') {
    			count++;
    		} else {
    			break;
    		}
    	}
    	
    	if ((count % 2) == 1) {
    		return true;
    	} else {
    		return false;
    	}
    }

}
