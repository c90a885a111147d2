/*
 * Checks the first camera capture from the album. It must pass through calibration, which stores a
 * JPEG capture setting, and later captures go straight to the camera. Each snapshot must stop the
 * preview, land in the album and be stored with JPEG data and a 64-pixel-wide thumbnail.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.CalibrateCameraForm;
import unnamed.CapturePhotoCanvas;
import unnamed.PhotoAlbumForm;
import unnamed.PhotoRecord;
import unnamed.PhotoStore;
import unnamed.SettingsStore;

public class CapturePhotoTest extends PhoneTest {
    @Test
    public void theFirstCaptureCalibratesAndSnapshotsAreStoredAndShown() throws Exception {
        menu(0);
        PhotoAlbumForm album = shown(PhotoAlbumForm.class);
        press("Capture");
        shown(CalibrateCameraForm.class);
        press("Calibrate");
        assertEquals("Camera calibrated", dismissAlert());
        assertEquals("encoding=jpeg&width=640&height=480", SettingsStore.loadConfig().captureEncoding);
        for (int n = 1; n <= 2; n++) {
            if (n > 1) press("Capture");   // calibrated: straight to the camera
            CapturePhotoCanvas canvas = shown(CapturePhotoCanvas.class);
            press("Capture");
            int count = n;
            // The lambda needs the effectively final copy count, since n changes.
            waitUntil(() -> current() == album && album.size() == count);
            settle();
            // The canvas's private player field is read by reflection; PREFETCHED means the
            // preview was stopped, not closed.
            Field player = CapturePhotoCanvas.class.getDeclaredField("player");
            player.setAccessible(true);
            assertEquals(Player.PREFETCHED, ((Player) player.get(canvas)).getState());   // the preview is stopped
        }

        RecordStore rs = PhotoStore.openStore();
        // Two photos give six records, three per photo.
        assertEquals(6, rs.getNumRecords());
        for (int p = 1; p <= 2; p++) {
            PhotoRecord photo = new PhotoRecord();
            PhotoStore.loadRecord(rs, p, photo, true);
            assertEquals("jpeg", photo.extension);
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored data is a real JPEG.
            assertTrue(photo.data.length > 0 && photo.data[0] == (byte) 0xFF && photo.data[1] == (byte) 0xD8);
            assertEquals(64, photo.thumbnail.getWidth());
        }
    }
}
