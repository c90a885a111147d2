package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form for choosing the default profile and editing ten text shortcuts. Commands are added here,
 * but no command listener is set in this class.
 */
public final class ListingSettingsForm extends Form {

    /**
     * eBay Auction Application
     */
    private RenlerexApp app;

    //Items...

    /**
     * Control for displaying title text
     */
    public StringItem titleItem;

    //Gui components...
    /**
     * Default choice choice group.
     */
    private ChoiceGroup defaultProfileChoice;

    /**
     * Shortcut 1 field.
     */
    private TextField shortcut1Field;

    /**
     * Shortcut 2 field.
     */
    private TextField shortcut2Field;

    /**
     * Shortcut 3 field.
     */
    private TextField shortcut3Field;

    /**
     * Shortcut 4 field.
     */
    private TextField shortcut4Field;

    /**
     * Shortcut 5 field.
     */
    private TextField shortcut5Field;

    /**
     * Shortcut 6 field.
     */
    private TextField shortcut6Field;

    /**
     * Shortcut 7 field.
     */
    private TextField shortcut7Field;

    /**
     * Shortcut 8 field.
     */
    private TextField shortcut8Field;

    /**
     * Shortcut 9 field.
     */
    private TextField shortcut9Field;

    /**
     * Shortcut 10 field.
     */
    private TextField shortcut10Field;

    //Action commands
    /**
     * Return to previous choice screen.
     */
    private Command backCommand;

    /**
     * Revert to factory default categories
     */
    private Command resetCommand;

    /**
     * Save any changes to settings.
     */
    private Command okCommand;

    /**
     * Constructor for class.
     * @param app
     */
    public ListingSettingsForm(RenlerexApp app) {
        // Placeholder title; buildItems replaces it with the localized title.
        super("Listing Settings");
        this.app = app;

        // Must run after app is assigned, because every label is read from app's messages.
        buildItems();
    }

    /**
     * Return the default profile.
     */
    public final String getDefaultProfile() {
        // Stays null when nothing is selected, so callers must handle a null profile.
        String profile = null;
        // Default profile.

        if (defaultProfileChoice.getSelectedIndex() != -1) {
            profile = defaultProfileChoice.getString(
                defaultProfileChoice.getSelectedIndex());
        }
        return profile;
    }

    /**
     * Set the default profile. If it can't be found in the list,
     * the first entry is selected.
     * @param profile
     */
    public final void setDefaultProfile(final String profile) {
        // A null or empty name selects the first entry. With an empty list a null name falls
        // through, but the loop below never runs, so profile.equals is not reached.
        if ((profile == null || profile.length() == 0) &&
            defaultProfileChoice.size() > 0) {
            defaultProfileChoice.setSelectedIndex(0, true);
            return;
        }
        boolean foundProfile = false;
        // Default profile.
        String tmpProfile = null;
        // There is no break, so if the list holds the same name twice, the last match ends up
        // selected. A popup keeps only one selection.
        for (int i = 0; i < defaultProfileChoice.size(); i++) {
            tmpProfile = defaultProfileChoice.getString(i);
            if (profile.equals(tmpProfile)) {
                defaultProfileChoice.setSelectedIndex(i, true);
                foundProfile = true;
            }
        }
        // Unknown names fall back to the first entry. With an empty list the selection is left
        // unchanged.
        if (!foundProfile) {
            if (defaultProfileChoice.size() > 0) {
                defaultProfileChoice.setSelectedIndex(0, true);
            }
        }
    }

    /**
     * Set the available profile names to choose from.
     * @param profileNames
     */
    public final void setChoices(final Vector profileNames,
        final String currentDefaultProfileName) {
        String[] nameArray = null;
        // A null vector passes a null array on, which setChoicesArray turns into a single empty
        // entry.
        if (profileNames != null) {
            nameArray = new String[profileNames.size()];
            // copyInto needs an array at least as large as the vector, so it is sized exactly
            // here.
            profileNames.copyInto(nameArray);
        } 
        setChoicesArray(nameArray, currentDefaultProfileName);
    }

    /**
     * Set the available profile names to choose from.
     * @param profileNames
     */
    private void setChoicesArray(String[] profileNames, 
        final String currentDefaultProfileName) {
        boolean foundProfile = false;
        // Keeps the popup from being emptied, so it always has an entry to select.
        if (profileNames == null) {
            profileNames = new String[1];
            profileNames[0] = "";
        }
        // Clearing first means each call replaces the list instead of adding to it.
        defaultProfileChoice.deleteAll();

        for (int i = 0; i < profileNames.length; i++) {
            defaultProfileChoice.append(profileNames[i], null);
            // A null current name matches nothing and leads to the first-entry fallback below.
            if (currentDefaultProfileName != null) {
                if (profileNames[i].equals(currentDefaultProfileName)) {
                    defaultProfileChoice.setSelectedIndex(i, true);
                    foundProfile = true;
                }
            }
        }
        if (!foundProfile) {
            if (defaultProfileChoice.size() > 0) {
                defaultProfileChoice.setSelectedIndex(0, true);
            }
        }
    }

    /**
     * return the text for the first shortcut.
     */
    public final String getShortcut1() {
        return shortcut1Field.getString();
    }

    /**
     * Set the text for the first shortcut.
     * @param shortcut
     */
    public final void setShortcut1(final String shortcut) {
        // Text longer than the 200-character limit set in buildItems makes setString throw
        // IllegalArgumentException. A null value clears the field. The same holds for all ten
        // setters.
        shortcut1Field.setString(shortcut);
    }

    /**
     * return the text for the second shortcut.
     */
    public final String getShortcut2() {
        return shortcut2Field.getString();
    }

    /**
     * Set the text for the second shortcut.
     * @param shortcut
     */
    public final void setShortcut2(final String shortcut) {
        shortcut2Field.setString(shortcut);
    }

    /**
     * return the text for the third shortcut.
     */
    public final String getShortcut3() {
        return shortcut3Field.getString();
    }

    /**
     * Set the text for the third shortcut.
     * @param shortcut
     */
    public final void setShortcut3(final String shortcut) {
        shortcut3Field.setString(shortcut);
    }

    /**
     * return the text for the forth shortcut.
     */
    public final String getShortcut4() {
        return shortcut4Field.getString();
    }

    /**
     * Set the text for the forth shortcut.
     * @param shortcut
     */
    public final void setShortcut4(final String shortcut) {
        shortcut4Field.setString(shortcut);
    }

    /**
     * return the text for the fifth shortcut.
     */
    public final String getShortcut5() {
        return shortcut5Field.getString();
    }

    /**
     * Set the text for the fifth shortcut.
     * @param shortcut
     */
    public final void setShortcut5(final String shortcut) {
        shortcut5Field.setString(shortcut);
    }
    
    /**
     * return the text for the sixth shortcut.
     */
    public final String getShortcut6() {
        return shortcut6Field.getString();
    }

    /**
     * Set the text for the sixth shortcut.
     * @param shortcut
     */
    public final void setShortcut6(final String shortcut) {
        shortcut6Field.setString(shortcut);
    }

    /**
     * return the text for the seventh shortcut.
     */
    public final String getShortcut7() {
        return shortcut7Field.getString();
    }

    /**
     * Set the text for the seventh shortcut.
     * @param shortcut
     */
    public final void setShortcut7(final String shortcut) {
        shortcut7Field.setString(shortcut);
    }

    /**
     * return the text for the eighth shortcut.
     */
    public final String getShortcut8() {
        return shortcut8Field.getString();
    }

    /**
     * Set the text for the eighth shortcut.
     * @param shortcut
     */
    public final void setShortcut8(final String shortcut) {
        shortcut8Field.setString(shortcut);
    }

    /**
     * return the text for the ninth shortcut.
     */
    public final String getShortcut9() {
        return shortcut9Field.getString();
    }

    /**
     * Set the text for the ninth shortcut.
     * @param shortcut
     */
    public final void setShortcut9(final String shortcut) {
        shortcut9Field.setString(shortcut);
    }

    /**
     * return the text for the tenth shortcut.
     */
    public final String getShortcut10() {
        return shortcut10Field.getString();
    }

    /**
     * Set the text for the tenth shortcut.
     * @param shortcut
     */
    public final void setShortcut10(final String shortcut) {
        shortcut10Field.setString(shortcut);
    }

    /**
     * Load and init items.
     */
    private void buildItems() {

        //Listing Settings
        titleItem = new StringItem(app.getAppMessages().getMessage(
            "listing.settings.title.label") + ":", 
            app.getAppMessages().getMessage(
            "settings.selection.more") + "\n");
        titleItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);

        // Starts with one empty entry so a selection exists before setChoices supplies real names.
        defaultProfileChoice = new ChoiceGroup(
            app.getAppMessages().getMessage("default.profile.field.label"), 
            Choice.POPUP, new String[]{""}, null);
        defaultProfileChoice.setSelectedIndex(0, true);

        // Each shortcut holds at most 200 characters of unrestricted input.
        shortcut1Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.1.label") + ":", 
            null, 200, TextField.ANY);

        shortcut2Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.2.label") + ":", 
            null, 200, TextField.ANY);

        shortcut3Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.3.label") + ":", 
            null, 200, TextField.ANY);

        shortcut4Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.4.label") + ":", 
            null, 200, TextField.ANY);

        shortcut5Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.5.label") + ":", 
            null, 200, TextField.ANY);

        shortcut6Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.6.label") + ":", 
            null, 200, TextField.ANY);

        shortcut7Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.7.label") + ":", 
            null, 200, TextField.ANY);

        shortcut8Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.8.label") + ":", 
            null, 200, TextField.ANY);

        shortcut9Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.9.label") + ":", 
            null, 200, TextField.ANY);

        shortcut10Field = new TextField(
            app.getAppMessages().getMessage("text.shortcut.10.label") + ":", 
            null, 200, TextField.ANY);

        // Lower priority numbers rank higher, so Back (1) and OK (10) rank ahead of reset (70).
        backCommand = new Command(app.getAppMessages().getMessage("back.label"), 
                           Command.BACK, 1);
        resetCommand = new Command(
            app.getAppMessages().getMessage("resetCategories.label"), 
            Command.SCREEN, 70);
        okCommand = new Command(
            app.getAppMessages().getMessage("ok.label"), 
            Command.OK, 10);

        //Add items to this form...

        this.setTitle(
            app.getAppMessages().getMessage("listing.settings.title.label"));

        this.append(defaultProfileChoice);
        // One-pixel spacers as wide as the form separate consecutive items.
        this.append(new Spacer(this.getWidth(), 1));

        // Shortcuts are appended in order 1 to 10, each followed by a spacer except the last.
        this.append(shortcut1Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut2Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut3Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut4Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut5Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut6Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut7Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut8Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut9Field);
        this.append(new Spacer(this.getWidth(), 1));
        this.append(shortcut10Field);

        this.addCommand(backCommand);
        this.addCommand(resetCommand);
        this.addCommand(okCommand);
    }
}
