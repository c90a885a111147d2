/*
 * Downloads the user's auction listings from the server on a background thread, saves them and
 * refreshes a list screen. The constructor captures credentials, token, batch size and server URL.
 * run opens an HTTP connection, signs a request carrying batchSize, sends it, checks the status
 * header, then reads the body as XML, hands it to AuctionStore for parsing, reloads the stored
 * records and shows them. resultCode is shared with getProgress and with any canceller: -1 means
 * cancelled, -10 failed, 100 done.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class AuctionDownloader extends NetworkTask {

  private RenlerexApp renlerexApp;
  private final Logger logger;

  private HttpFormPost exchange;
  private String userId;
  private String password;
  private KeyValue token;
  private int batchSize;
  private String url;
  private String returnString;
  private int returnStatus;
  private ItemListScreen listMenu;

  private String itemXml;

  public AuctionDownloader(
      RenlerexApp renlerexApp,
      String userId, String password,
      KeyValue token,
      int batchSize,
      ItemListScreen listMenu) {

    this.renlerexApp = renlerexApp;
    this.logger = renlerexApp.createLogger("com.renlerex.ebay.j2me.DownloadAuctionsAction");

    this.userId = userId;
    this.password = password;
    this.token = token;
    this.batchSize = batchSize;
    this.url = renlerexApp.buildServerUrl("renlerex.action.download.auctions");
    this.listMenu = listMenu;

    // Zero means not started; getProgress reports 0 anyway while exchange is still null.
    resultCode = 0;
  }

  /**
   * Maps task state to a percentage for a progress display, reserving the last quarter for parsing
   * and showing the items.
   */
  public int getProgress() {
    if (exchange == null) {
      return 0;
    } else if (resultCode == 100) { // done
      return 100;
    } else if (resultCode < 0) { // error
      return 100;
    } else {
      // Multiplying before dividing keeps integer precision: exchange progress 60 gives 60 * 75 /
      // 100 = 45.
      return exchange.progress * 75 / 100;
    }
  }

  // runs in separate thread.
  public void run() {
    logger.warn("current thread: " + Thread.currentThread());
    logger.warn("userid: " + userId);
    logger.warn("password: ****");
    logger.warn("batchSize: " + batchSize);
    InputStream in = null;
    try {
      if (logger.isDebugEnabled()) logger.debug("opening connection to " + url + " ...");
      // Marks the task as running; the -1 checks below let a cancel that lands between steps stop
      // before the request is sent.
      resultCode = 1;
      connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
      exchange =
          RequestSigner.createAuthenticatedRequest(
              connection, token, userId, password);

      // -1: cancelled by the user
      if (resultCode == -1) return;

      if (logger.isDebugEnabled()) logger.debug("sending data ...");
      exchange.addParameter("batchSize", batchSize + "");

      if (resultCode == -1) return;

      exchange.send();
      resultCode = 8;

      if (logger.isDebugEnabled()) logger.debug("... receiving data");
      String returnStatusValue = connection.getHeaderField("Renlerex-return-status");
      try {
        // A missing or non-numeric header makes parseInt throw, so returnStatus becomes -1 and
        // takes the generic failure branch with the server's return string as the message.
        returnStatus = Integer.parseInt(returnStatusValue);
      } catch (NumberFormatException e) {
        returnStatus = -1;
      }
      returnString = connection.getHeaderField("Renlerex-return-string");

      // Only 2000 and 1098 get localized messages; every other status except 1000 shows
      // returnString as sent by the server.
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
        // Each byte read becomes one char, so the XML is handled as single-byte text.
        while ((c = in.read()) != -1)
          sb.append((char)c);
        exchange.finish();
        itemXml = sb.toString();

        if (logger.isDebugEnabled()) logger.debug("item string from server: " + itemXml);

        try {
          logger.debug("saving XML to listing/auction records ...");
          AuctionStore.parseAuctions(itemXml);

          Vector listItems = null;
          // The list is rebuilt from everything in the store, not only from the records parsed
          // from this response.
          listItems = AuctionStore.loadAll(true);

          logger.debug("reloading listItemsMenu ...");
          listMenu.showItems(listItems);

          errorMessage = "Listing information retrieved";
          resultCode = 100;

        } catch (RecordStoreFullException	e) {
          e.printStackTrace();
          if (logger.isDebugEnabled()) logger.debug("... transaction failed");
          // Only records the failure when the user has not cancelled, so a cancel is not reported
          // as an error.
          if (resultCode != -1) {
            resultCode = -10;
            errorMessage = renlerexApp.appMessages.getString("record.store.full.error");
          }

        } catch (RecordStoreException e) {
          e.printStackTrace();
          String msg = e.getMessage();
          if (msg == null) msg = e.toString();
          if (logger.isDebugEnabled()) logger.debug("... transaction failed");
          if (resultCode != -1) {
            resultCode = -10;
            errorMessage = renlerexApp.appMessages.getString("record.store.error") + msg;
          }

        } catch (Exception e) {
          e.printStackTrace();
          String msg = e.getMessage();
          if (msg == null) msg = e.toString();
          errorMessage = renlerexApp.appMessages.getString("general.error") + msg;
          resultCode = -10;
        }
      }

    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
      if (logger.isDebugEnabled()) logger.debug("... transaction failed");
      if (resultCode != -1) {
        resultCode = -10;
        // HTTPS URLs get a message that also mentions SSL, since the connection failure may come
        // from the secure handshake.
        if (url.startsWith("https:"))
          errorMessage = renlerexApp.appMessages.getString("server.or.ssl.connect.error");
        else
          errorMessage = renlerexApp.appMessages.getString("server.connect.error");
        errorMessage += "  " + XmlUtil.messageOrFallback(e, false);
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (logger.isDebugEnabled()) logger.debug("... transaction failed");
      if (resultCode != -1) {
        resultCode = -10;
        errorMessage = renlerexApp.appMessages.getString("communication.error") + "  " +
            XmlUtil.messageOrFallback(e, false);
      }

    } catch (Exception e) {
      e.printStackTrace();
      resultCode = -10;
      errorMessage = renlerexApp.appMessages.getString("general.error") + XmlUtil.messageOrToString(e);

    } finally {
      // Stream and connection are closed in separate try blocks so a failure closing one still
      // closes the other, and close errors never replace the result already set.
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
