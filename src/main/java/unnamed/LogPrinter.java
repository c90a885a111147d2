/*
 * Writes leveled log lines to standard output for one named class. The constructor reads the level
 * configured for that name from the app config, turns it into five enable flags, and derives a
 * short prefix from the name. Each level method checks its flag and, when it is set, formats the
 * object with ValueFormatter and prints one marked, prefixed line.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.PrintStream;

/**
 * Prints trace/debug/info/warning/error messages based on the configured
 * properties.
 */
public final class LogPrinter {

    private PrintStream out = System.out;
    private ValueFormatter formatter = new ValueFormatter();
    private String className;
    private String prefix;
    private boolean traceEnabled;
    public boolean debugEnabled;
    public boolean infoEnabled;
    private boolean warnEnabled;
    private boolean errorEnabled;

    public LogPrinter(String className, RenlerexApp app) {
        this.className = className;
        configure(app);
    }

    /**
     * Builds marker, prefix, ": " and the formatted text, adding a newline only if the text does
     * not already end with one, so multi-line output is not followed by a blank line. Flushing
     * after each print makes the line appear as soon as it is logged.
     */
    private void log(TextMarker marker, String titlePrefix, Object ob) {
        String name = formatter.format(ob);
        StringBuffer line;

        line = new StringBuffer();
        line.append(marker);

        line.append(titlePrefix);
        line.append(": ");

        line.append(name);
        if (!name.endsWith("\n")) {
            line.append("\n");
        }

        out.print(line.toString());
        out.flush();
    }

    public final void trace(Object ob) {
        if (traceEnabled) {
            log(TextMarker.HASH, prefix, ob);
        }
    }
    
    public final void debug(Object ob) {
        if (debugEnabled) {
            log(TextMarker.STAR, prefix, ob);
        }
    }

    public final void info(Object ob) {
        if (infoEnabled) {
            log(TextMarker.INDENT, prefix, ob);
        }
    }

    public final void warn(Object ob) {
        if (warnEnabled) {
            log(TextMarker.QUESTION, prefix, ob);
        }
    }
    
    public final void error(Object ob) {
        if (errorEnabled) {
            log(TextMarker.BANG, prefix, ob);
        }
    }
    
    private void configure(RenlerexApp app) {
        // Lookup this logger's configuration.
        setLevel(className, app);
        // The prefix is the part after the last dot; for example,
        // "com.renlerex.ebay.j2me.ListingHelp" gives "ListingHelp".
        prefix = shortName(className);
    }

	private static String shortName(String value) {

		if (value == null) {
			return "[unknown class]";
		}

		int pos;
		String suffix = null;
		pos = 0;
		int lastPos = -1;
		// Each search starts one past the previous match, so every dot is found once and lastPos
		// ends on the last one. For example, "a.b.C" finds dots at 1 and 3 and yields "C". A dot
		// at index 0 is never matched, and a name with no dots is returned whole.
		while ((pos = value.indexOf(".", pos + 1)) != -1) {
			lastPos = pos;
			pos++;
			if (pos > value.length()) {
				break;
			}
		}

		if (lastPos != -1) {
			suffix = value.substring(lastPos + 1);
		} else {
			suffix = value;
		}

		return suffix;
	}
	
	/**
	 * Each level turns on itself and every more severe level: debug enables all but trace, warn
	 * enables warn and error, and fatal disables all five. Only all-lowercase or all-uppercase
	 * names match, so "Debug", an unknown name or an unset level disables everything.
	 */
	private void setLevel(String instanceId, RenlerexApp app) {
        String value = app.getAppConfig().getLevel(instanceId);
	    
	    if (value == null) {
            disableAll();
            return;
        }
	    
	    String level = value;
	    if (level == null) {
            disableAll();
	        // Didn't specify a level; disable all messages.
	        return;
	    } else if (level.equals("trace") || level.equals("TRACE")) {
            enableTrace();
	    } else if (level.equals("debug") || level.equals("DEBUG")) {
	        traceEnabled = false;
	        debugEnabled = true;
	        infoEnabled = true;
	        warnEnabled = true;
	        errorEnabled = true;
	    } else if (level.equals("info") || level.equals("INFO")) {
            enableInfo();
	    } else if (level.equals("warn") || level.equals("WARN")) {
	        traceEnabled = false;
	        debugEnabled = false;
	        infoEnabled = false;
	        warnEnabled = true;
	        errorEnabled = true;
	    } else if (level.equals("error") || level.equals("ERROR")) {
	        traceEnabled = false;
	        debugEnabled = false;
	        infoEnabled = false;
	        warnEnabled = false;
	        errorEnabled = true;
	    } else if (level.equals("fatal") || level.equals("FATAL")) {
	        traceEnabled = false;
	        debugEnabled = false;
	        infoEnabled = false;
	        warnEnabled = false;
	        errorEnabled = false;
	    } else {
            disableAll();
	    }
	}
	
	private void enableTrace() {
        traceEnabled = true;
        debugEnabled = true;
        infoEnabled = true;
        warnEnabled = true;
        errorEnabled = true;
	}
	
	private void disableAll() {
        traceEnabled = false;
        debugEnabled = false;
        infoEnabled = false;
        warnEnabled = false;
        errorEnabled = false;
	}
	
	private void enableInfo() {
        traceEnabled = false;
        debugEnabled = false;
        infoEnabled = true;
        warnEnabled = true;
        errorEnabled = true;
	}
	
}
