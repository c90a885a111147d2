package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Background task that posts a category query, reads the returned categories and hands them to the
 * app. resultCode tracks the stage: 0 not started, 1 sending, 8 receiving, 100 done, -10 failed,
 * and -1 for an abort, which is checked between steps.
 */
public final class CategoryDownloadTask extends NetworkTask
{
    private RenlerexApp   app;
    private final Logger    logger;

    // member requestWriter to write the request to the server
    private HttpFormPost    requestWriter;

    // member userId used authenticate each server call
    private String          userId;

    // member of password used to authenticate each server call
    private String          password;

    // member token used to sign each server call
    private KeyValue        token;

    // member query of categories to download
    private String          query;

    // member url to make server transactions with
    private String          url;

    // member value of return from the server
    private int             returnStatus;

    // member value of the string returned from the server
    private String          returnString;

    // member value of the string returned from the server, of categories
    private String          categoryData;

    // member value of the count of categories on the server, if known
    private int             categoryCount;

    /**
     * Method to create the download categories action.
     * <p>
     * The download categories action gets the current user's suggested
     * categories for the given query
     * </p>
     *
     * @param  app       application to track progress of
     * @param  userId    client user id
     * @param  password  client user password
     * @param  token     client login token
     * @param  query     the query of categories to get suggestions based on
     */
    public CategoryDownloadTask(
        RenlerexApp app,
        String      userId,
        String      password,
        KeyValue    token,
        String      query)
    {
        this.app = app;
        this.logger
            = app.createLogger(
                "com.renlerex.ebay.j2me.DownloadSuggestedCategoriesAction");
        this.userId    = userId;
        this.password  = password;
        this.token     = token;
        this.url       = app.buildServerUrl(
            "renlerex.action.download.suggested.categories");
        this.query     = query;
        // With resultCode 0 and no requestWriter yet, getProgress reports 0.
        this.resultCode = 0;
    }

    /**
     * Method to retrieve the progress on this task, as a percentage complete.
     * If the progress returned is 100 percent, then this task may be dismissed.
     *
     * @return         percentage complete on this NetworkTask
     */
    public int getProgress()
    {
        if (requestWriter == null) {
            return 0;
        } else {
            // 100 is success, negative values are failures
            if (resultCode == 100 || resultCode < 0) {
                // Success and failure both report 100 so the task can be dismissed; the caller
                // tells them apart by resultCode and errorMessage.
                return 100;
            } else {
                // Scales the writer's progress into 0 to 66, e.g. 50 gives 66 * 50 / 100 = 33;
                // integer division rounds down, and 100 is reached only through the final
                // resultCode.
                return 66 * requestWriter.progress / 100;
            }
        }
    }

    /**
     * The lengthy calculation that provides the progress of this task.
     * <p>
     * The run() method essentially carries out the category requests, querying
     * the server, download data, and then updating the suggested categories
     * in the app.
     * </p>
     */
    public void run()
    {
        this.logger.warn(
            "current thread: " + Thread.currentThread());
        this.logger.warn("userid: " + userId);
        // The password itself never reaches the log.
        this.logger.warn("password: ****");

        InputStream is = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    "opening connection to " + this.url + " ...");
            }

            // sending
            this.resultCode = 1;

            // A URL that does not yield an HttpConnection fails the cast here and ends in the
            // general Exception handler.
            connection
                = (HttpConnection)Connector.open(
                    this.url,
                    Connector.READ_WRITE);

            requestWriter
                = RequestSigner.createAuthenticatedRequest(
                    connection,
                    token,
                    userId,
                    password);

            // aborted
            if (this.resultCode == -1) {
                // Returning here still runs the finally block, which closes the connection.
                return;
            }

            // now, write the parameters (retrieved from upstream)
            if (logger.isDebugEnabled()) {
                logger.debug("sending data ...");
            }
            requestWriter.addParameter("query", query);

            if (this.resultCode == -1) {
                return;
            }

            // write the data to the server
            requestWriter.send();

            // receiving
            this.resultCode = 8;

            if (logger.isDebugEnabled()) {
                logger.debug("... receiving data");
            }

            // examine return code
            String returnStatusStr
                = connection.getHeaderField("Renlerex-return-status");

            try {
                // A missing header makes parseInt(null) throw as well, so it is handled like a
                // malformed one.
                returnStatus = Integer.parseInt(returnStatusStr);
            } catch (NumberFormatException e) {
                returnStatus = -1;
            }

            returnString
                = connection.getHeaderField("Renlerex-return-string");

            // Only status 1000 continues; every other value, including the -1 from an unreadable
            // header, ends with resultCode -10.
            if (returnStatus == 2000) {
                // version mismatch
                this.errorMessage
                    = app
                      .appMessages
                      .getMessage("version.mismatch.error");

                this.resultCode = -10;
                return;
            } else if (returnStatus == 1098) {
                // authentication failed
                this.errorMessage
                    = app
                      .appMessages
                      .getMessage("authentication.error");

                this.resultCode = -10;
                return;
            } else if (returnStatus != 1000) {
                // any other status is an error
                this.resultCode = -10;
                this.errorMessage = returnString;
                return;
            }

            try {
                // get the number of categories returned from the server
                categoryCount
                    = Integer.parseInt(
                        connection.getHeaderField("Renlerex-numcategories"));
            } catch (Exception e) {
                // A missing or malformed count counts as zero, so the body is not read at all.
                categoryCount = 0;
            }

            if (categoryCount > 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                        categoryCount
                        + " categories returned from server.");
                }

                // if there are categories, read the whole response
                StringBuffer categoryDataBuffer = new StringBuffer();
                is = ((InputConnection)connection).openInputStream();
                int          ch = 0;

                // Each byte is widened to one char of value 0 to 255; no character decoding is
                // applied.
                while ((ch = is.read()) != -1) {
                    categoryDataBuffer.append((char)ch);
                }

                // The writer is finished only after the whole body has been read.
                requestWriter.finish();

                categoryData = categoryDataBuffer.toString();

                if (logger.isDebugEnabled()) {
                    logger.debug(
                        "category string from server: "
                        + categoryData);
                }
            } else {
                logger.debug("No categories returned from server.");
                categoryData = "";
            }

            if (categoryData != null && categoryData.length() > 0) {
                try {
                    Vector downloadedCategories
                        = CategoryStore.parseCategories(categoryData);

                    if (logger.isDebugEnabled()) {
                        logger.debug("categories retrieved from server:");
                        logger.debug(downloadedCategories);
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("... transaction finished");
                    }

                    // update the suggested categories in the app
                    app.updateSuggestions(downloadedCategories);
                } catch (Exception e) {
                    // parsing or updating failed
                    e.printStackTrace();
                    String msg = e.getMessage();

                    if (msg == null) {
                        msg = e.toString();
                    }

                    this.errorMessage
                        = app
                              .appMessages
                              .getMessage("general.error")
                          + msg;
                    this.resultCode = -10;
                }
            } else {
                // This path still ends with resultCode 100; only errorMessage carries the note.
                this.errorMessage = "No categories found.";
            }

            // Keeps a failure or abort set above from being overwritten by success.
            if (this.resultCode != -10 && this.resultCode != -1) this.resultCode = 100;
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();

            if (logger.isDebugEnabled()) {
                logger.debug("... transaction failed");
            }

            // After an abort the -1 is kept and no error message is built.
            if (this.resultCode != -1) {
                this.resultCode = -10;

                // An https URL gets a message that also names SSL as a possible cause.
                if (this.url.startsWith("https:")) {
                    this.errorMessage
                        = this.app
                              .appMessages
                              .getMessage("server.or.ssl.connect.error");
                } else {
                    this.errorMessage
                        = this.app
                              .appMessages
                              .getMessage("server.connect.error");
                }

                this.errorMessage
                    += "  "
                       + XmlUtil.messageOrFallback(e, false);
            }
        } catch (IOException e) {
            e.printStackTrace();

            if (logger.isDebugEnabled()) {
                logger.debug("... transaction failed");
            }

            if (this.resultCode != -1) {
                this.resultCode = -10;
                this.errorMessage
                    = this.app
                          .appMessages
                          .getMessage("communication.error")
                      + "  "
                      + XmlUtil.messageOrFallback(e, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.resultCode = -10;
            this.errorMessage
                = this.app
                      .appMessages
                      .getMessage("general.error")
                  + XmlUtil.messageOrToString(e);
        } finally {
            // The stream is closed before the connection; errors while closing are ignored so they
            // cannot replace the result already set.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
