/*
 * Forwards log calls to a LogPrinter when the app configuration enables logging. Otherwise no
 * delegate exists, every call returns without output, and both enabled checks report false.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

/**
 * Logger wraps an optional logging delegate, which is only
 * created when logging is enabled in the app configuration.
 */
public final class Logger {
    // ------------------------
    // Instance Fields
    // ------------------------
    private LogPrinter delegate;
    
    // ------------------------
    // Constructors
    // ------------------------
    public Logger(Class theClass, RenlerexApp app) {
        this(theClass.getName(), app);
    }

    public Logger(String name, RenlerexApp app) {
        // The configuration is read once, at construction, so changing it later does not affect
        // existing loggers.
        if (app.getAppConfig().isLogging()) {
            delegate = new LogPrinter(name, app);
        } else {
            delegate = null;
        }
    }
    
    // ------------------------
    // Instance Methods
    // ------------------------
    public final void debug(Object message) {
        if (delegate != null) delegate.debug(message);
    }

    public final void info(Object message) {
        if (delegate != null) delegate.error(message);
    }

    public final void warn(Object message) {
        if (delegate != null) delegate.info(message);
    }

    public final boolean isDebugEnabled() {
        // Callers use this to skip building costly debug strings, as FileBrowser does before
        // concatenating paths.
        if (delegate != null) return delegate.debugEnabled;
        else return false;
    }

    public final boolean isInfoEnabled() {
        if (delegate != null) return delegate.infoEnabled;
        else return false;
    }

    public final void trace(Object message) {
        if (delegate != null) delegate.trace(message);
    }

    public final void error(Object message) {
        if (delegate != null) delegate.warn(message);
    }
}
