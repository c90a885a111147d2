package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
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

    public LoginSettingsForm(RenlerexApp midprofileapp)
    {
        super("Login Settings");
        app = midprofileapp;
        buildForm();
    }

    public final boolean isSaveLoginSelected()
    {
        int i;
        if ((i = saveLoginChoice.getSelectedIndex()) == 0)
            return true;
        else
            return false;
    }

    public final void setSaveLogin(boolean flag)
    {
        saveLoginChoice.setSelectedIndex(0, flag);
        saveLoginChoice.setSelectedIndex(1, !flag);
    }

    private void buildForm()
    {
        explanationItem = new StringItem((new StringBuffer()).append(app.getAppMessages().getMessage("login.settings.title.label")).append(":").toString(), (new StringBuffer()).append(app.getAppMessages().getMessage("settings.selection.more")).append("\n").toString());
        explanationItem.setLayout(2049);
        saveLoginChoice = new ChoiceGroup(app.getAppMessages().getMessage("saveLogin.field.label"), 1);
        saveLoginChoice.append(app.getAppMessages().getMessage("yes.choice.label"), null);
        saveLoginChoice.append(app.getAppMessages().getMessage("no.choice.label"), null);
        backCommand = new Command(app.getAppMessages().getMessage("back.label"), 2, 1);
        okCommand = new Command(app.getAppMessages().getMessage("ok.label"), 4, 10);
        resetCommand = new Command(app.getAppMessages().getMessage("resetCredentials.label"), 1, 50);
        setTitle(app.getAppMessages().getMessage("login.settings.title.label"));
        append(saveLoginChoice);
        append(new Spacer(getWidth(), 1));
        addCommand(backCommand);
        addCommand(okCommand);
        addCommand(resetCommand);
    }
}
