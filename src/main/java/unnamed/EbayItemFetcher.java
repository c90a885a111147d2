/*
 * Fetches one item from the server and stores it as a listing. run opens an HTTP connection to the
 * URL built from renlerex.action.get.auction and builds a request through
 * RequestSigner.createAuthenticatedRequest with the token, user id, password and auction key. It
 * then adds the item id and sends the request. The server's verdict comes in the
 * Renlerex-return-status header, and only 1000 leads to reading the body, which goes to
 * AuctionStore.saveFromXml. resultCode moves from 1 to 8, then to 100 or -10.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class EbayItemFetcher extends NetworkTask {

  private RenlerexApp renlerexApp;
  private final Logger logger;

  private HttpFormPost exchange;
  private String userId;
  private String password;
  private KeyValue token;
  private String itemId;
  private String auctionKey;
  private String url;

  public EbayItemFetcher(
      RenlerexApp renlerexApp,
      String userId, String password,
      KeyValue token,
      String itemId,
      String auctionKey) {

    this.renlerexApp = renlerexApp;
    this.logger = renlerexApp.createLogger("com.renlerex.ebay.j2me.GetItemAction");

    this.userId = userId;
    this.password = password;
    this.token = token;
    this.itemId = itemId;
    this.auctionKey = auctionKey;
    this.url = renlerexApp.buildServerUrl("renlerex.action.get.auction");

    resultCode = 0;
  }

  public int getProgress() {
    if (exchange == null) {
      return 0;
    } else if (resultCode == 100) { // done
      return 100;
    } else if (resultCode < 0) { // error
      return 100;
    } else {
      // Sending progress is scaled down: exchange.progress 40 gives 40 * 75 / 100 = 30. Only a
      // result of 100 or an error shows 100.
      return exchange.progress * 75 / 100;
    }
  }

  // runs in separate thread.
  public void run() {
    logger.warn("current thread: " + Thread.currentThread());
    logger.warn("userid: " + userId);
    logger.warn("password: ****");
    logger.warn("itemid: " + itemId);
    InputStream in = null;
    try {
      if (logger.isDebugEnabled()) logger.debug("opening connection to " + url + " ...");
      // In the phase codes AnimatedImageCanvas uses, 1 is a sending phase, and the 8 set below is
      // a receiving one.
      resultCode = 1;
      connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
      exchange =
          RequestSigner.createAuthenticatedRequest(
              connection, token, userId, password, auctionKey);

      // -1: cancelled by the user
      if (resultCode == -1) return;

      if (logger.isDebugEnabled()) logger.debug("sending data ...");
      exchange.addParameter("itemid", itemId);

      // The cancel flag is checked again before send, so a cancel during setup returns before the
      // request goes out.
      if (resultCode == -1) return;

      exchange.send();
      resultCode = 8;

      if (logger.isDebugEnabled()) logger.debug("... receiving data");
      int returnStatus;
      try {
        // A missing or non-numeric header makes parseInt throw, so returnStatus becomes -1. The
        // reply is then handled as an error, with the Renlerex-return-string header as the
        // message, which can be null if that header is absent too.
        returnStatus = Integer.parseInt(connection.getHeaderField("Renlerex-return-status"));
      } catch (NumberFormatException e) {
        returnStatus = -1;
      }
      String returnString = connection.getHeaderField("Renlerex-return-string");

      if (returnStatus == 2000) {
        errorMessage = renlerexApp.appMessages.getString("version.mismatch.error");
        resultCode = -10;

      } else if (returnStatus == 1098) {
        errorMessage = renlerexApp.appMessages.getString("authentication.error");
        resultCode = -10;

      } else if (returnStatus != 1000) {
        resultCode = -10;
        errorMessage = returnString;

      } else {

        StringBuffer sb = new StringBuffer();
        in = ((InputConnection)connection).openInputStream();
        int c;
        // Each byte read becomes one char, until read returns -1 at the end of the stream.
        while ((c = in.read()) != -1)
          sb.append((char)c);
        exchange.finish();
        String itemXml = sb.toString();

        if (logger.isDebugEnabled()) logger.debug("item string from server: " + itemXml);

        logger.debug("saving XML to listing/auction record ...");
        AuctionStore.saveFromXml(itemXml);

        errorMessage = "Listing information retrieved";
        resultCode = 100;
      }

    } catch (Exception e) {
      // Any failure, including a failed cast of the opened connection, goes to the inherited fail
      // helper together with the URL.
      fail(renlerexApp, logger, url, e);

    } finally {
      // The stream and the connection are closed in separate try blocks, so a failure closing one
      // still lets the other close.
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
