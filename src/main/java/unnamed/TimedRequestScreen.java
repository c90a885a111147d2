package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class TimedRequestScreen extends BaseRequestScreen {

	public TimedRequestScreen (
			RenlerexApp app,
			CommandListener commandListener,
			Display display,
			NetworkTask networkTask,
			String paramString,
			boolean paramBoolean,
			Displayable nextDisplayable,
			PendingAction browserListener,
			DataSaveScreen dataSaveScreen) {
		
		super(app, commandListener, display, null, networkTask, paramBoolean, nextDisplayable, browserListener, 500, 120000, false);
		setDataSaveScreen(dataSaveScreen);
	}
	
	public TimedRequestScreen (
			RenlerexApp app,
			CommandListener commandListener,
			Display display,
			NetworkTask networkTask,
			String textMessage,
			boolean displayOnly,
			Displayable nextDisplayable,
			PendingAction browserListener,
			int progressUpdateDelay,
			int timeoutDelay,
			boolean isError,
			DataSaveScreen dataSaveScreen) {

		super(app, commandListener, display, null, networkTask, displayOnly, nextDisplayable, browserListener, progressUpdateDelay, timeoutDelay, isError);
		setDataSaveScreen(dataSaveScreen);
	}

}
