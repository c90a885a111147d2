/*
 * Runs one camera capture as a task. It takes a snapshot, stops the preview and shows nextScreen,
 * then decodes the bytes into a thumbnail and saves data, encoding and thumbnail as a PhotoRecord.
 * progress steps through fixed stages; resultCode ends at 100 on success or -10 on failure, with
 * errorMessage giving the reason. nextScreen is shown right after the preview stops, so it should
 * be set before run.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class PhotoCaptureTask extends NetworkTask {

    private RenlerexApp app;

    private final Logger log;

    private CapturePhotoCanvas capture;

    public Displayable nextScreen;

    private int progress;

    public PhotoCaptureTask(RenlerexApp app,
            CapturePhotoCanvas capture) {
        this.app = app;
        
        this.log = this.app.createLogger("com.renlerex.ebay.j2me.CapturePhotoAction");
        resultCode = 0;
        this.capture = capture;
    }
    
    public final int getProgress() {
        // Any finished state reports 100, so a failure at stage 40 still reads as complete; only
        // resultCode tells success from failure.
        if (resultCode == 100 || resultCode < 0) {
            return 100;
        }
        return progress;
    }
    
    public final void run() {
        try {
            resultCode = 0;
            progress = 1;
            
            Display display = Display.getDisplay(app);

            resultCode = 1;
            capture.captureSnapshot();
            progress = 25;
            capture.stopPreview();
            progress = 40;
            display.setCurrent(nextScreen);
            
            byte[] data = capture.photoData;
            if (data != null && data.length > 0) {
                progress = 50;
                Image thumbnail = null;
                
                // Convert the raw data into a thumbnail image.
                try {
                    // A decode failure is not fatal: the photo is still saved, with a generic
                    // camera icon as its thumbnail.
                    thumbnail = ImageLoader.decodeImage(data);
                } catch (IllegalArgumentException e) {
                    // Use a generic icon if the data can't be decoded.
                    thumbnail = ImageCache.getImage(app.getClass(), "/camera-unknown.png");
                }
                progress = 75;
                
                String extension = capture.getEncoding();
    
                PhotoRecord photo = new PhotoRecord();
                photo.data = data;
                photo.extension = extension;
                photo.thumbnail = thumbnail;
                
                PhotoStore.save(photo);
                
                progress = 100;
                capture.capturing = true;
                resultCode = 100;
            } else {
                // An empty or missing capture ends as a failure without touching the record store.
                errorMessage = "No photo!";
                resultCode = -10;
                capture.capturing = false;
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            
            if (log.isDebugEnabled()) {
                log.debug("... transaction failed");
            }

            // A resultCode of -1 that is already set is kept; any other value becomes -10 with a
            // localized message.
            if (resultCode != -1) {
                resultCode = -10;
                errorMessage = app.appMessages.getString(
                        "record.store.full.error");
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();

            // getMessage may be null, so toString is used instead to keep the appended details
            // non-null.
            String details = e.getMessage();
            if (details == null) {
                details = e.toString();
            }
            
            if (log.isDebugEnabled()) {
                log.debug("... transaction failed");
            }

            if (resultCode != -1) {
                resultCode = -10;
                errorMessage = app.appMessages.getString(
                        "record.store.error") + details;
            }
            
            capture.capturing = false;
        } catch (Exception e) {
            e.printStackTrace();

            String details = e.getMessage();
            if (details == null) {
                details = e.toString();
            }
            
            errorMessage = app.appMessages.getString(
                    "general.error") + details;
            resultCode = -10;
            capture.capturing = false;
        } finally {
            // Closes the inherited connection field if it is set; close errors are swallowed so
            // they cannot replace the result already recorded.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignore) {
                    // ignore
                }
            }
        }
    }

}
