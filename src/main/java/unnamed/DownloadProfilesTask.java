/*
 * Runs one background download of a user's listing profiles. run() opens an HTTP connection, has
 * RequestSigner build and send an authenticated request, and checks the server's return-status
 * header before it reads the body. A successful body goes to ProfileStore.parseProfiles, which
 * rewrites the profile record store, and the parsed vector is then passed to the ProfileListForm
 * and used by CategoryStore.rebuildStore. Progress and outcome are published through resultCode
 * and errorMessage: 1 while connecting, 8 once the request is sent, 100 on success and -10 on
 * failure. getProgress maps the HTTP request's own progress onto that scale.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Downloads the full profile data for the given user id from the server.
 * <p>
 * This task sends a request to the server asking for the full profile data for the 
 * given user id.  The resulting data is stored in the device's permanent memory.
 */
public final class DownloadProfilesTask extends NetworkTask {

    private RenlerexApp renlerexApp;

    private final Logger logger;

    /**
     * Created in run() once the connection is open and null until then, which getProgress reports
     * as zero progress.
     */
    private HttpFormPost request;

    private String userId;

    private String password;

    private KeyValue token;

    private String url;

    /**
     * Parsed from the return-status header. It is -1 when that header is missing or not a number,
     * and -1 then falls into the generic failure branch.
     */
    private int returnStatus;

    private String returnString;

    /**
     * String data returned from the server as part of the process.
     */
    private String profileData;

    /**
     * Taken from the profile-count header. A value of zero, including a missing or unparseable
     * header, sends run() down the branch that clears all stored profiles.
     */
    private int profileCount;

    /**
     * Receives the parsed profiles, or an empty vector when the server returns none, so the form
     * is handed what was just written to storage.
     */
    private ProfileListForm profileListener;


    /**
     * Only stores the arguments and resolves the endpoint URL; no network or storage work happens
     * until run() is called.
     */
    public DownloadProfilesTask(RenlerexApp renlerexApp, String userId, String password,
            KeyValue token, String errorTitle, ProfileListForm profileListener) {

        this.renlerexApp = renlerexApp;

        this.logger = renlerexApp.createLogger(
                "com.renlerex.ebay.j2me.DownloadFullProfilesAction");

        this.userId = userId;
        this.password = password;
        this.token = token;
        this.url = renlerexApp.buildServerUrl("renlerex.action.download.full.profiles");
        this.profileListener = profileListener;
        // The starting code of 0 is never read by getProgress, because request is still null at
        // that point and 0 is reported anyway.
        resultCode = 0;
    }

    /**
     * Reports 0 before the request exists and 100 once the task has finished or failed with any
     * negative code. Otherwise the request's progress is scaled into 0 to 66 with integer
     * arithmetic: a request at 50 percent reports 50 * 66 / 100 = 33.
     */
    public final int getProgress() {
        if(request == null)
            return 0;
        if(resultCode == 100 || resultCode < 0)
            return 100;
        // the request phase covers two thirds of the overall progress
        return request.progress * 66 / 100;
    }

    public final void run() {

        logger.warn("current thread: " + Thread.currentThread());
        logger.warn("userid: " + userId);
        logger.warn("password: ********");

        InputStream istream = null;
        try {
            if(logger.isDebugEnabled())
                logger.debug("opening connection to " + url + " ...");

            // Set before opening so a progress poll can see the task has started. The -1 checks
            // that follow end run() before sending if resultCode has been set to -1 outside this
            // method.
            resultCode = 1;
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            request = RequestSigner.createAuthenticatedRequest(connection, token,
                    userId, password);
            if(resultCode == -1)
                return;

            if(logger.isDebugEnabled())
                logger.debug("sending data ...");
            if(resultCode == -1)
                return;
            request.send();

            // From here on, a return inside this try still runs the finally block, so the stream
            // and connection are closed on every early exit.
            resultCode = 8;

            if(logger.isDebugEnabled())
                logger.debug("... receiving data");

            // A missing header gives null, and Integer.parseInt(null) throws
            // NumberFormatException, so it also ends up as -1.
            String tmp = connection.getHeaderField("Renlerex-return-status");
            try { returnStatus = Integer.parseInt(tmp); }
            catch(NumberFormatException nfx) { returnStatus = -1; }
            returnString = connection.getHeaderField("Renlerex-return-string");

            // Status 2000 and status 1098 map to the version-mismatch and authentication messages.
            // Any other value except 1000, including -1 from a bad header, reports the server's
            // own return string as the error.
            if(returnStatus == 2000) {
                errorMessage = renlerexApp.appMessages.getMessage("version.mismatch.error");
                resultCode = -10;
                return;
            }
            else if(returnStatus == 1098) {
                errorMessage = renlerexApp.appMessages.getMessage("authentication.error");
                resultCode = -10;
                return;
            }
            else if(returnStatus != 1000) {
                resultCode = -10;
                errorMessage = returnString;
                return;
            }

            // status = 1000, parse out profile
            try { profileCount = Integer.parseInt(connection.getHeaderField("Renlerex-numprofiles")); }
            catch(Exception ex) { profileCount = 0; }
            // read the returned profiles
            if(profileCount > 0) {
                if(logger.isDebugEnabled())
                    logger.debug(profileCount + " profile(s) returned from server.");
                // Reads the whole body until end of stream. request.finish() is only reached on
                // this branch, after the body has been consumed.
                StringBuffer buffer = new StringBuffer();
                // each byte of the response becomes one char
                istream = connection.openInputStream();
                int b;
                while((b = istream.read()) != -1) {
                    buffer.append((char)b);
                }
                request.finish();
                profileData = buffer.toString();
                if(logger.isDebugEnabled())
                    logger.debug("profile string from server: " + profileData);
            }
            else {
                logger.debug("No profiles returned from server.");
                profileData = "";
            }

            // open/create record store and store each record
            if(profileData != null && profileData.length() > 0) {

                Vector profiles = null;

                try {
                    // Deleting the store first means parseProfiles finds no earlier names, so each
                    // profile is appended as a new record group. A name repeated within the
                    // response overwrites the group written for its first occurrence.
                    ProfileStore.deleteStore();
                    profiles = ProfileStore.parseProfiles(profileData);
                    if(logger.isDebugEnabled()) {
                        logger.debug("Profiles retrieved from server:");
                        logger.debug(profiles);
                    }
                    profileListener.setProfiles(profiles);
                    if(logger.isDebugEnabled())
                        logger.debug("... transaction finished");
                }
                catch(RecordStoreFullException rsfe) {
                    rsfe.printStackTrace();
                    if(logger.isDebugEnabled())
                        logger.debug("... transaction failed");
                    // These handlers never overwrite a resultCode of -1, so that state keeps
                    // priority over a storage error message.
                    if(resultCode != -1) {
                        resultCode = -10;
                        errorMessage = renlerexApp.appMessages.getMessage(
                                "record.store.full.error");
                    }
                }
                catch(RecordStoreException rsx) {
                    rsx.printStackTrace();
                    String errMsg = rsx.getMessage();
                    if(errMsg == null)
                        errMsg = rsx.toString();
                    if(logger.isDebugEnabled())
                        logger.debug("... transaction failed");
                    if(resultCode != -1) {
                        resultCode = -10;
                        errorMessage = renlerexApp.appMessages.getMessage(
                                "record.store.error") + errMsg;
                    }
                }
                catch(Exception ex) {
                    // Reached by runtime failures such as the NumberFormatException thrown by
                    // ProfileStore for a non-numeric quantity or duration in the response.
                    ex.printStackTrace();
                    String errMsg = ex.getMessage();
                    if(errMsg == null)
                        errMsg = ex.toString();
                    errorMessage = renlerexApp.appMessages.getMessage(
                            "general.error") + errMsg;
                    resultCode = -10;
                }

                // now collect/remember all the category name/ids from the server
                if(profiles != null && !profiles.isEmpty()) {
                    try {
                        CategoryList categories = ProfileStore.collectItems(profiles);

                        CategoryStore.rebuildStore(categories);
                    }
                    catch(RecordStoreFullException rsfe) {
                        rsfe.printStackTrace();
                        if(logger.isDebugEnabled())
                            logger.debug("... transaction failed");
                        if(resultCode != -1) {
                            resultCode = -10;
                            errorMessage = renlerexApp.appMessages.getMessage(
                                    "record.store.full.error");
                        }
                    }
                    catch(RecordStoreException rsx) {
                        rsx.printStackTrace();
                        String errMsg = rsx.getMessage();
                        if(errMsg == null)
                            errMsg = rsx.toString();
                        if(logger.isDebugEnabled())
                            logger.debug("... transaction failed");
                        if(resultCode != -1) {
                            resultCode = -10;
                            errorMessage = renlerexApp.appMessages.getMessage(
                                    "record.store.error") + "  " + errMsg;
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                        String errMsg = ex.getMessage();
                        if(errMsg == null)
                            errMsg = ex.toString();
                        errorMessage = renlerexApp.appMessages.getMessage(
                                "general.error") + "  " + errMsg;
                        resultCode = -10;
                    }
                }

                // put task into finished state
                if (resultCode != -10 && resultCode != -1) resultCode = 100;
            }
            else {
                // A RecordStoreException other than the full-store case escapes this inner try and
                // reaches the outer generic handler, which replaces the no-profiles message with a
                // general error.
                resultCode = -10;
                errorMessage = "No profiles present for this account.";
                try {
                    // remove any old profile records out of storage
                    ProfileStore.deleteStore();
                    // replace old profile records in memory with the new empty records
                    // collection
                    profileListener.setProfiles(new Vector());
                    // clear out any referenced categories
                    CategoryStore.deleteStore();
                }
                catch(RecordStoreFullException rsfe) {
                    rsfe.printStackTrace();
                }
            }
        }
        catch(ConnectionNotFoundException cnfx) {
            // This handler must come before the IOException handler because
            // ConnectionNotFoundException is a subclass of IOException. An https URL gets the
            // message that also mentions the secure layer.
            cnfx.printStackTrace();
            if(logger.isDebugEnabled())
                logger.debug("... transaction failed");
            if(resultCode != -1) {
                resultCode = -10;

                // check if the error is on the ssl layer
                if(url.startsWith("https:")) {
                    errorMessage = renlerexApp.appMessages.getMessage(
                            "server.or.ssl.connect.error");
                }
                else {
                    errorMessage = renlerexApp.appMessages.getMessage(
                            "server.connect.error");
                }
                errorMessage += ("  " + XmlUtil.messageOrFallback(cnfx, false));
            }
        }
        catch(IOException iox) {
            iox.printStackTrace();
            if(logger.isDebugEnabled())
                logger.debug("... transaction failed");
            if(resultCode != -1) {
                resultCode = -10;
                errorMessage = renlerexApp.appMessages.getMessage(
                        "communication.error") + "  " + XmlUtil.messageOrFallback(iox, false);
            }
        }
        catch(Exception ex) {
            // Catches anything not handled above, including checked storage exceptions escaping
            // the empty-profile branch, and sets -10 regardless of the current code.
            ex.printStackTrace();
            resultCode = -10;
            errorMessage = renlerexApp.appMessages.getMessage("general.error") +
                    XmlUtil.messageOrToString(ex);
        }
        finally {
            // Errors while closing are ignored so that cleanup cannot replace the result already
            // recorded.
            if(istream != null) {
                try { istream.close(); }
                catch(IOException ex) {}
            }
            if(connection != null) {
                try { connection.close(); }
                catch(Exception ex) {}
            }
        }
    }
}
