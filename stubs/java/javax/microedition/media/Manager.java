/*
 * Device stand-in (not MIDlet code): replaces MicroEmulator 2.0.4's own javax.microedition.media.Manager,
 * so it must come BEFORE microemulator-2.0.4.jar on the class path. Same public members as MicroEmulator's
 * (its PCTonePlayer calls playTone); the one change: createPlayer("capture://video") returns the camera
 * stand-in stubs.CameraPlayer. Other locators return null, as MicroEmulator's does.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import stubs.CameraPlayer;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (CameraPlayer.isCameraLocator(locator)) {
            Player player = new CameraPlayer();
            MIDletBridge.addMediaPlayer(player); // closed by MicroEmulator when the MIDlet ends
            return player;
        }
        return null;
    }

    // as in MicroEmulator 2.0.4
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
