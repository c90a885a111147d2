/*
 * Asks the server for a new token and stores it with the user record. run opens a read-write HTTP
 * connection to the new-token URL and sends a request that carries only the version and date
 * headers from RequestSigner.createRequest. It then reads the server's status from response
 * headers. On status 1000 it reads the whole body as the token, saves it through UserRecordStore
 * and marks the app logged in. Callers poll resultCode, errorMessage and getProgress, and run
 * closes the stream and connection in its finally block.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Requests a new token from the server and saves it with the user record.
 */
public final class AuthenticationTask extends NetworkTask {
    private RenlerexApp app;
    private final Logger logger;

    /**
     * Null until run creates it, and getProgress reports 0 while it is null.
     */
    private HttpFormPost request;
    private String url;
    // Status of the token request as reported by the server.
    private int returnStatus;
    private String returnString; // message returned by the server
    /**
     * Parsed from the response body and copied onto the loaded user before that user is saved.
     */
    private KeyValue token;

    public AuthenticationTask(RenlerexApp app) {
        this.app = app;
        this.logger = app.createLogger("com.renlerex.ebay.j2me.DownloadAuctionsAction");
        this.url = app.buildServerUrl("renlerex.action.newmptoken");
        // resultCode starts at 0. run moves it to 1 and then 8, and ends at 100 on success or -10
        // on any failure it reports.
        this.resultCode = 0;
    }

    public int getProgress() {
        if (this.request == null)
            return 0;

        // Code 100 or any negative code reports 100. Otherwise the request's progress is scaled to
        // three quarters, e.g. request progress 40 gives 40 * 75 / 100 = 30.
        return
            (this.resultCode == 100 || this.resultCode < 0) ?
            100 :
            this.request.progress * 75 / 100;
    }

    public void run() {
        logger.warn("current thread: " + Thread.currentThread());
        InputStream in = null;
        try {
            if (this.logger.isDebugEnabled())
                this.logger.debug("opening connection to " + this.url + " ...");

            this.resultCode = 1;
            this.connection = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE);

            this.request = RequestSigner.createRequest(this.connection);

            // Both -1 checks only matter if resultCode is changed outside this method after it was
            // set to 1 above. The outer catch blocks likewise leave an existing -1 and its message
            // as they are.
            if (this.resultCode == -1)
                return;
            if (this.logger.isDebugEnabled())
                this.logger.debug("sending data ..."); 
            if (this.resultCode == -1)
                return;
            this.request.send();

            this.resultCode = 8;
            if (this.logger.isDebugEnabled())
                this.logger.debug("... receiving data");
            String returnStatusStr = this.connection.getHeaderField("Renlerex-return-status");
            // A missing or non-numeric status header becomes -1. That value is not 1000, so it
            // falls to the generic branch, where the message is the return-string header, which is
            // null if that header is absent.
            try {
                this.returnStatus = Integer.parseInt(returnStatusStr);
            } catch (NumberFormatException nfe) {
                this.returnStatus = -1;
            }
            this.returnString = this.connection.getHeaderField("Renlerex-return-string");

            if (this.returnStatus == 2000) { // mismatched version
                this.errorMessage = app.appMessages.getString("version.mismatch.error");
                this.resultCode = -10;
                return;
            } else if (this.returnStatus == 1098) { // authentication failed
                this.errorMessage = app.appMessages.getString("authentication.error");
                this.resultCode = -10;
                return;
            } else if (this.returnStatus != 1000) { // some other error
                this.resultCode = -10;
                this.errorMessage = this.returnString;
                return;
            }
            // Only status 1000 reaches here. Each byte of the body is cast straight to a char, so
            // multi-byte text would not be rebuilt as characters.
            StringBuffer data = new StringBuffer();
            in = ((InputConnection)this.connection).openInputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                data.append((char) ch);
            }
            this.request.finish();

            logger.debug("token string server: " + data.length() + " chars");

            this.token = new KeyValue(data.toString());

            if (logger.isDebugEnabled())
                logger.debug("token from server: [hidden]");

            try {
                logger.debug("saving XML to listing/auction records ...");

                // The stored user is loaded and only its token replaced, so every other field on
                // the loaded object is written back as it was read.
                UserInfo user = UserRecordStore.loadUser();
                user.token = this.token;
                UserRecordStore.saveUser(user);

                app.setLoggedIn(true);
                this.errorMessage = app.appMessages.getString("login.success");
                this.resultCode = 100;

            } catch (RecordStoreFullException rsex) {
                rsex.printStackTrace();
                if (logger.isDebugEnabled())
                    logger.debug("... transaction failed");
                if (this.resultCode != -1) {
                    this.resultCode = -10;
                    this.errorMessage = app.appMessages.getString("record.store.full.error");
                }

            } catch (RecordStoreException rsex) {
                rsex.printStackTrace();
                String message = rsex.getMessage();
                if (message == null)
                    message = rsex.toString();
                if (logger.isDebugEnabled())
                    logger.debug("... transaction failed");
                if (this.resultCode != -1) {
                    this.resultCode = -10;
                    this.errorMessage = app.appMessages.getString("record.store.error") + message;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                String m = ex.getMessage();
                if (m == null)
                    m = ex.toString();
                this.errorMessage = app.appMessages.getString("general.error") + m;
                this.resultCode = -10;
            }

        } catch (ConnectionNotFoundException cnfe) {
            cnfe.printStackTrace();
            if (logger.isDebugEnabled())
                logger.debug("... transaction failed");
            if (this.resultCode != -1) {
                this.resultCode = -10;
                if (this.url.startsWith("https:"))
                    this.errorMessage = app.appMessages.getString("server.or.ssl.connect.error");
                else
                    this.errorMessage = app.appMessages.getString("server.connect.error");
                this.errorMessage += "  " + XmlUtil.messageOrFallback(cnfe, false);
            }

        } catch (IOException ioex) {
            ioex.printStackTrace();
            if (logger.isDebugEnabled())
                logger.debug("... transaction failed");
            if (this.resultCode != -1) {
                this.resultCode = -10;
                this.errorMessage =  app.appMessages.getString("communication.error") + "  " + XmlUtil.messageOrFallback(ioex, false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            this.resultCode = -10;
            this.errorMessage = app.appMessages.getString("general.error") + XmlUtil.messageOrToString(ex);

        } finally {
            // Close failures are ignored so that closing the connection still runs after a failed
            // stream close.
            if (in != null) {
                try { in.close(); }
                catch (IOException ex) { }
            }
            if (this.connection != null) {
                try { this.connection.close(); }
                catch (Exception ex) { }
            }
        }
    }
}
