package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * A listing form to view the current profiles.
 */
public final class ProfileListForm extends List
{
    //
    // Renlerex members
    private RenlerexApp app;

    // the command to select an item
    private Command      selectCommand;

    // the command to go back
    private Command      backCommand;

    // the command to reload the data from the server
    private Command      downloadCommand;

    /**
     * Standard constructor.
     * Creates a plain 0-item list, in implicit mode.
     *
     * @param    app        the Renlerex application framework
     */
    public ProfileListForm(RenlerexApp app)
    {
        // The empty title is replaced in initUi; IMPLICIT means choosing an entry fires the select
        // command set there.
        super("", List.IMPLICIT);
        this.app = app;
        this.initUi();
    }

    /**
     * Method replaces the currently avail profiles with those in the vector.
     * ListingProfile entries are shown by name, all other objects by their
     * string representation.
     *
     * @param  profiles  the listing profiles to display
     */
    public void setProfiles(Vector profiles)
    {
        // The list is cleared first so it mirrors the vector exactly; profiles must not be null.
        deleteAll();

        int    size    = profiles.size();

        String profile = null;
        int          i = 0;

        for (i = 0; i < size; i++) {
            Object o = profiles.elementAt(i);

            if (o instanceof ListingProfile) {
                profile = ((ListingProfile)o).name;
            } else {
                // Any other element is shown through toString, so a null element throws
                // NullPointerException.
                profile = o.toString();
            }

            append(profile, null);
        }
    }

    /**
     * Method to retrieve the current selected item name.
     *
     * @return         the selected String name, or null if nothing selected
     */
    public String getSelectedProfile()
    {
        int selectedIndex = getSelectedIndex();
        String profile    = null;

        // In an IMPLICIT list getSelectedIndex returns -1 only when the list is empty.
        if (selectedIndex == -1) {
            profile = null;
        } else {
            profile = getString(selectedIndex);
        }

        return profile;
    }

    /**
     * Selects the profile with the given name.
     * If the name is null or 0-length and the list is not empty, it selects
     * the first item by default.
     *
     * @param  name      name of item to select on the list
     */
    public void selectProfile(String name)
    {
        if ((name == null || name.length() == 0) && size() > 0) {
            setSelectedIndex(0, true);
        } else {
            int i = 0;

            // Reached only with an empty list or a non-empty name. Every entry equal to name is
            // selected in turn, so with duplicates the last one stays selected; no match leaves
            // the selection unchanged.
            for (i = 0; i < size(); i++) {
                if (name == null) {
                    setSelectedIndex(i, false);
                } else if (name.equals(getString(i))) {
                    setSelectedIndex(i, true);
                }
            }
        }
    }

    /**
     * Method to initialize the UI.
     * Creates the commands and sets the title.
     */
    private void initUi()
    {
        selectCommand
            = new Command(
                app.getAppMessages().getMessage("select.label"),
                Command.ITEM,
                1);
        backCommand     = new Command(
            app.getAppMessages().getMessage("back.label"),
            Command.BACK,
            10);
        downloadCommand = new Command(
            app.getAppMessages().getMessage("downloadProfiles.label"),
            Command.SCREEN,
            20);

        setTitle(
            app.getAppMessages().getMessage("listProfiles.title.label"));
        // Replaces the list's default select command, so the listener receives selectCommand when
        // an entry is chosen.
        setSelectCommand(selectCommand);
        addCommand(backCommand);
        addCommand(downloadCommand);
    }
}
