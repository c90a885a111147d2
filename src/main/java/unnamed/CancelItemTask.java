/*
 * Sends a cancel request for one stored auction item and records the outcome. The constructor
 * builds the server URL. run loads the item record, opens a read-write HTTP connection, sends a
 * signed form post with the item id, then reads a numeric status and a message from response
 * headers. The inherited resultCode goes from 0 to 1 after the item loads and to 8 once the post
 * is sent. It ends at 100 on success or -10 on failure, with errorMessage holding the text to
 * show. getProgress turns these fields into a percentage, and only a successful run marks the
 * local record cancelled.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class CancelItemTask extends NetworkTask {
	private RenlerexApp app;

	private final Logger logger;

	private HttpFormPost request;

	private String username;

	private String password;

	private KeyValue token;

	private String url;

	private int returnStatus;

	private String returnString;

	private String itemId;

	public CancelItemTask(final RenlerexApp app, final String username,
			final String password, final KeyValue token, final String itemId) {
		this.app = app;
		logger = this.app
				.createLogger("com.renlerex.ebay.j2me.CancelItemAction");
		this.username = username;
		this.password = password;
		this.token = token;
		url = app.buildServerUrl("renlerex.action.cancel.auction");

		this.itemId = itemId;

		// 0 means not started; getProgress also reports 0 until run has created the request.
		resultCode = 0;
	}

	/**
	 * Maps the task state to 0..100: 0 before the request exists, 100 once it ends (success 100 or
	 * any negative code), otherwise the post's own progress scaled to 95, e.g. 50 gives 50*95/100
	 * = 47, keeping the last 5% for reading and handling the reply.
	 */
	public final int getProgress() {
		if (request == null) {
			return 0;
		} else if (resultCode == 100
				|| resultCode < 0 /* error code */) {
			return 100;
		} else {
			return (request.progress * 95) / 100;
		}
	}

	public final void run() {
		StringBuffer sb = null;
		InputStream is = null;
		try {
			this.resultCode = 0;
			// The record supplies the id passed to the signer and is updated in place on success.
			final AuctionRecord item = AuctionStore.loadById(this.itemId);

			logger.debug("userid=" + username);
			logger.debug("password=********");
			resultCode = 1;
			connection = ((HttpConnection) Connector.open(url, Connector.READ_WRITE));
            // The signer needs the open connection, so Connector.open must come first; the item id
            // is then added as a separate "itemid" parameter.
            request = RequestSigner.createAuthenticatedRequest(connection, token, username, password, item.itemId);
            request.addParameter("itemid", itemId);
            request.send();
            resultCode = 8;
			sb = new StringBuffer();
            if ( request.responseCode == HttpConnection.HTTP_OK ) {
				is = ((InputConnection) connection).openInputStream();
				final byte[] data = new byte[1024];
				int len = 0;
				while ((len = is.read(data)) != -1) {
					sb.append(new String(data, 0, len));
				}
			}
			// The headers are read whatever the HTTP response code was.
			final String statusString = connection
					.getHeaderField("Renlerex-return-status");
			// A missing header is null, and Integer.parseInt(null) throws NumberFormatException
			// like any non-numeric text; returnStatus then keeps its prior value (0 on a fresh
			// task), which leads to the error branch.
			try {
				returnStatus = Integer.parseInt(statusString);
			} catch (final NumberFormatException nfe) {
			}
			returnString = connection
					.getHeaderField("Renlerex-return-string");
            request.finish();
			logger
					.debug("Renlerex-return-status returned from jsp = "
							+ statusString);
			logger
					.debug("Renlerex-return-string returned from jsp = "
							+ returnString);
			// Status mapping: below 1000 is a server error with the server's own text, 1098 and
			// 2000 get localized texts, and any other value above 1001 is an error. Only 1000 and
			// 1001 reach success. 1098 and 2000 must be tested before the "> 1001" branch, which
			// would otherwise catch them.
			if (this.returnStatus < 1000) {
				errorMessage = returnString;
				resultCode = -10;
			} else if (this.returnStatus == 1098) { // authentication failure
				this.errorMessage = app.appMessages.getMessage("authentication.error");
				resultCode = -10;
			} else if (this.returnStatus == 2000) { // version mismatch
				this.errorMessage = app.appMessages.getMessage("version.mismatch.error");
				resultCode = -10;
			} else if (this.returnStatus > 1001) {
				errorMessage = returnString;
				resultCode = -10;
			} else {
				final StringBuffer msg = new StringBuffer();
				if ( this.returnStatus == 1001 ) {
					msg.append(app.appMessages.getMessage("cancel.item.partial.success"));
				} else {
					msg.append(app.appMessages.getMessage("cancel.item.success"));
				}
				// Only the success path changes local storage.
				item.status = ListingStatus.CANCELLED;
				AuctionStore.update(item, false);
				errorMessage = msg.toString();
				resultCode = 100;
			}
		} catch (final ConnectionNotFoundException e) {
			e.printStackTrace();
			if (logger.isDebugEnabled()) {
				logger
						.debug("... transaction failed");
			}
			if (resultCode != -1) {
				resultCode = -10;
				if (url.startsWith("https:")) {
					errorMessage = app.appMessages
							.getMessage("server.or.ssl.connect.error");
				} else {
					errorMessage = app.appMessages.getMessage("server.connect.error");
				}
				errorMessage += "  "
						+ XmlUtil.messageOrFallback(e, false);
			}
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			if (logger.isDebugEnabled()) {
				logger
						.debug("... transaction failed");
			}
			if (resultCode != -1) {
				resultCode = -10;
				errorMessage = app.appMessages.getMessage("communication.error") + "  "
						+ XmlUtil.messageOrFallback(ioe, false);

			}
		} catch (final Exception e) { // SecurityException is possible
			e.printStackTrace();
			String shortError = e.getMessage();
			if (shortError == null) {
				shortError = e.toString();
			}
			errorMessage = app.appMessages.getMessage("general.error") + shortError;
			resultCode = -10;
		} finally {
			if ( is != null ) {
				try {
					is.close();
				} catch ( final IOException e ) {}
			}
			if ( connection != null ) {
				try {
					connection.close();
				} catch ( final Exception e ) {}
			}
		}
	}
}
