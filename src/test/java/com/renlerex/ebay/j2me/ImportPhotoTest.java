package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.FileBrowser;
import unnamed.PhotoAlbumForm;
import unnamed.PhotoRecord;
import unnamed.PhotoStore;

/**
 * Imports two images into the album through the JSR-75 file browser and checks that an oversized
 * file is refused with an alert. A prepared file system root named c holds a PNG, a JPEG made from
 * the same picture, and a large empty file. Each import must store the file's exact bytes, its
 * extension and a 64-pixel-wide thumbnail, in three records per photo.
 */
public class ImportPhotoTest extends PhoneTest {
    private static File c;

    /** MicroEmulator's JSR-75 root is ${user.home}/.microemulator/filesystem, its roots the folders in it. */
    @BeforeClass
    public static void fillFileSystem() throws Exception {
        File home = new File("target/phone-home").getAbsoluteFile();
        // user.home is redirected so the emulator's file system sits under the build folder, not
        // the real home.
        System.setProperty("user.home", home.getPath());
        c = new File(home, ".microemulator/filesystem/c");
        c.mkdirs();
        Files.copy(new File("stubs/camera.png").toPath(), new File(c, "a.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The JPEG is re-encoded from the PNG, so its bytes differ from a.png.
        ImageIO.write(ImageIO.read(new File("stubs/camera.png")), "jpg", new File(c, "b.jpg"));
        try (RandomAccessFile big = new RandomAccessFile(new File(c, "big.png"), "rw")) {
            // 512001 bytes of zeroes; only the size matters, since the file is refused before
            // being read.
            big.setLength(512001);
        }
    }

    @Test
    public void pickedImagesAreReadThumbnailedAndStoredAndABigOneIsRefused() throws Exception {
        menu(0);
        PhotoAlbumForm album = shown(PhotoAlbumForm.class);
        pressAndWait("Import");
        open("c/");
        open("big.png");
        assertEquals("The selected file is too large.", dismissAlert());
        open("a.png");
        waitForTask();
        waitUntil(() -> current() == album && album.size() == 1);
        // The browser reopens in the folder it was last in, so c/ need not be opened again.
        pressAndWait("Import");   // the browser, still in c/, lists it again
        open("b.jpg");
        waitForTask();
        waitUntil(() -> current() == album && album.size() == 2);

        RecordStore rs = PhotoStore.openStore();
        assertEquals(6, rs.getNumRecords());
        String[] names = {"a.png", "b.jpg"};
        for (int p = 1; p <= 2; p++) {
            PhotoRecord photo = new PhotoRecord();
            PhotoStore.loadRecord(rs, p, photo, true);
            // substring(2) strips the "a." or "b." prefix, leaving "png" or "jpg".
            assertEquals(names[p - 1].substring(2), photo.extension);
            // The stored data must equal the file byte for byte, so imports are not re-encoded.
            assertArrayEquals(Files.readAllBytes(new File(c, names[p - 1]).toPath()), photo.data);
            assertEquals(64, photo.thumbnail.getWidth());
        }
    }

    /** Selects the entry with this name in the file browser and opens it. */
    private static void open(String name) throws Exception {
        FileBrowser browser = shown(FileBrowser.class);
        // Polls until the entry appears, because the folder is listed in the background, and
        // selects it when found.
        waitUntil(() -> {
            for (int i = 0; i < browser.size(); i++) {
                if (browser.getString(i).equals(name)) {
                    browser.setSelectedIndex(i, true);
                    return true;
                }
            }
            return false;
        });
        pressAndWait("Open");
    }

    /** Presses the command, then waits for the threads it started (the browser's listing of a folder, an open) to end. */
    private static void pressAndWait(String label) throws Exception {
        // Threads started by the press are those present afterwards but not before. A thread that
        // has already ended by the second snapshot is missed, but it needs no waiting.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        press(label);
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }
}
