/*
 * Uploads one saved listing to the server in a background thread and records the outcome. run
 * reloads the record with its photos, opens an HTTP connection, signs the request with the token
 * and login, adds the listing fields and up to six photos as form parameters, and sends it. The
 * server's reply headers choose the outcome. On acceptance the body is read for the item id and
 * submit time, and the record is saved as accepted; otherwise errorMessage is set and resultCode
 * goes negative. getProgress reads exchange and resultCode while run is still changing them.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class SubmitItemTask extends NetworkTask {

  private RenlerexApp renlerexApp;
  private final Logger logger;

  /**
   * Created in run, and null until the connection has opened, which keeps getProgress at 0 until
   * then.
   */
  private HttpFormPost exchange;
  private String userId;
  private String password;
  private KeyValue token;
  private AuctionRecord record;
  private String url;

  // storeName: the RMS store name ("auctions"), not used
  public SubmitItemTask(
      RenlerexApp renlerexApp,
      String userId, String password,
      KeyValue token,
      AuctionRecord record,
      String storeName) {

    this.renlerexApp = renlerexApp;
    this.logger = renlerexApp.createLogger("com.renlerex.ebay.j2me.SubmitItemAction");

    this.userId = userId;
    this.password = password;
    this.token = token;
    this.record = record;
    // The submit address is resolved once here from a configuration key, so run and fail both use
    // the same url.
    this.url = renlerexApp.buildServerUrl("renlerex.action.submit.auction");

    resultCode = 0;
  }

  /**
   * Scales the upload progress into 0..90, so 100 is reported only once resultCode is 100 or any
   * negative value. For example, exchange.progress 50 gives 50 * 90 / 100 = 45.
   */
  public int getProgress() {
    if (exchange == null) {
      return 0;
    } else if (resultCode == 100) { // done
      return 100;
    } else if (resultCode < 0) { // error
      return 100;
    } else {
      return exchange.progress * 90 / 100;
    }
  }

  // runs in separate thread.
  public void run() {
    logger.warn("current thread: " + Thread.currentThread());
    logger.warn("userid: " + userId);
    logger.warn("password: ****");
    InputStream in = null;
    // The record is reloaded first so the parameters below and the later updates all work on the
    // stored copy with its photo data.
    try {
      // reload the listing with its photo data (no thumbnails)
      record = AuctionStore.loadItem(record.recordId, true, false);

      if (logger.isDebugEnabled()) logger.debug("opening connection to " + url + " ...");
      // Any non-negative code other than 100 makes getProgress follow the exchange's progress once
      // the exchange exists.
      resultCode = 1;
      connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
      exchange =
          RequestSigner.createAuthenticatedRequest(
              connection, token, userId, password);

      // -1: cancelled by the user
      if (resultCode == -1) return;

      if (logger.isDebugEnabled()) logger.debug("sending data ...");
      // A missing uuid is sent as "{}" rather than null.
      exchange.addParameter("uuid", record.uuid == null ? "{}" : record.uuid);
      exchange.addParameter("profile", record.profileName);
      exchange.addParameter("listingType", record.listingType.code);
      exchange.addParameter("title", record.title);
      exchange.addParameter("subtitle", record.subtitle);
      exchange.addParameter("description", record.description);
      exchange.addParameter("startPrice", record.startPrice);
      exchange.addParameter("reservePrice", record.reservePrice);
      exchange.addParameter("buyItNowPrice", record.buyItNowPrice);
      exchange.addParameter("shippingCost", record.shippingCost);
      exchange.addParameter("quantity", record.quantity + "");
      exchange.addParameter("duration", record.duration + "");
      exchange.addParameter("primaryCategory",
          record.primaryCategory == null ? "" : record.primaryCategory.id);
      exchange.addParameter("secondaryCategory",
          record.secondaryCategory == null ? "" : record.secondaryCategory.id);
      // Photos are sent in slot order, and only slots with non-empty data are sent. Each keeps its
      // slot number, so photo1 and photo3 can go without photo2.
      PhotoRecord[] photos = {
          record.photo1, record.photo2, record.photo3, record.photo4, record.photo5, record.photo6};
      for (int i = 0; i < photos.length; i++) {
        if (photos[i] != null && photos[i].data != null && photos[i].data.length > 0) {
          exchange.addParameter("photo" + (i + 1), ByteCodec.encode(photos[i].data));
          exchange.addParameter("photo" + (i + 1) + "Type", photos[i].extension);
        }
      }

      // This second check, after the parameters are built, lets a cancel stop the task before
      // anything is sent; the finally block still closes the connection.
      if (resultCode == -1) return;

      exchange.send();
      resultCode = 8;

      if (logger.isDebugEnabled()) logger.debug("... receiving data");
      int returnStatus;
      // A missing or non-numeric status header makes parseInt throw NumberFormatException. That
      // gives -1, which falls into the generic error branch with the return string as the message.
      try {
        returnStatus = Integer.parseInt(connection.getHeaderField("Renlerex-return-status"));
      } catch (NumberFormatException e) {
        returnStatus = -1;
      }
      String returnString = connection.getHeaderField("Renlerex-return-string");

      // Every status other than 1000 ends with resultCode -10; only 1003 also changes the stored
      // record, marking it rejected.
      if (returnStatus == 2000) {
        errorMessage = renlerexApp.appMessages.getString("version.mismatch.error");
        resultCode = -10;

      } else if (returnStatus == 1098) {
        errorMessage = renlerexApp.appMessages.getString("authentication.error");
        resultCode = -10;

      } else if (returnStatus == 1003) { // rejected
        record.status = ListingStatus.SUBMITTED_REJECTED;
        AuctionStore.update(record, false);
        resultCode = -10;
        errorMessage = returnString;

      } else if (returnStatus != 1000) {
        resultCode = -10;
        errorMessage = returnString;

      } else {

        // Only the accepted case reads the body, one byte per character, before exchange.finish.
        StringBuffer sb = new StringBuffer();
        in = ((InputConnection)connection).openInputStream();
        int c;
        while ((c = in.read()) != -1)
          sb.append((char)c);
        exchange.finish();
        String itemXml = sb.toString();

        if (logger.isDebugEnabled()) logger.debug("item string from server: " + itemXml);

        // Both tags are searched over the whole body. A missing or empty Submitted falls back to
        // the current time, while a non-numeric one makes parseLong throw into fail before the
        // record is saved.
        String id = XmlUtil.extractTagContent(itemXml, "ebayItemId", 0, itemXml.length());
        String submitted = XmlUtil.extractTagContent(itemXml, "Submitted", 0, itemXml.length());
        record.itemId = id;
        if (submitted != null && submitted.length() > 0)
          record.submittedDate = new Date(Long.parseLong(submitted));
        else
          record.submittedDate = new Date();
        record.status = ListingStatus.SUBMITTED_ACCEPTED;

        logger.debug("saving listing/auction record ...");
        AuctionStore.update(record, false);

        // A non-empty return string from the server takes priority over the built message.
        if (returnString != null && returnString.length() > 0)
          errorMessage = returnString;
        else
          errorMessage = "Item submitted.  eBay item id: " + id;
        resultCode = 100;
      }

    } catch (Exception e) {
      // Any exception, such as a failed open or a parse error, is passed to fail with the app,
      // logger and url.
      fail(renlerexApp, logger, url, e);

    } finally {
      // Each close swallows its own error, so a failed stream close still lets the connection
      // close.
      try {
        if (in != null) in.close();
      } catch (IOException e) {
        // ignore this one
      }
      try {
        if (connection != null) connection.close();
      } catch (Exception e) {
        // ignore this one
      }
    }
  }

}
