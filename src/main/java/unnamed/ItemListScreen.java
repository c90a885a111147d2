package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Displays a list of auction items to the user, one per line, with the title, the subtitle
 * and an icon for the item's status.
 */
public final class ItemListScreen extends List {
    
    private RenlerexApp app;
    private final Logger log;
    
    private Command getItemCommand;
    private Command endAuctionCommand;
    private Command clearListCommand;
    private Command downloadCommand;
    private Command backCommand;
    private Command helpCommand;

    /**
     * Constructs an implicit list screen for the given application.
     * 
     * @param app the owning application
     */
    public ItemListScreen(RenlerexApp app) {
        // IMPLICIT list: selecting a line fires the list's select command, not a check mark.
        super("", List.IMPLICIT);
        this.app = app;
        this.log = app.createLogger("com.renlerex.ebay.j2me.ListItemsMenu");
        initUi();
    }

    /**
     * Displays the given Vector of auction items.
     * 
     * @param items Vector of auction items
     */
    public final void showItems(Vector items) {
        
        // Clear highlighting and array
        deleteAll();
        
        // items must not be null. Each element must be an AuctionRecord, or the cast fails.
        int size = items.size();
        
        // For each element, attempt to add
        for (int iter = 0; iter < size; iter++) {
            
            AuctionRecord item = (AuctionRecord) items.elementAt(iter);
            Image icon = StatusIcons.getIcon(item.status);
            StringBuffer title = new StringBuffer();
            
            if (item.title != null && item.title.length() > 0) {
                title.append(item.title);
            } else {
                // Lines with a null or empty title still get a visible placeholder.
                title.append("<NO TITLE>");
            }
            
            // A subtitle is added only when non-empty, giving "Title (Subtitle)".
            if (item.subtitle != null && item.subtitle.length() > 0) {
                title.append(" (");
                title.append(item.subtitle);
                title.append(")");
            }
            
            if (log.isDebugEnabled()) {
                log.debug("Adding: \n" + title + "\nStatus: " + item.status);
            }
            
            // Insert at the beginning so that items are shown in backwards order
            insert(0, title.toString(), icon);
        }
        
        // Set up the commands once items have been added
        if (size() == 0) {
            
            // Item commands make no sense on an empty list, so they are dropped until items
            // arrive.
            removeCommand(getItemCommand);
            removeCommand(endAuctionCommand);
            removeCommand(clearListCommand);
            
        } else {
            
            // Re-adding a command that is already on the screen has no effect, so repeated calls
            // do not duplicate menu entries.
            addCommand(getItemCommand);
            addCommand(endAuctionCommand);
            addCommand(clearListCommand);

        }
    }
    
    /**
     * Clears the list
     */
    public final void clearItems() {
        // Only the lines are removed. The item commands stay until the next showItems call.
        deleteAll();
    }
    
    /**
     * Retrieves the position of the selected item, where the last item is position 1, and the first is n.
     * 
     * @return int the position of the selected item
     */
    public final int getSelectedPosition() {
        int position = getSelectedIndex();
        
        if (position != -1) {
            // Undoes the reversal done in showItems, giving the 1-based index into that Vector.
            // With items [A, B, C], selecting C (index 0) gives 3 and selecting A (index 2) gives
            // 1. A result of -1 (no selection) is passed through unchanged.
            position = size() - position;
        }
        
        return position;
    }
    
    /**
     * Initialize the base UI
     */
    private void initUi() {
        
        // getItem is the OK command with priority 1, so it is the most prominent action on the
        // list.
        getItemCommand = new Command(app.getAppMessages().getValue("getItem.label"), Command.OK, 1);
        endAuctionCommand = new Command(app.getAppMessages().getValue("endAuction.label"), Command.ITEM, 10);
        clearListCommand = new Command(app.getAppMessages().getValue("clearList.label"), Command.ITEM, 10);
        downloadCommand = new Command(app.getAppMessages().getValue("downloadAuctions.label"), Command.ITEM, 10);
        backCommand = new Command(app.getAppMessages().getValue("back.label"), Command.BACK, 1);
        helpCommand = new Command(app.getAppMessages().getValue("help.label"), Command.ITEM, 50);
        
        this.setTitle(app.getAppMessages().getValue("listItems.title.label"));
        
        addCommand(getItemCommand);
        addCommand(endAuctionCommand);
        addCommand(clearListCommand);
        addCommand(downloadCommand);
        addCommand(backCommand);
        addCommand(helpCommand);
    }
}
