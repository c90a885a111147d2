/*
 * Shows the application's main menu as an implicit list whose seven entries and exit command are
 * built once from localized labels. setInputLabel later relabels the second entry, depending on
 * whether a new listing is being entered.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List {

	private RenlerexApp app;

	public Command exitCommand;

    /**
     * Creates the main menu list.
     * 
     * @param app
     *            The running application.
     */
    public MainMenu(RenlerexApp app) {
        // The title starts empty and is set from app.name in buildMenu.
        super("", List.IMPLICIT);
        this.app = app;
        buildMenu();
    }
    
    /**
     * Replaces the text of entry 1, the input entry appended second in buildMenu, with
     * getInput.label for a new listing and getInput2.label otherwise. Reordering the appends would
     * make this relabel a different entry.
     */
    public final void setInputLabel(boolean newListing) {
        if (newListing) {
            set(1, app.getAppMessages().getString("getInput.label"), null);
        } else {
            set(1, app.getAppMessages().getString("getInput2.label"), null);
        }
    }
    
    private void buildMenu() {
        
        exitCommand = new Command(app.getAppMessages().getString(
        "exit.label"), Command.EXIT, 1);
        
        setTitle(app.getAppMessages().getString(
        "app.name"));

        append(app.getAppMessages().getString(
        "takePhoto.label"), null);

        append(app.getAppMessages().getString(
        "getInput.label"), null);

        append(app.getAppMessages().getString(
        "submitAuction.label"), null);

        append(app.getAppMessages().getString(
        "listEndAuctions.label"), null);

        append(app.getAppMessages().getString(
        "listProfiles.label"), null);

        append(app.getAppMessages().getString(
        "signin.label"), null);

        append(app.getAppMessages().getString(
        "settings.title.label"), null);

        addCommand(exitCommand);
    }

}
