package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Lets the user search for categories and choose among the suggested categories.
 */
public final class CategorySearchForm extends SelectableForm {
    
    private RenlerexApp app;
    
    private Logger log;
    private TextField searchField;
    private StringItem suggestedLabel;
    
    private CategoryList categories;
    
    private Command backCommand;
    private Command okCommand;
    private Command searchCommand;
    
    /**
     * Creates a <code>CategorySearchForm</code> for the given application.
     */
    public CategorySearchForm(RenlerexApp app) { 
        
        // Empty title here because init() sets the localized one; MULTIPLE lets the user tick
        // several suggestions at once.
        super("", MULTIPLE);
        this.app = app;
        this.log = app.createLogger("com.renlerex.ebay.j2me.SearchCategoriesForm");
        init();
    }
    
    /**
     * Returns the selected categories, never null, but may be zero-length.
     * @return Vector of selected Category objects.
     */
    public final Vector getSelectedCategories() {
        
        // Returns a fresh Vector each call, so callers may modify it freely.
        Vector selected = new Vector();
        
        // Nothing can be selected without categories
        if (categories.size() == 0) {
            return selected;
        } 
        
        // Get the selected flags
        boolean[] selectedFlags = new boolean[categories.size()];
        // The flags array is sized to the categories list. This relies on showSuggestions
        // appending exactly one choice entry per stored category, in the same order.
        super.getSelectedFlags(selectedFlags);
        
        // Collect the selected items
        for (int iter = 0; iter < selectedFlags.length; iter++) {
            if (selectedFlags[iter] == true) {
                // Flag index iter maps straight to categories index iter because both were filled
                // in the same loop order.
                selected.addElement(categories.elementAt(iter));
            } 
        }
        
        return selected;
    }
    
    /**
     * Retrieves the current search text keyed in to the TextField.
     * @return String the text currently in the TextField
     */
    public final String getSearchText() {
        return searchField.getString();
    }
    
    /**
     * Sets the text in the search TextField.
     * @param newText String contents to place in the TextField
     */
    public final void setSearchText(String newText) {
        searchField.setString(newText);
    }
    
    /**
     * Shows the provided category suggestions on the screen.
     * @param suggestions Vector of Category
     */
    public final void showSuggestions(Vector suggestions) {
        
        // Choice entries and the categories list are cleared together so their indexes stay
        // aligned.
        super.clearItems();
        this.categories.removeAllElements();
        
        if ((suggestions == null) || (suggestions.isEmpty()) == true) {
            log.debug("NO suggested categories found");
        } else {
            
            log.debug(suggestions.size() + " suggested categories found");
            
            Category category = null;
            Vector categoryVector = new Vector();
            
            for (Enumeration elements = suggestions.elements(); elements.hasMoreElements(); ) {
                
                category = (Category) elements.nextElement();
                
                // Skips untitled suggestions and any already in the list, as judged by contains().
                // A duplicate would otherwise show twice and break the index match.
                if ((category.title == null)
                        || (category.title.length() == 0)
                        || this.categories.contains(category)) {
                    continue;
                }
                
                this.categories.addElement(category);
                // The formatted labels are buffered in the same order as categories, then appended
                // below, so choice index N is categories index N.
                categoryVector.addElement(CategoryStore.formatCategory(category, true, false).toString());
            }
            
            for (Enumeration elements = categoryVector.elements(); elements.hasMoreElements(); ) {
                super.append((String) elements.nextElement(), null);
            }
        }
            
        // Layout built by init(): 0 search field, 1 spacer, 2 suggestions label, 3 spacer. Four
        // items means the label block is already there.
        if (this.categories.size() > 0) {
            
            if (size() < 4) {
                // Show the suggestions label and spacer if they are not shown yet
                addItem(this.suggestedLabel);
                addItem(new Spacer(getWidth(), 1));
                log.debug("displaying suggested categories choice");
            }
        } else {
            
            if (size() > 2) {
                // If no suggestions, and there are more than the search field and its spacer
                // then remove the label and spacer
                deleteItem(2);
                deleteItem(2);
                log.debug("removing suggested categories choice");
            }
        }
    }
    
    /**
     * Internal initialization.
     */
    private void init() {
 
        Display.getDisplay(this.app);
        
        // Search text is limited to 50 characters of any kind.
        this.searchField = new TextField(this.app.appMessages.getValue("search.categories.label"), null, 50, TextField.ANY);
        this.categories = new CategoryList();
        this.suggestedLabel = new StringItem(this.app.appMessages.getValue("suggested.categories.label"), null);
        // Priorities decide menu placement: back 1, search 10, ok 50. A lower value marks a more
        // important command.
        this.backCommand = new Command(this.app.appMessages.getValue("back.label"), Command.BACK, 1);
        this.searchCommand = new Command(this.app.appMessages.getValue("search.label"), Command.SCREEN, 10);
        this.okCommand = new Command(this.app.appMessages.getValue("ok.label"), Command.OK, 50);

        this.setTitle(this.app.appMessages.getValue("search.categories.title"));
        
        int width = getWidth();
        // This order fixes the item indexes 0 to 3 that showSuggestions tests and deletes by.
        super.addItem(this.searchField);
        super.addItem(new Spacer(width, 1));
        super.addItem(this.suggestedLabel);
        super.addItem(new Spacer(width, 1));
        
        addCommand(backCommand);
        addCommand(okCommand);
        addCommand(searchCommand);
    }
}
