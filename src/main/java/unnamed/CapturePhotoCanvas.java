package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CapturePhotoCanvas extends Canvas {

	
	private final Logger logger;

	private String encoding;

	private boolean started;

	private Player player;

	private VideoControl videoControl;

	private String dimensions;

	/**
	 * Output of captureSnapshot: the image bytes, or an empty array when nothing was captured.
	 */
	public byte[] photoData;

	/**
	 * Set when camera setup or preview fails; paint then draws the no-camera image.
	 */
	private String errorMessage;

	/**
	 * The preview rectangle is all -1 in full-screen mode, or the centred source-sized area
	 * otherwise.
	 */
	private int previewX;

	private int previewY;

	private int previewWidth;

	private int previewHeight;

	/**
	 * Snapshot encoding strings reported by the platform; chooseEncoding picks from them.
	 */
	private String[] encodings;

	/**
	 * Size suffixes that captureWithEncoding tries in this order, largest first.
	 */
	private final static String[] dimensionSuffixes = { "&width=640&height=480",
			"&width=320&height=240" };

	/**
	 * Size suffix taken from a platform encoding entry; captureWithEncoding tries it after both
	 * fixed sizes fail.
	 */
	private String fallbackDimensions;

	private RenlerexApp app;

	private Image noCameraImage;

	private Command cancelCommand;

	private Command captureCommand;

	private boolean returnOnCancel;
	
	public boolean capturing;

	private DataSaveScreen captureScreen;

	public CapturePhotoCanvas(final RenlerexApp app) {
		this.app = app;
		this.logger = app
				.createLogger("com.renlerex.j2me.ebay.CapturePhotoCanvas");
		this.returnOnCancel = false;
		loadResources();
	}

	/**
	 * Does nothing without a player or when already running. It waits 50 ms after start before
	 * showing the video, and any failure only sets errorMessage.
	 */
	public synchronized final void startPreview() {
		if (player == null) {
			return;
		}
		if (this.started) {
			return;
		}
		try {
			player.start(); // Start player
			this.started = true;
			Thread.sleep(50);
			videoControl.setVisible(true);
		} catch (MediaException e) {
			errorMessage = "Camera unavailable!";
			e.getMessage();
		} catch (SecurityException se) {
			errorMessage = "Camera access denied!";
			se.getMessage();
		} catch (InterruptedException ie) {
			errorMessage = "Camera setup failed!";
			ie.getMessage();
		}
	}

	/**
	 * Hides the video before stopping the player; started is cleared even when stop throws, so a
	 * later startPreview will try again.
	 */
	synchronized public final void stopPreview() {
		if (this.player == null) {
			return;
		}
		if (!this.started) {
			return;
		}
		try {
			// Stop player and hide display
			videoControl.setVisible(false);
			player.stop();
		} catch (MediaException e) {
			errorMessage = "Camera unavailable!";
			e.getMessage();
		}
		this.started = false;
	}

	/**
	 * Only FIRE is handled: it calibrates and returns to settings when returnOnCancel is set,
	 * otherwise it starts a capture.
	 */
	public final void keyPressed(final int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.FIRE: // center key
			if (this.returnOnCancel) {
				goBack();
			} else {
				beginCapture();
			}
			break;
		default:
			break;
		}
	}

	private void goBack() {
		calibrate(ScreenTitles.settingsTitle);
	}

	/**
	 * Runs snapshot, save and navigation on a new thread instead of the caller's. The saved value
	 * is the encoding (default "encoding=png") with the dimensions appended, e.g. "jpeg" and
	 * "&width=640&height=480" give "jpeg&width=640&height=480", which setEncoding splits again at
	 * the '&'. The alert comes 100 ms after navigating, and on failure the user is still sent to
	 * the target.
	 */
	public final void calibrate(final String location) {
		if (logger.isDebugEnabled()) {
			logger.debug("next UI location in use: " + location);
		}
		Runnable r = new Runnable() {
			private final String target;

			{
				this.target = location;
			}

			public final void run() {
				capturing = false;
				try {
					captureSnapshot();
					stopPreview();
					String encoding = CapturePhotoCanvas.this.encoding;
					if ( null == encoding ) {
						encoding = "encoding=png";
					}
					if ( null != dimensions ) {
						encoding += dimensions;
					}
					app.appConfig.setProperty("renlerex.preferred.capture.encoding", encoding);
					app.persistSettings(false);
					app.navigateTo(target);
					Thread.sleep(100);
					app.showAlert("Camera calibrated", AlertType.INFO);
				} catch (Exception e) {
					app.reportError("Error capturing/saving photo.", e);
					logger.trace(e);
					capturing = false;
					app.navigateTo(target);
					stopPreview();
					app.showAlert("Unable to calibrate camera.", AlertType.INFO);
				}
			}

		};
		Thread captureThread = new Thread(r);
		logger.debug("starting capture photo thread ...");
		captureThread.start();
	}

	/**
	 * Wraps a PhotoCaptureTask for this canvas in a timed request screen whose next screen is
	 * captureScreen; currentLocation is set only after the screen is shown.
	 */
	public final void beginCapture() {
		try {
			final PhotoCaptureTask task = new PhotoCaptureTask(app, this);
			task.nextScreen = this.captureScreen;
			final PendingAction pendingAction = new PendingAction(app,
					ScreenTitles.selectPhotosTitle);
			final TimedRequestScreen screen = new TimedRequestScreen(app, app,
					app.display, task, "Capture Photo", false, app.photoForm,
					pendingAction, 500, 120000, true, this.captureScreen);
			screen.show();
			app.currentLocation = ScreenTitles.capturePhotoTitle;
		} catch (Throwable t) {
			t.printStackTrace();
			app.reportError("Error in executing cancelItem().", t);
		}
	}

	/**
	 * Splits at the first '&': "encoding=jpeg&width=320&height=240" gives encoding "encoding=jpeg"
	 * and dimensions "&width=320&height=240". Without '&' the dimensions are cleared, so the next
	 * capture counts as not calibrated. Null resets both and picks again from the platform list.
	 */
	public final void setEncoding(final String encoding_) {
		if ( null == encoding_ ) {
			this.encoding = null;
			this.dimensions = null;
			chooseEncoding();
			return;
		}
		if ( encoding_.indexOf("&") != -1 ) {
			this.dimensions = encoding_.substring(encoding_.indexOf("&"));
			this.encoding = encoding_.substring(0, encoding_.indexOf("&"));
		} else {
			this.encoding = encoding_;
			this.dimensions = null;
		}
	}
	
	/**
	 * Returns only the format name: "encoding=jpeg" becomes "jpeg" (text after the 9-character
	 * prefix, up to any '&'), a bare "jpeg" stays as is, and null or an empty result becomes
	 * "png".
	 */
	public final String getEncoding() {
		if ( null == encoding ) {
			return "png";
		}
		int param = encoding.indexOf("&");
		if ( param == -1 ) {
			param = encoding.length();
		}
		String result = null;
		if ( encoding.indexOf("encoding=") != -1 ) {
			result = encoding.substring(9, param);
		} else {
			result = encoding.substring(0, param);
		}
		if ( null == result || result.length() == 0 ) {
			return "png";
		}
		return result;
	}
	
	public final void resetCapturing() {
		capturing = false;
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Draw frame around display area
		if (previewX > 1) {
			if (this.started) {
				g.setColor(0x00ff00);
			} else {
				g.setColor(0xff0000);
			}
			g
					.fillRect(previewX - 1, previewY - 1, previewWidth + 2,
							previewHeight + 2); // a green/red frame
			// around display area
		} else {
			// Display error image
			if (errorMessage != null) {
				// Anchors the error image to the bottom-right corner.
				final int x = getWidth() - noCameraImage.getWidth();
				final int y = getHeight() - noCameraImage.getHeight();
				g.drawImage(noCameraImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Without a VideoControl (camera released or unsupported) the result is an empty array. With
	 * no encoding it takes the platform default snapshot, assumes png and reads the size from the
	 * decoded image. With both parts known it tries them together. When only an encoding is known,
	 * or the stored pair returns nothing, it probes through captureWithEncoding. Each failure is
	 * reported with the log of attempts, and the preview is always stopped at the end.
	 */
	public final void captureSnapshot() {
		if (videoControl == null) {
			photoData = new byte[0];
			return;
		}

		byte[] raw = null;

		StringBuffer log = new StringBuffer();
		boolean precalibrated = this.encoding != null && this.dimensions != null; 
		if ( !precalibrated ) {
			log.append("No precalibrated encoding or dimensions; will perform calibration ...\n");
		}
		try {
			if (this.encoding == null) {
				// no known encoding: take a default snapshot and read its dimensions
				raw = getSnapshot(null, log);
				this.dimensions = null;
				if ( raw != null ) {
					this.encoding = "encoding=png";
					final Image image = Image.createImage(raw, 0, raw.length);
					this.dimensions = "&width=" + image.getWidth() + "&height=" + image.getHeight();
				}
			} else if (this.encoding != null && this.dimensions != null) {
				raw = getSnapshot(this.encoding + this.dimensions, log);
			}
			if ( this.encoding != null && raw == null ) {
				raw = captureWithEncoding(this.encoding, log);
			}
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			log.append("Failed using ");
			if ( precalibrated ) {
				log.append("(precalibrated) ");
			}
			log.append("encoding: ");
			log.append(this.encoding);
			if ( null != this.dimensions ) {
				log.append(this.dimensions);
			}
			log.append("\n");
			app
					.reportError(
							"There was an error in setting up the camera (initDisplayMode not called--THIS IS A BUG).",
							ise, log.toString());
		} catch ( final SecurityException se ) {
			se.printStackTrace();
			log.append("Failed using ");
			if ( precalibrated ) {
				log.append("(precalibrated) ");
			}
			log.append("encoding: ");
			log.append(this.encoding);
			if ( null != this.dimensions ) {
				log.append(this.dimensions);
			}
			log.append("\n");
			app.reportError("MIDlet does not have access to javax.microedition.media.control.VideoControl.getSnapshot.", se, log.toString());
		} catch (final Throwable t) {
			t.printStackTrace();
			log.append("Failed using ");
			if ( precalibrated ) {
				log.append("(precalibrated) ");
			}
			log.append("encoding: ");
			log.append(this.encoding);
			if ( null != this.dimensions ) {
				log.append(this.dimensions);
			}
			log.append("\n");
			app.reportError("Error occurred while trying to capture photo.", t, log.toString());
		}

		// Null becomes an empty array so readers of photoData can check its length.
		if (raw == null || raw.length == 0) {
			raw = new byte[0];
		}
		this.photoData = raw;

		stopPreview();
	}

	/**
	 * Adds the "encoding=" prefix when missing (null or empty means png). It tries 640x480, then
	 * 320x240, then the platform fallbackDimensions; only without a fallback does it try the bare
	 * encoding and read the size from the image. E.g. with "jpeg", if 640x480 fails and 320x240
	 * works, encoding becomes "encoding=jpeg" and dimensions "&width=320&height=240".
	 */
	private byte[] captureWithEncoding(String encoding, final StringBuffer log) {
		byte[] raw = null;
		if ( null == encoding || encoding.length() == 0 ) {
			encoding = "encoding=png";
		} else if ( encoding.indexOf("encoding=") == -1 ) {
			encoding = "encoding=" + encoding;
		}
		for (int i = 0; i < dimensionSuffixes.length; i++) {
			final String dim = dimensionSuffixes[i];
			log.append("Trying " + encoding + dim + " encoding ...\n");
			if ((raw = getSnapshot(encoding + dim, log)) != null) {
				this.encoding = encoding;
				this.dimensions = dim;
				break;
			}
		}
		if (raw == null && fallbackDimensions != null
				&& fallbackDimensions.length() > 0) {
			log.append("Trying " + encoding + fallbackDimensions
					+ " encoding ...\n");
			if ((raw = getSnapshot(encoding + fallbackDimensions,
					log)) != null) {
				this.encoding = encoding;
				this.dimensions = fallbackDimensions;
			}
		} else if (raw == null) {
			log.append("Trying " + encoding + " (no dimensions) encoding ...");
			// try no dimensions at all
			if ( (raw = getSnapshot(encoding, log)) != null) {
				this.encoding = encoding;
				final Image image = Image.createImage(raw, 0, raw.length);
				this.dimensions = "&width=" + image.getWidth() + "&height=" + image.getHeight();
				log.append("extracted dimensions: " + this.dimensions + "\n");
			}
		}
		// Even when every attempt failed, empty dimensions are set to 160x120, so the next capture
		// counts as calibrated.
		if ( this.dimensions == null || this.dimensions.length() == 0 ) {
			// use some fallback
			this.dimensions = "&width=160&height=120";
			log.append("had to use fallback dimensions: " + this.dimensions + "\n");
		}
		return raw;
	}

	/**
	 * Returns null on any exception and logs the string that failed; a null encoding asks
	 * VideoControl for its default format.
	 */
	private byte[] getSnapshot(final String encoding, final StringBuffer log) {
		byte[] raw = null;
		try {
			raw = videoControl.getSnapshot(encoding);
			log.append("snapshot retrieved for encoding " + encoding + " ...\n");
		} catch (Exception e) {
			log.append("Tried using encoding string: ");
			log.append(encoding);
			log.append("\n");
			log.append("Error using \"");
			log.append(encoding);
			log.append("\": ");
			log.append(e.toString());
			log.append("\n");
		}
		return raw;
	}

	private void loadResources() {
		this.started = false;

		// If reading the resource fails, noCameraImage stays null.
		try {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			InputStream imageInput = this.app.getClass().getResourceAsStream(
					"/no-camera.png");
			final byte[] data = new byte[1024];
			int len = 0;
			while ((len = imageInput.read(data)) != -1) {
				os.write(data, 0, len);
			}
			imageInput.close();
			final byte[] imageData = os.toByteArray();
			noCameraImage = Image.createImage(imageData, 0, imageData.length);
		} catch (final IOException e) {
		}

		this.encodings = MidletEnvironment.getVideoSnapshotEncodings();
		this.encoding = null;
		// The format is picked before initCamera, and the commands are added after it, whatever
		// the camera outcome.
		chooseEncoding();

		initCamera();

		cancelCommand = new Command(app.appMessages.getMessage("cancel.label"),
				Command.ITEM, 1);

		captureCommand = new Command(app.appMessages.getMessage("capture.label"),
				Command.OK, 10);
		setTitle(app.appMessages.getMessage("takePhoto.title.label"));

		addCommand(cancelCommand);
		if (captureCommand != null) {
			addCommand(captureCommand);
		}
		this.captureScreen = new DataSaveScreen(app, app.appMessages.getMessage("takePhoto.title.label"));

	}

	/**
	 * Keeps the first jpeg entry and the first png entry and prefers jpeg. An entry with '&' is
	 * split: "encoding=jpeg&width=640&height=480" gives encoding "jpeg" and fallbackDimensions
	 * "&width=640&height=480". An entry without '&' is kept whole, e.g. "encoding=png". A null
	 * list leaves every field unchanged.
	 */
	private void chooseEncoding() {
		if (encodings != null) {
			String jpegEncoding = null;
			String pngEncoding = null;
			fallbackDimensions = null;
			for (int i = 0; i < encodings.length; i++) {
				if (jpegEncoding == null
						&& encodings[i].startsWith("encoding=jpeg")) {
					jpegEncoding = encodings[i];
					if ( jpegEncoding.indexOf("&") != -1 ) {
						this.fallbackDimensions = jpegEncoding.substring(jpegEncoding.indexOf("&"));
						jpegEncoding = jpegEncoding.substring(0, jpegEncoding.indexOf("&"));
						jpegEncoding = jpegEncoding.substring(9);
					}
				} else if (pngEncoding == null
						&& encodings[i].startsWith("encoding=png")) {
					pngEncoding = encodings[i];
					if ( pngEncoding.indexOf("&") != -1 ) {
						this.fallbackDimensions = pngEncoding.substring(pngEncoding.indexOf("&"));
						pngEncoding = pngEncoding.substring(0, pngEncoding.indexOf("&"));
						pngEncoding = pngEncoding.substring(9);
					}
				}
			}
			if (jpegEncoding != null) {
				this.encoding = jpegEncoding;
			} else if (pngEncoding != null) {
				this.encoding = pngEncoding;
			} else {
				this.encoding = null;
			}
		}
	}

	private void initCamera() {
		// Each failure path releases the player, so startPreview, stopPreview and captureSnapshot
		// return early.
		if (!MidletEnvironment.supportsVideoCapture()) {
			errorMessage = "Camera not supported.";
			releaseCamera(); // Free player and release resources
			return;
		}

		try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			if (videoControl == null) {
				errorMessage = "Camera unavailable!";
				releaseCamera(); // Free player and release resources
				return;
			}
			// The display mode has to be set on this canvas before any sizing calls.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

			int canvasWidth = getWidth();
			int canvasHeight = getHeight();
			videoControl.getDisplayWidth();
			videoControl.getDisplayHeight();
			final int sourceWidth = videoControl.getSourceWidth();
			final int sourceHeight = videoControl.getSourceHeight();
			try {
				videoControl.setDisplayFullScreen(true);
				previewX = -1; // Indicates full screen preview
				previewY = -1;
				previewWidth = -1;
				previewHeight = -1;
			} catch (MediaException me) {
				// Failed to enter full screen mode
				videoControl.setDisplaySize(sourceWidth, sourceHeight);
				// Centres the source-sized video, e.g. a 240x320 canvas and 160x120 source give x
				// = 40, y = 100.
				int x = (canvasWidth - sourceWidth) / 2;
				int y = (canvasHeight - sourceHeight) / 2;
				videoControl.setDisplayLocation(x, y);
				previewX = x;
				previewY = y;
				previewWidth = sourceWidth;
				previewHeight = sourceHeight;
			}
		} catch (IOException ioe) {
			app.reportError(ioe);
			errorMessage = "Camera unavailable!";
			releaseCamera(); // Free player and release resources
			// Marks video capture as unsupported in MidletEnvironment, so a later initCamera stops
			// at the support check.
			MidletEnvironment.setSupportsVideoCapture(false);
			return;
		} catch (MediaException me) {
			app.reportError(me);
			errorMessage = "Camera unavailable!";
			releaseCamera(); // Free player and release resources
			MidletEnvironment.setSupportsVideoCapture(false);
			return;
		} catch (SecurityException se) {
			app.reportError(se);
			errorMessage = "Camera access denied!";
			releaseCamera();
			MidletEnvironment.setSupportsVideoCapture(false);
		}
	}

	/**
	 * Nulls both references so later calls see no camera.
	 */
	private void releaseCamera() {
		if (player != null) {
			player.close();
			player = null;
		}
		videoControl = null;
	}

}
