/*
 * Lets the user edit a long free-text description and offers up to five menu commands, each
 * inserting a configured text snippet at the caret. The constructor builds every command but
 * attaches only back and save, so addShortcutCommands must be called afterwards to attach the
 * shortcuts whose configured value is non-empty. Each insertShortcut method reads its config key
 * at call time and goes through insertAtCaret and insertAtPosition, which trim the end of the
 * existing text when the snippet would exceed the box's capacity.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * DescriptionTextBox is used to enter a listing description.
 * It offers commands that insert configured text shortcuts
 * at the caret position.
 */
public final class DescriptionTextBox extends TextBox {
    // ------------------------
    // Instance Fields
    // ------------------------
    private RenlerexApp app;
    private Logger log;

    private Command backCommand;
    private Command saveCommand;
    /**
     * Shortcut commands are created in initCommands but attached only by addShortcutCommands, so a
     * command whose key has no value never appears on screen.
     */
    private Command shortcut1Command;
    private Command shortcut2Command;
    private Command shortcut3Command;
    private Command shortcut4Command;
    private Command shortcut5Command;

    // ------------------------
    // Constructors
    // ------------------------
    public DescriptionTextBox(RenlerexApp app) {
        // The title given here is replaced by a localized one in initCommands. A null initial text
        // means the box starts empty. 65000 is only a request: a MIDP implementation may grant a
        // smaller capacity, which getMaxSize later reports.
        super("Description", null, 65000, TextField.ANY);
        this.app = app;
        this.log = app.createLogger("com.renlerex.ebay.j2me.ListingDescriptionTextBox");
        // Must run after app is set, because it reads app.messages, and it must run before
        // addShortcutCommands, which attaches the command fields it fills.
        this.initCommands();
    }

    // ------------------------
    // Instance Methods
    // ------------------------
    public final void insertShortcut1() {
        String str = null;
        // The value is read on every call, so a changed configuration takes effect without
        // rebuilding the box; a null value inserts nothing.
        if ((str = app.config.getString("renlerex.text.shortcut.1")) != null) {
            log.debug("inserting textShortcut1 ...");
            this.insertAtCaret(str);
        } else {
            log.debug("textShortcut had no value, ignoring?");
        }
    }

    public final void insertShortcut2() {
        String str = null;
        if ((str = app.config.getString("renlerex.text.shortcut.2")) != null) {
            log.debug("inserting textShortcut2 ...");
            this.insertAtCaret(str);
        } else {
            log.debug("textShortcut had no value, ignoring?");
        }
    }

    public final void insertShortcut3() {
        String str = null;
        if ((str = app.config.getString("renlerex.text.shortcut.3")) != null) {
            log.debug("inserting textShortcut3 ...");
            this.insertAtCaret(str);
        } else {
            log.debug("textShortcut had no value, ignoring?");
        }
    }

    public final void insertShortcut4() {
        String str = null;
        if ((str = app.config.getString("renlerex.text.shortcut.4")) != null) {
            log.debug("inserting textShortcut4 ...");
            this.insertAtCaret(str);
        } else {
            log.debug("textShortcut had no value, ignoring?");
        }
    }

    public final void insertShortcut5() {
        String str = null;
        if ((str = app.config.getString("renlerex.text.shortcut.5")) != null) {
            log.debug("inserting textShortcut5 ...");
            this.insertAtCaret(str);
        } else {
            log.debug("textShortcut had no value, ignoring?");
        }
    }

    public final void addShortcutCommands() {
        String str = null;
        // Shortcut #1
        if ((str = app.config.getString("renlerex.text.shortcut.1")) != null && str.length() > 0) {
            log.debug("adding textShortcut1 ...");
            this.addCommand(shortcut1Command);
        } else {
            log.debug("no value for shortcut, not adding textShortcut1 ...");
        }
        // Shortcut #2
        if ((str = app.config.getString("renlerex.text.shortcut.2")) != null && str.length() > 0) {
            log.debug("adding textShortcut2 ...");
            this.addCommand(shortcut2Command);
        } else {
            log.debug("no value for shortcut, not adding textShortcut2 ...");
        }
        // Shortcut #3
        if ((str = app.config.getString("renlerex.text.shortcut.3")) != null && str.length() > 0) {
            log.debug("adding textShortcut3 ...");
            this.addCommand(shortcut3Command);
        } else {
            log.debug("no value for shortcut, not adding textShortcut3 ...");
        }
        // Shortcut #4
        if ((str = app.config.getString("renlerex.text.shortcut.4")) != null && str.length() > 0) {
            log.debug("adding textShortcut4 ...");
            this.addCommand(shortcut4Command);
        } else {
            log.debug("no value for shortcut, not adding textShortcut4 ...");
        }
        // Shortcut #5
        if ((str = app.config.getString("renlerex.text.shortcut.5")) != null && str.length() > 0) {
            log.debug("adding textShortcut5 ...");
            this.addCommand(shortcut5Command);
        } else {
            log.debug("no value for shortcut, not adding textShortcut5 ...");
        }
    }

    // ------------------------
    // Private Methods
    // ------------------------
    private void insertAtCaret(String text) {
        log.debug("using current caret position: " + this.getCaretPosition());
        // The caret is read when the command fires, so the snippet lands where the user was
        // typing.
        this.insertAtPosition(text, getCaretPosition());
    }

    private void insertAtPosition(String text, int position) {
        log.debug("inserting text at " + position + " ...");
        // Number of characters over capacity after insertion. For example, with getMaxSize()
        // 65000, size() 64990 and a 20-character snippet, overageSize is 10, so the last 10
        // characters, from offset 64980, are deleted first; trimming always happens at the end of
        // the text, not near the caret.
        int overageSize = this.size() + text.length() - this.getMaxSize();
        if (overageSize > 0) {
            log.debug("cropping enough text from the end to insert ...");
            this.delete(this.size() - overageSize, overageSize);
        }
        // If trimming left position beyond size(), MIDP inserts immediately after the end of the
        // contents.
        this.insert(text, position);
    }

    private void initCommands() {
        this.setTitle(app.messages.getMessage("description.entry.title"));

        // What buttons do we need to display on this screen?
        backCommand = new Command(app.messages.getMessage("back.label"), Command.BACK, 1);
        saveCommand = new Command(app.messages.getMessage("save.label"), Command.OK, 1);
        // Priorities 50 to 54 are numerically higher than the priority 1 of back and save, so MIDP
        // treats the shortcuts as less important when placing them.
        shortcut1Command = new Command(app.messages.getMessage("text.shortcut.1.label"), Command.SCREEN, 50);
        shortcut2Command = new Command(app.messages.getMessage("text.shortcut.2.label"), Command.SCREEN, 51);
        shortcut3Command = new Command(app.messages.getMessage("text.shortcut.3.label"), Command.SCREEN, 52);
        shortcut4Command = new Command(app.messages.getMessage("text.shortcut.4.label"), Command.SCREEN, 53);
        shortcut5Command = new Command(app.messages.getMessage("text.shortcut.5.label"), Command.SCREEN, 54);

        // Finish setting up the screen
        this.addCommand(backCommand);
        this.addCommand(saveCommand);
    }
}
