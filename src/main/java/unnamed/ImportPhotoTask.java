/*
 * Runs as a background task that reads the photo chosen in a FileBrowser into memory, builds its
 * thumbnail, stores it through PhotoStore and then has the PhotoAlbumForm reload. run moves
 * resultCode through 1, 4, 8, 12 and 100 while progress goes 0, 30, 60, 90 and 100, and
 * getProgress reports from these two fields. A failure sets resultCode to -10 with a localized
 * errorMessage, and the finally block closes the file stream.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Imports the photo selected in the file browser into the photo store.
 */
public final class ImportPhotoTask extends NetworkTask {

    /**
     * Reference back to the midlet.
     */
    private RenlerexApp app;

    /**
     * Logger for this class.
     */
    private final Logger logger;
    
    /**
     * Progress
     */
    private int progress;
    
    /**
     * Supplies the selected path, the file size in bytes and an open input stream, and is reset
     * when the file is refused as too large.
     */
    private FileBrowser photoSource;
    
    /**
     * Reloaded after the record is saved so the new photo appears in the album.
     */
    private PhotoAlbumForm photoAlbum;

    /**
     * Constructor for the class.
     * @param app The context for this instance.
     * @param photoSource The file browser holding the selected photo.
     * @param photoAlbum The photo album to refresh after the import.
     */
    public ImportPhotoTask(RenlerexApp app, FileBrowser photoSource, PhotoAlbumForm photoAlbum) {
        this.app = app;
        this.logger = this.app.createLogger(
                "com.renlerex.ebay.j2me.ImportPhotoAction"); 

        // A result code of 0 marks a task that has not started, so getProgress returns the stored
        // progress, which is still 0.
        this.resultCode = 0;
        
        this.photoSource = photoSource;
        this.photoAlbum = photoAlbum;
    }
    
    /**
     * Returns the task's progress.
     * @return 0 if the task hasn't started; between 0 and 100 for
     * progress until the task has finished and then 100.  Also returns
     * 100 if the task failed.
     */
    public final int getProgress() {
        // Finished (100) and failed (negative) tasks both report full progress, so a poller that
        // watches only progress stops in either case; for example resultCode -10 yields 100.
        if ((this.resultCode == 100) || (this.resultCode < 0)) {
            return 100;
        }
        return this.progress;
    }

    /**
     * Loads the selected photo, creates its thumbnail and saves it.
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        try {
            this.resultCode = 1;
            this.progress = 0;

            logger.debug("loading selected file ...");
            // Free memory is measured once here, and both size checks below use this one figure.
            long availableMemory = MidletEnvironment.getFreeMemory();
            long photoSize = this.photoSource.fileSize;
            if (logger.isDebugEnabled()) {
                logger.debug("Current available/free memory: " 
                        + availableMemory);
                logger.debug("Photo size: " + photoSize);
            }
            // Free memory must be at least twice the file size: with 3,000,000 bytes free, a
            // 1,600,000-byte photo exceeds 1,500,000 and is refused. The RuntimeException reaches
            // the generic Exception handler, which sets resultCode to -10.
            if (photoSize > (availableMemory / 2)) {
                logger.debug("There must be 2x as much free memory as the "
                        + "photo size for the import to work.");
                this.photoSource.reset();
                throw new RuntimeException(
                        this.app.messages.getMessage("importPhoto.file.too.large"));
            }
            String photoPath = this.photoSource.selectedPath;
            InputStream photoStream = this.photoSource.inputStream;

            // load the photo
            int numRead = 0;
            byte[] buff = new byte[1024];
            
            // Presizing the buffer to the file size avoids regrowing it while reading. The long
            // size is cast to int.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int)photoSize);
            while((numRead = photoStream.read(buff)) != -1) {
                // Checked before each write, counting a full 1024-byte buffer even when fewer
                // bytes were read, against the memory figure taken at the start.
                if ( (baos.size() + buff.length) > availableMemory) {
                    throw new RuntimeException(
                            this.app.messages.getMessage("importPhoto.file.too.large"));
                }
                baos.write(buff, 0, numRead);
            }
            photoStream.close();
            byte[] bytes = baos.toByteArray();
            logger.debug("file loaded ...");
            this.progress = 30;
            this.resultCode = 4;

            // get the file suffix
            int lastDot = photoPath.lastIndexOf('.');
            // Defaults to png when the path has no dot. Otherwise it takes the text after the last
            // dot, so photo.jpg gives jpg and a.tar.gz gives gz.
            String extension = "png";
            if (lastDot != -1) {
                extension = photoPath.substring(lastDot+1);
            }

            // create the record
            PhotoRecord rec = new PhotoRecord();
            rec.extension = extension;
            rec.data = bytes;
            logger.debug("creating thumbnail ...");
            try {
                // decodeImage returns null for empty data and throws on bytes it cannot decode.
                // Only a thrown exception switches to the placeholder below, and the full-size
                // bytes stay in rec.data either way.
                rec.thumbnail = ImageLoader.decodeImage(bytes);
            } catch ( java.lang.Exception e ) {
                // fall back to the placeholder image
                try {
                    baos = new ByteArrayOutputStream();
                    // The placeholder is read from the midlet's own jar. If reading it fails with
                    // IOException, the record is saved without a thumbnail.
                    photoStream = this.app.getClass().getResourceAsStream(
                            "/placeholder.png");
                    numRead = 0;
                    buff = new byte[1024];
                    while ((numRead = photoStream.read(buff)) != -1) {
                        baos.write(buff, 0, numRead);
                    }
                    photoStream.close();
                    bytes = baos.toByteArray();
                    rec.thumbnail = ImageLoader.createThumbnail(
                        Image.createImage(bytes, 0, bytes.length));
                } catch ( IOException ioe ) {
                    // put in no photo
                }
            }
            this.progress = 60;
            this.resultCode = 8;

            logger.debug("saving record ...");
            // May throw the record store exceptions handled below, in which case progress stays at
            // 60.
            PhotoStore.addPhoto(rec);
            this.progress = 90;
            this.resultCode = 12;

            logger.debug("setting photos for photo album ...");
            // Runs only after the record is stored, so the reload includes it.
            this.photoAlbum.reloadPhotos();
            this.progress = 100;
            this.resultCode = 100;
        } catch (RecordStoreFullException rsfe) {
            // This handler must come before the RecordStoreException handler because the
            // full-store exception is its subclass, and Java rejects a subclass handler placed
            // after its superclass handler.
            rsfe.printStackTrace();
            if (this.logger.isDebugEnabled()) {
                this.logger.debug("... transaction failed");
            }
            // A result code already at -1 is left unchanged along with its error message, and any
            // other code becomes -10.
            if (resultCode != -1) {
                this.resultCode = -10;
                this.errorMessage = this.app.messages.getMessage("record.store.full.error");
            }
        } catch (RecordStoreException rose) {
            rose.printStackTrace();
            String msg = rose.getMessage();
            // Falls back to toString when the exception has no message, so the text appended to
            // the error message is not null.
            if (msg == null) {
                msg = rose.toString();
            }
            if (this.logger.isDebugEnabled()) {
                this.logger.debug("... transaction failed");
            }
            if (resultCode != -1) {
                this.resultCode = -10;
                this.errorMessage = this.app.messages.getMessage("record.store.error") 
                        + msg;
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            this.errorMessage = this.app.messages.getMessage("general.error")
                        + XmlUtil.messageOrToString(e);
            this.resultCode = -10;
        } catch (java.lang.Error err) {
            // Errors such as running out of memory while decoding land here, and the free memory
            // at the moment of failure is logged.
            this.logger.debug("Current available/free memory: " 
                    + MidletEnvironment.getFreeMemory());
            err.printStackTrace();
            this.errorMessage = this.app.messages.getMessage("general.error")
                        + XmlUtil.messageOrToString(err);
            this.resultCode = -10;
        } finally {
            // close the connection
            if (this.connection != null) {
                // connection is inherited from NetworkTask, and close failures are ignored so they
                // cannot replace the task's result.
                try {
                    this.connection.close();
                } catch(java.lang.Exception e) {
                    // ignore
                }
            }
            // and the photo file's stream
            if (this.photoSource.inputStream != null) {
                // On success the stream was already closed after reading. Closing it here covers
                // the paths that threw before that point, and any exception is ignored.
                try {
                    this.photoSource.inputStream.close();
                } catch(java.lang.Exception e) {
                    // ignore
                }
            }
        }
    }
}
