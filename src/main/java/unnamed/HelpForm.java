/*
 * Shows a form titled "Help" that carries one OK command with a caller-supplied label. When that
 * command is chosen, the form calls execute on the supplied PendingAction, and any exception is
 * printed instead of propagated.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Help form with a single command whose label is given;
 * choosing it runs the associated action.
 */
public class HelpForm extends Form implements CommandListener
{
  private PendingAction listener;
  private Command closeCommand;

  public HelpForm(String closeLabel, PendingAction listener)
  {
    super("Help");
    this.listener = listener;
    setup(closeLabel);
  }
  
  public void commandAction(Command c, Displayable d)
  {
    try
    {
      // Only the close command triggers the action; any other command reaching this listener is
      // ignored.
      if (c == closeCommand)
      {
        listener.execute();
      }      
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  
  private void setup(String closeLabel)
  {
    setTitle("Help");
    closeCommand = new Command(closeLabel, Command.OK, 10);
    addCommand(closeCommand);
    setCommandListener(this);
  }
}
