package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Enumeration;
import java.util.Timer;

/**
 * Builds error reports as XML or plain text and sends them to the server on a timer thread. While
 * enabled is false every entry point returns at once, except submitReport called with ignoreState
 * set.
 */
public final class ErrorReporter {
    /** the logger of this reporter */
    private final Logger logger;

    /** a reference to the actual MIDlet and main application */
    private final RenlerexApp renlerexApp;

    /** the report url */
    private String reportUrl;
    
    /** the report timer */
    private Timer timer;

    /** flag indicating if the report format should be xml or not */
    private boolean xmlFormat;
    
    /** flag indicating if errors should be reported or not */
    public boolean enabled;

    /**
     * By default, reports use XML format and are enabled.
     */
    public ErrorReporter(final RenlerexApp renlerexApp) {
        this(renlerexApp, true, true);
    }

    private ErrorReporter(final RenlerexApp renlerexApp,
            final boolean xmlFormat, final boolean enabled) {
        this.renlerexApp = renlerexApp;
        this.reportUrl = renlerexApp.buildServerUrl("renlerex.action.error.notification");
        this.logger = renlerexApp.createLogger("com.renlerex.ebay.j2me.ErrorReporter");

        // A single Timer means a single background thread, so reports are sent one at a time in
        // the order they were scheduled.
        this.timer = new Timer();

        this.xmlFormat = xmlFormat;
        this.enabled = enabled;
    }

    public final void reportThrowable(Throwable throwable) {
        if (!enabled) {
            return;
        }
        // The throwable must not be null. In XML mode its text is escaped here because
        // submitReport appends the message without escaping it.
        reportMessage(xmlFormat ? XmlUtil.escapeXml(throwable.toString()) : throwable.toString());
    }

    public final void reportError(final String info, final Throwable throwable,
            final String user) {
        if (!enabled) {
            return;
        }
        //
        // queue up the error message
        //
        reportErrorWithInfo(info, throwable, user, null);
    }

    /**
     * Reports messages on the server.  Messages are queued
     * up to be sent in another thread.
     * 
     * @param debugInfo the error message
     * @param throwable the exception to report
     * @param user the user name (optional)
     * @param additionalDebugInfo additional information (optional)
     */
    public final void reportErrorWithInfo(final String debugInfo,
            final Throwable throwable, final String user,
            final String additionalDebugInfo) {
        if (!enabled) {
            return;
        }
        //
        // queue up the message (and stack trace)
        //
        StringBuffer out = new StringBuffer();
        if (xmlFormat) {
            // The message is escaped in XML mode because submitReport places it inside the message
            // element unescaped.
            out.append(XmlUtil.escapeXml(debugInfo));
        } else {
            out.append(debugInfo);
        }
        
        //
        // store the exception
        //
        if (xmlFormat) {
            // The throwable must not be null here either.
            out.append(XmlUtil.formatEntry("Exception", throwable.toString(), true));
        } else {
            out.append("  [Exception: ");
            out.append(throwable.toString());
            out.append("]");
        }

        //
        // append the error message (and send it)
        //
        reportMessageForUser(out.toString(), user, additionalDebugInfo);
    }

    /**
     * Attempts to report an error (untitled, unbuffered).
     * If the error reporting is disabled, then will do nothing.
     * 
     * @param errmsg an error message to report (fed on into the <message> tag)
     */
    private void reportMessage(final String errmsg) {
        if (!enabled) {
            return;
        }
        reportMessageForUser(errmsg, null, null);
    }

    /**
     * Attempts to immediately report an error (untitled, unbuffered).
     * If the error reporting is disabled, then will do nothing.
     * 
     * @param errmsg an error message to report (fed on into the <message> tag)
     * @param user the user name to report in <user> tag (optional)
     * @param information additional information to report in <additional> tag (optional)
     */
    private void reportMessageForUser(final String errmsg, final String user, final String information) {
        if (!enabled) {
            return;
        }
        reportMessageDetailed(errmsg, user, information, null);
    }

    /**
     * Attempts to immediately report an error (titled, unbuffered).
     * If the error reporting is disabled, then will do nothing.
     * 
     * @param errmsg an error message to report (fed on into the <message> tag)
     * @param user the user name to report in <user> tag (optional)
     * @param information additional information to report in <additional> tag (optional)
     * @param title an error title to report (optional)
     */
    private void reportMessageDetailed(final String errmsg, final String user, final String information, String title) {
        if (!enabled) {
            return;
        }
        submitReport(errmsg, user, information, title, false);
    }

    /**
     * Attempts to immediately report an error.
     * 
     * @param errmsg an error message to report (fed on into the <message> tag)
     * @param user the user name to report in <user> tag (optional)
     * @param information additional information to report in <additional> tag (optional)
     * @param title an error title to report (optional)
     * @param ignoreState true to report even if error reporting is disabled
     */
    public final void submitReport(final String errmsg, final String user, final String information, final String title, boolean ignoreState) {
        // With ignoreState set, the report is built and sent even while reporting is disabled.
        if (!ignoreState && !enabled) {
            return;
        }
        StringBuffer report = new StringBuffer();

        //
        // report general information
        //
        if (xmlFormat) {
            report.append("<report>\n");
        }
        
        //
        // write the title
        //
        if (title != null && title.length() != 0) {
            if (xmlFormat) {
                report.append("<title>");
                report.append(XmlUtil.escapeXml(title));
                report.append("</title>");
            } else {
                report.append(title);
                report.append(":");
            }
        } else {
            // Without a title, the report is headed "Error".
            if (xmlFormat) {
                report.append("<title>Error</title>");
            } else {
                report.append("Error:");
            }
        }
        report.append("\n");
        
        //
        // print the message
        //
        if (xmlFormat) {
            report.append("<message>");
        }
        // errmsg is appended as given. In XML mode the public callers have already escaped it, so
        // anyone calling submitReport directly must do the same.
        report.append(errmsg);
        // In XML mode, the additional information goes inside the message element.
        if (information != null && information.length() > 0) {
            if (xmlFormat) {
                report.append("<additional>");
                report.append(XmlUtil.escapeXml(information));
                report.append("</additional>");
            } else {
                report.append("\n\nAdditional Error Information:\n");
                report.append(information);
            }
        }
        if (xmlFormat) {
            report.append("</message>");
        }
        report.append("\n\n");
        
        //
        // print the user name
        //
        if (xmlFormat) {
            report.append("<user>");
        } else {
            report.append("User: ");
        }
        // A null or empty user is reported as [UNKNOWN].
        if (user != null && user.length() > 0) {
            report.append(xmlFormat ? XmlUtil.escapeXml(user) : user);
        } else {
            report.append("[UNKNOWN]");
        }
        if (xmlFormat) {
            report.append("</user>");
        }
        report.append("\n\n");

        //
        // dump the memory statistics
        //
        if (xmlFormat) {
            report.append("<memory>\n");
        } else {
            report.append("Memory:\n");
        }
        report.append(XmlUtil.formatEntry("total", MidletEnvironment.getTotalMemory() + "", xmlFormat));
        report.append(XmlUtil.formatEntry("available", MidletEnvironment.getFreeMemory() + "", xmlFormat));
        if (xmlFormat) {
            report.append("</memory>");
        }
        report.append("\n");

        //
        // dump the environment
        //
        if (!xmlFormat) {
            report.append("Environment:\n");
        }
        report.append(MidletEnvironment.formatEnvironment(renlerexApp, xmlFormat));
        report.append("\n");
        report.append("\n");
    
        //
        // report configuration info (if any exists)
        //
        if (xmlFormat) {
            report.append("<configuration>\n");
        } else {
            report.append("Configuration:\n");
        }
        // Every configuration property goes into the report, one entry per key.
        final AppSettings settings = renlerexApp.appConfig;
        Enumeration ekeys = settings.keys();
        for (; ekeys.hasMoreElements(); ) {
            final String key = (String)ekeys.nextElement();
            final String value = settings.getProperty(key);
            report.append(XmlUtil.formatEntry(key, value, xmlFormat));
        }
        if (xmlFormat) {
            report.append("</configuration>\n");
        }
        if (xmlFormat) {
            report.append("</report>\n");
        }
    
        //
        // log the report
        //
        if (logger.isDebugEnabled()) {
            // The full report text is logged only at debug level.
            logger.debug(report.toString());
        }
        if (logger.isInfoEnabled()) {
            logger.warn("trying to connect to: " + reportUrl);
        }

        //
        // send the report in the background
        //
        FeedbackSender sender = new FeedbackSender(
                reportUrl, report.toString(), title);
        // A delay of 0 runs the sender as soon as the timer thread is free. This method returns
        // before anything is sent.
        timer.schedule(sender, 0);
    }
}
