/*
 * A request screen that runs a NetworkTask through BaseRequestScreen and attaches a DataSaveScreen
 * after construction. It adds nothing beyond choosing the constructor arguments.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class TimedRequestScreen extends BaseRequestScreen {

	/**
	 * Passes 500 as progress update delay, 120000 as timeout delay and false for
	 * showFormImmediately, the values the second constructor lets callers choose.
	 */
	public TimedRequestScreen (
			RenlerexApp app,
			CommandListener commandListener,
			Display display,
			NetworkTask networkTask,
			String title,
			boolean showSuccessAlert,
			Displayable nextDisplayable,
			PendingAction nextAction,
			DataSaveScreen dataSaveScreen) {
		
		super(app, commandListener, display, null, networkTask, showSuccessAlert, nextDisplayable, nextAction, 500, 120000, false);
		setDataSaveScreen(dataSaveScreen);
	}
	
	public TimedRequestScreen (
			RenlerexApp app,
			CommandListener commandListener,
			Display display,
			NetworkTask networkTask,
			String title,
			boolean showSuccessAlert,
			Displayable nextDisplayable,
			PendingAction nextAction,
			int progressUpdateDelay,
			int timeoutDelay,
			boolean showFormImmediately,
			DataSaveScreen dataSaveScreen) {

		super(app, commandListener, display, null, networkTask, showSuccessAlert, nextDisplayable, nextAction, progressUpdateDelay, timeoutDelay, showFormImmediately);
		setDataSaveScreen(dataSaveScreen);
	}

}
