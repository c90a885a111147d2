package com.renlerex.ebay.j2me;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.RenlerexServer;
import unnamed.LoginForm;
import unnamed.ProfileListForm;
import unnamed.ProgressTask;
import unnamed.UserRecordStore;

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
        // Set before the emulator starts, so the phone reports a camera and these snapshot
        // encodings.
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
        // Headless.main does not return while the MIDlet runs, so it gets its own thread. With
        // memory RMS each test class starts with no record stores.
        Thread phone = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", RenlerexApp.class.getName()}));
        // A daemon, so the JVM can exit while the emulator still runs.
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
        // The display is null until the app has started.
        return app.display == null ? null : app.display.getCurrent();
    }

    /** A condition that may throw, as the stores do. */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void waitUntil(Condition condition) throws Exception {
        // Up to 300 tries, 50 ms apart, about 15 s in all.
        for (int i = 0; i < 300; i++) {
            if (condition.holds()) return;
            Thread.sleep(50);
        }
        fail("timed out; screen shown: " + current());
    }

    /** Waits until a screen of this type is shown, and returns it. */
    protected static <T> T shown(Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Picks a main-menu entry (0 photos .. 6 settings). */
    protected static void menu(int entry) throws Exception {
        waitUntil(() -> current() == app.mainMenu);
        app.mainMenu.setSelectedIndex(entry, true);
        // The phone's select on an implicit list calls the listener with SELECT_COMMAND.
        app.commandAction(List.SELECT_COMMAND, app.mainMenu);
    }

    /** Main menu > Sign in, and waits for the server's token. */
    protected static void signIn(String user, String password) throws Exception {
        menu(5);
        LoginForm form = shown(LoginForm.class);
        form.userIdField.setString(user);
        form.passwordField.setString(password);
        press("Sign In");
        // The token key is set only once the server accepts the sign-in.
        waitUntil(() -> UserRecordStore.loadUser().token.key != null);
        waitForTask();
    }

    /**
     * Waits until the task the app runs (behind its progress screen) has ended, with its poller, which shows
     * the screen the task ends on after the task is cleared, and until the display has made those changes.
     */
    protected static void waitForTask() throws Exception {
        // activeTask is private, so it is read by reflection.
        Field task = RenlerexApp.class.getDeclaredField("activeTask");
        task.setAccessible(true);
        waitUntil(() -> task.get(app) == null
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ProgressTask));
        AtomicBoolean shown = new AtomicBoolean();
        app.display.callSerially(() -> shown.set(true));   // queued behind the screen changes asked for so far
        waitUntil(shown::get);
    }

    /** Presses the command with this label on the screen shown (waiting for a screen that has it). */
    protected static void press(String label) throws Exception {
        Command[] found = new Command[1];
        Displayable[] on = new Displayable[1];
        waitUntil(() -> {
            on[0] = current();
            // MicroEmulator's command list is read and copied. A List keeps its select command
            // apart in selCommand, so that is added.
            Vector<Object> commands = new Vector<>((Vector<?>) lcdui("getCommands", on[0]));
            if (on[0] instanceof List) {
                Field select = List.class.getDeclaredField("selCommand");
                select.setAccessible(true);
                commands.add(select.get(on[0]));
            }
            for (Object c : commands) {
                if (c == null) continue;
                // When labels repeat, the last match wins.
                if (((Command) c).getLabel().equals(label)) found[0] = (Command) c;
            }
            return found[0] != null;
        });
        ((CommandListener) lcdui("getCommandListener", on[0])).commandAction(found[0], on[0]);
    }

    /** Waits for an alert, dismisses it and returns its text. */
    protected static String dismissAlert() throws Exception {
        waitUntil(() -> current() instanceof Alert);
        Alert alert = (Alert) current();
        ((CommandListener) lcdui("getCommandListener", alert)).commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }

    private static Object lcdui(String method, Displayable d) throws Exception {
        // These are non-public members of MicroEmulator's Displayable.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(d);
    }

    /**
     * Main menu > New listing (with alice's first profile, downloaded and selected if none is), fill in the
     * title and a price, Save; then main menu > Submit listing: Submit Now, OK (confirm); waits for the server.
     */
    protected static void submitListing(String title) throws Exception {
        // Profiles are downloaded only once per test class.
        if (unnamed.ProfileStore.listProfileNames().isEmpty()) useFirstProfile();
        // The count before this listing, so earlier submissions don't end the wait.
        int before = server.getListings("alice").size();
        menu(1);
        unnamed.ListingForm form = shown(unnamed.ListingForm.class);
        form.titleField.setString(title);
        form.startPriceField.setString("9.99");
        press("Save");
        waitForTask();
        menu(2);
        press("Submit Now");
        press("OK");
        waitUntil(() -> server.getListings("alice").size() == before + 1);
        settle();
    }

    /** Waits until the app's task has ended, then dismisses its closing alert if it stays shown. */
    protected static void settle() throws Exception {
        waitForTask();
        // Gives the closing alert time to appear. If none shows, nothing is dismissed.
        Thread.sleep(500);
        if (current() instanceof Alert) dismissAlert();
    }

    /** Signs alice in, downloads her profiles and selects the first ("Used books"). */
    protected static void useFirstProfile() throws Exception {
        signIn("alice", "secret1");
        menu(4);
        shown(ProfileListForm.class);
        press("Download Profiles");
        settle();
        shown(ProfileListForm.class).setSelectedIndex(0, true);
        press("Select");
    }

    /** Presses an item's command (its default one for a null label), as the phone's item menu does. */
    protected static void pressOn(Item item, String label) throws Exception {
        // With a null label no command matches in the loop, so the default command stays.
        Command command = label == null ? (Command) field(item, "defaultCommand") : null;
        for (Object c : (Vector<?>) field(item, "commands")) {
            if (((Command) c).getLabel().equals(label)) command = (Command) c;
        }
        if (command == null) fail("no command " + label + " on " + item);
        ((ItemCommandListener) field(item, "commandListener")).commandAction(command, item);
    }

    /** Selects the form's item with this label (description, category ...) through its default command. */
    protected static void selectItem(Form form, String label) throws Exception {
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                pressOn(form.get(i), null);
                return;
            }
        }
        fail("no item " + label);
    }

    private static Object field(Item item, String name) throws Exception {
        // These fields are declared on Item, not on its subclasses.
        Field f = Item.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(item);
    }
}
