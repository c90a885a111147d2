/*
 * Base for runnable server requests whose result code, error message and HTTP connection are
 * public, so other threads can poll and cancel them. Subclasses supply run and getProgress.
 * closeConnection marks the task cancelled with -1 and closes any open connection. fail turns a
 * thrown exception into a localized error message and sets the result code to -10, unless the
 * request was cancelled.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public abstract class NetworkTask implements Runnable {
    public int resultCode;

    public String errorMessage;

    public HttpConnection connection = null;

    public NetworkTask() {
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final void setResultCode(final int v) {
        resultCode = v;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void closeConnection() {
        // Set before closing so that an I/O or record store exception raised afterwards is taken
        // by fail as a cancellation and not reported.
        resultCode = -1;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Sets the failure of a server request from what it threw, as AuctionDownloader
     * reports it; a request the user cancelled (-1) keeps its state, but for an unexpected error.
     */
    protected final void fail(RenlerexApp app, Logger logger, String url, Exception e) {
        e.printStackTrace();
        if (logger.isDebugEnabled()) logger.debug("... transaction failed");
        if (e instanceof ConnectionNotFoundException || e instanceof IOException
                || e instanceof RecordStoreException) {
            // Only I/O, connection and record store failures of a cancelled request return early;
            // any other exception still falls to general.error and -10.
            if (resultCode == -1) return;
            // Narrower types are tested first: RecordStoreFullException is a RecordStoreException,
            // and ConnectionNotFoundException is an IOException. For example,
            // ConnectionNotFoundException on an "https:" url gives server.or.ssl.connect.error
            // plus the exception text.
            if (e instanceof RecordStoreFullException)
                errorMessage = app.appMessages.getString("record.store.full.error");
            else if (e instanceof RecordStoreException)
                errorMessage = app.appMessages.getString("record.store.error") + XmlUtil.messageOrToString(e);
            else if (!(e instanceof ConnectionNotFoundException))
                errorMessage = app.appMessages.getString("communication.error") + "  " + XmlUtil.messageOrFallback(e, false);
            else if (url.startsWith("https:"))
                errorMessage = app.appMessages.getString("server.or.ssl.connect.error") + "  " + XmlUtil.messageOrFallback(e, false);
            else
                errorMessage = app.appMessages.getString("server.connect.error") + "  " + XmlUtil.messageOrFallback(e, false);
        } else {
            errorMessage = app.appMessages.getString("general.error") + XmlUtil.messageOrToString(e);
        }
        // Reached on every path except the cancelled return, so callers can check getResultCode
        // for -10.
        resultCode = -10;
    }

    public abstract int getProgress();

    public abstract void run();
}
