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

public final class EbayItemFetcher extends NetworkTask {

  private RenlerexApp renlerexApp;
  private final Logger logger;

  private HttpDownloader exchange;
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
      return exchange.progress * 75 / 100;
    }
  }

  // runs in separate thread.
  public void run() {
    logger.warn("current thread: " + Thread.currentThread());
    logger.warn("userid: " + userId);
    logger.warn("password: ****");
    logger.warn("itemid: " + itemId);
    try {
      if (logger.isDebugEnabled()) logger.debug("opening connection to " + url + " ...");
      resultCode = 1;
      connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
      exchange =
          RequestSigner.createAuthenticatedRequest(
              connection, token, userId, password, auctionKey);

      // -1: cancelled by the user
      if (resultCode == -1) return;

      if (logger.isDebugEnabled()) logger.debug("sending data ...");
      exchange.addParameter("itemid", itemId);

      if (resultCode == -1) return;

      exchange.send();
      resultCode = 8;

      if (logger.isDebugEnabled()) logger.debug("... receiving data");
      int returnStatus;
      try {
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
        InputStream in = ((InputConnection)connection).openInputStream();
        int c;
        while ((c = in.read()) != -1)
          sb.append((char)c);
        exchange.finish();
        String itemXml = sb.toString();

        if (logger.isDebugEnabled()) logger.debug("item string from server: " + itemXml);

        try {
          logger.debug("saving XML to listing/auction record ...");
          AuctionStore.saveFromXml(itemXml);

          errorMessage = "Listing information retrieved";
          resultCode = 100;

        } catch (RecordStoreFullException e) {
          e.printStackTrace();
          if (logger.isDebugEnabled()) logger.debug("... transaction failed");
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
      try {
        if (connection != null) connection.close();
      } catch (Exception e) {
        // ignore this one
      }
    }
  }

}
