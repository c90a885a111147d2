/*
 * Builds a form with an exclusive yes/no choice for saving login details, plus back, OK and
 * reset-credentials commands, all labelled from the app's message table. Row 0 of the choice means
 * yes and row 1 means no. buildForm sets this order and both accessors depend on it.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class LoginSettingsForm extends Form
{
    private RenlerexApp app;
    private Command backCommand;
    private Command okCommand;
    private Command resetCommand;
    public StringItem explanationItem;
    private ChoiceGroup saveLoginChoice;

    public LoginSettingsForm(RenlerexApp app)
    {
        // buildForm replaces this fixed title with the localized one.
        super("Login Settings");
        this.app = app;
        buildForm();
    }

    public final boolean isSaveLoginSelected()
    {
        if (saveLoginChoice.getSelectedIndex() == 0)
            return true;
        else
            return false;
    }

    public final void setSaveLogin(boolean saveLogin)
    {
        // true selects row 0 (yes), and false selects row 1 (no).
        saveLoginChoice.setSelectedIndex(0, saveLogin);
        saveLoginChoice.setSelectedIndex(1, !saveLogin);
    }

    private void buildForm()
    {
        // The label is the login-settings title plus a colon, and the text is the
        // settings-selection message plus a newline. The next line makes the item left-aligned and
        // expanding.
        explanationItem = new StringItem((new StringBuffer()).append(app.getAppMessages().getMessage("login.settings.title.label")).append(":").toString(), (new StringBuffer()).append(app.getAppMessages().getMessage("settings.selection.more")).append("\n").toString());
        explanationItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
        saveLoginChoice = new ChoiceGroup(app.getAppMessages().getMessage("saveLogin.field.label"), ChoiceGroup.EXCLUSIVE);
        saveLoginChoice.append(app.getAppMessages().getMessage("yes.choice.label"), null);
        saveLoginChoice.append(app.getAppMessages().getMessage("no.choice.label"), null);
        // Command priorities are back 1, OK 10 and reset 50. In MIDP a lower number marks higher
        // importance.
        backCommand = new Command(app.getAppMessages().getMessage("back.label"), Command.BACK, 1);
        okCommand = new Command(app.getAppMessages().getMessage("ok.label"), Command.OK, 10);
        resetCommand = new Command(app.getAppMessages().getMessage("resetCredentials.label"), Command.SCREEN, 50);
        setTitle(app.getAppMessages().getMessage("login.settings.title.label"));
        append(saveLoginChoice);
        append(new Spacer(getWidth(), 1));
        addCommand(backCommand);
        addCommand(okCommand);
        addCommand(resetCommand);
    }
}
