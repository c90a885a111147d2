package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Settings screen with three yes/no choice groups. In each group, index 0 is "yes" and index 1 is
 * "no".
 */
public final class SystemSettingsForm extends Form {

    /** a reference to the actual MIDlet and main application */
    private RenlerexApp renlerexApp;

    public StringItem infoItem;

    /** Commands. */
    private Command backCommand;

    private Command okCommand;

    private Command sendConfigCommand;

    private Command eraseDataCommand;

    private ChoiceGroup errorReportsGroup;

    private ChoiceGroup aggressiveGcGroup;

    private ChoiceGroup aggressiveRsGroup;

    /**
     * Creates a new instance of SystemSettingsForm
     */
    public SystemSettingsForm(final RenlerexApp renlerexApp) {
        // This title is replaced by the localized one in buildUi.
        super("Settings");
        this.renlerexApp = renlerexApp;
        // call buildUi to create contents
        buildUi();
    }

    /**
     * Determines if the 'send error reports' setting is enabled or not.
     * @return true if the setting is enabled (else false)
     */
    public final boolean isErrorReportsEnabled() {
        // Only index 0 ("yes") counts as enabled; any other index, including no selection, reads
        // as disabled.
        int idx = errorReportsGroup.getSelectedIndex();
        if (idx == 0) {
            return true;
        }

        return false;
    }

    /**
     * Enables or disables the 'send error reports' setting.
     * @param enabled true if the setting should be enabled (else false)
     */
    public final void setErrorReportsEnabled(boolean enabled) {
        // MIDP ignores deselecting an element of an EXCLUSIVE group. When enabled is false the
        // first call has no effect, and the second call is what selects "no".
        errorReportsGroup.setSelectedIndex(0, enabled);
        errorReportsGroup.setSelectedIndex(1, !enabled);
    }

    /**
     * Determines if the 'aggressive gc' setting is enabled or not.
     * @return true if the setting is enabled (else false)
     */
    public final boolean isAggressiveGcEnabled() {
        int idx = aggressiveGcGroup.getSelectedIndex();
        if (idx == 0) {
            return true;
        }

        return false;
    }

    /**
     * Enables or disables the 'aggressive gc' setting.
     * @param enabled true if the setting should be enabled (else false)
     */
    public final void setAggressiveGcEnabled(boolean enabled) {
        aggressiveGcGroup.setSelectedIndex(0, enabled);
        aggressiveGcGroup.setSelectedIndex(1, !enabled);
    }

    /**
     * Determines if the 'aggressive rs' setting is enabled or not.
     * @return true if the setting is enabled (else false)
     */
    public final boolean isAggressiveRsEnabled() {
        int idx = aggressiveRsGroup.getSelectedIndex();
        if (idx == 0) {
            return true;
        }

        return false;
    }

    /**
     * Enables or disables the 'aggressive rs' setting.
     * @param enabled true if the setting should be enabled (else false)
     */
    public final void setAggressiveRsEnabled(boolean enabled) {
        aggressiveRsGroup.setSelectedIndex(0, enabled);
        aggressiveRsGroup.setSelectedIndex(1, !enabled);
    }

    private void buildUi() {
        //
        //  information area (used for prompts and instructions)
        //
        infoItem = new StringItem(
                renlerexApp.getAppMessages().getMessage("system.settings.title.label") + ":",
                renlerexApp.getAppMessages().getMessage("settings.selection.more") + "\n");
        this.infoItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);

        //
        // initialize contents of form
        //
        {
            errorReportsGroup = new ChoiceGroup(
                    renlerexApp.getAppMessages().getMessage("sendingErrorReports.field.label"),
                    Choice.EXCLUSIVE);
            // Append order must stay yes then no, because the getters and setters rely on those
            // indices.
            errorReportsGroup.append(renlerexApp.getAppMessages().getMessage("yes.choice.label"), null);
            errorReportsGroup.append(renlerexApp.getAppMessages().getMessage("no.choice.label"), null);

            aggressiveGcGroup = new ChoiceGroup(renlerexApp.getAppMessages().getMessage(
                    "aggressiveGC.field.label"), Choice.EXCLUSIVE);
            aggressiveGcGroup.append(renlerexApp.getAppMessages().getMessage("yes.choice.label"), null);
            aggressiveGcGroup.append(renlerexApp.getAppMessages().getMessage("no.choice.label"), null);

            aggressiveRsGroup = new ChoiceGroup(renlerexApp.getAppMessages().getMessage(
                    "aggressiveRS.field.label"), Choice.EXCLUSIVE);
            aggressiveRsGroup.append(renlerexApp.getAppMessages().getMessage("yes.choice.label"), null);
            aggressiveRsGroup.append(renlerexApp.getAppMessages().getMessage("no.choice.label"), null);
        }

        //
        // initialize commands
        //
        backCommand = new Command(renlerexApp.getAppMessages().getMessage("back.label"), Command.BACK, 1);
        // Lower numbers mean higher priority in MIDP. Back at 1 and OK at 10 come before send at
        // 30 and erase at 100, which is ranked last.
        okCommand = new Command(renlerexApp.getAppMessages().getMessage("ok.label"), Command.OK, 10);
        sendConfigCommand = new Command(renlerexApp.getAppMessages().getMessage("sendConfiguration.label"),
                Command.SCREEN, 30);
        eraseDataCommand = new Command(renlerexApp.getAppMessages().getMessage("eraseAllData.label"),
                Command.SCREEN, 100);

        //
        // initialize instaces
        //
        setTitle(renlerexApp.getAppMessages().getMessage("system.settings.title.label"));

        append(errorReportsGroup);
        // A full-width, 1-pixel spacer keeps each choice group on its own line.
        append(new Spacer(getWidth(), 1));
        append(aggressiveGcGroup);
        append(new Spacer(getWidth(), 1));
        append(aggressiveRsGroup);
        append(new Spacer(getWidth(), 1));

        //
        // assign form commands
        //
        addCommand(backCommand);
        addCommand(okCommand);
        addCommand(sendConfigCommand);
        addCommand(eraseDataCommand);
    }
}
