package com.renlerex.ebay.j2me;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.RenlerexServer;

/**
 * Starts RenlerexApp in MicroEmulator (one JVM a test class) with the stub server,
 * and drives it as a user does: menu entries and the commands the shown screen carries.
 */
public abstract class PhoneTest {
    protected static RenlerexServer server;
    protected static RenlerexApp app;

    @BeforeClass
    public static void startPhone() throws Exception {
        server = RenlerexServer.start(-1, new File("stubs/server-data.xml"));
        Thread phone = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", RenlerexApp.class.getName()}));
        phone.setDaemon(true);
        phone.start();
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof RenlerexApp);
        app = (RenlerexApp) MIDletBridge.getCurrentMIDlet();
        waitUntil(() -> app.mainMenu != null && current() == app.mainMenu);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Displayable current() {
        return app.display == null ? null : app.display.getCurrent();
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out; screen shown: " + current());
    }

    /** Picks a main-menu entry (0 photos .. 6 settings). */
    protected static void menu(int entry) throws Exception {
        waitUntil(() -> current() == app.mainMenu);
        app.mainMenu.setSelectedIndex(entry, true);
        app.commandAction(List.SELECT_COMMAND, app.mainMenu);
    }

    /** Presses the command with this label on the screen shown now. */
    protected static void press(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                return;
            }
        }
        fail("no command \"" + label + "\" on " + d);
    }
}
