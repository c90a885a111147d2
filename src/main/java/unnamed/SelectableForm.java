package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * A kind of form that implements the Choice interface, so that it can be used
 * like a selectable list as well as with all the other features of a form.
 * <p>
 * The first items in a SelectableForm must always be the form's header items.
 */
public class SelectableForm extends Form implements Choice, ItemCommandListener,
        CommandListener {
    // Every list entry takes two form items: the label item followed by a
    // spacer.  The list entries come after the header items.
    //
    // header items don't need a spacer
    
    /** The current Choice list mode. */
    private int mode;
    /** The number of header items, i.e. the form index of the first list entry. */
    private int headerCount;
    
    /**
     * One Boolean per list entry, in list order. Entry i has its label at form index headerCount +
     * 2i and its spacer right after it; for example, with 2 headers, entry 3 is at 8 and 9.
     */
    private Vector selections;
    /**
     * Shared by every label item, so commandAction can match it by identity.
     */
    private Command selectCommand;
    
    public SelectableForm(String title) {
        // Defaults to EXCLUSIVE mode with no header items.
        this(title, null, EXCLUSIVE);
    }
    
    public SelectableForm(String title, int listMode) {
        this(title, null, listMode);
    }

    public SelectableForm(String title, Item[] items, int listMode) {
        super(title, items);
        this.mode = listMode;
        init();
    }
    
    /**
     * Adds an item after the existing header items.
     * 
     * @param item The item to add.
     * @return The new number of header items.
     */
    public final int addItem(Item item) {
        // Inserting at headerCount places the item after the last header and before the first
        // entry; it becomes a header itself.
        insertItem(headerCount, item);
        return headerCount;
    }

    /**
     * To insert into headers only.
     * @param elementNum
     * @param item
     */
    public final void insertItem(int elementNum, Item item) {
        // elementNum equal to headerCount is allowed and adds to the end of the header; larger
        // values would land among list entries.
        if (elementNum > headerCount) {
            throw new IllegalArgumentException("Cannot insert past the start of the list.");
        }
        
        insert(elementNum, item);
        // The insert moved every list entry down one form index, and this increment keeps the
        // entry-to-index mapping matching.
        headerCount++;
    }
    
    public int append(String stringPart, Image imagePart) {
        StringItem item = createLabelItem(stringPart);
        
        // Form.append returns the label's form index, which is turned into an entry index; for
        // example, with 2 headers the first label lands at 2, giving (2 - 2) / 2 = 0.
        int size = (append(item) - headerCount) / 2;
        // A full-width spacer one pixel high keeps each label on its own row.
        append(new Spacer(getWidth(), 1));

        if (size >= 0) {
            // When this is the first item being added, it must be selected.
            if (selections.size() == 0 &&
                    (mode == Choice.EXCLUSIVE || mode == Choice.POPUP)) {
                selections.addElement(new Boolean(true));
                updateLabel(item, true);
            } else {
                selections.addElement(new Boolean(false));
            }
        }

        return size;
    }
    
    /**
     * Deletes items from the header.
     * @param elementNum
     */
    public final void deleteItem(int elementNum) {
        // Only header indices are accepted; list entries must go through delete(int), which also
        // removes the spacer and the selection flag.
        if (elementNum >= headerCount) {
            throw new IllegalArgumentException("Cannot manually delete list " +
                    "items using deleteFormItem().  See delete().");
        }
        
        super.delete(elementNum);
        headerCount--;
    }

    /**
     * Remove all but the header items.
     */
    public final void clearItems() {
        // super.delete is needed because this class's delete takes entry indices. Each deletion
        // shifts the rest down, so the loop stops when only the headers remain.
        while (headerCount < size()) {
            super.delete(headerCount);
        }
        
        selections.removeAllElements();
    }

    /**
     * Deletes a list entry: its label item, its spacer and its selection flag.
     * @param elementNum
     */
    public void delete(int elementNum) {
        int itemNum = elementNum * 2;
        itemNum += headerCount;

        // The spacer is deleted before the label so that itemNum still points at the label; the
        // reverse order would delete the next entry's label.
        super.delete(itemNum + 1);
        super.delete(itemNum);
        selections.removeElementAt(elementNum);
    }
    
    /**
     * Fit policy, font and image are fixed; the matching setters ignore their arguments.
     */
    public int getFitPolicy() {
        return Choice.TEXT_WRAP_ON;
    }

    public Font getFont(int elementNum) {
        return Font.getDefaultFont();
    }

    public Image getImage(int elementNum) {
        return null;
    }

    /**
     * For example, selections [false, true] with a length-4 array give [false, true, false, false]
     * and a return value of 1.
     */
    public int getSelectedFlags(boolean[] selectedArray_return) {
        if (selectedArray_return == null) {
            throw new NullPointerException("boolean[] flag array was null.");
        }

        if (selectedArray_return.length < selections.size()) {
            throw new IllegalArgumentException("boolean[] flag array is too small.");
        }
        
        int numTrue = 0;
        int elementNum = 0;
        Boolean slot = null;
        for (Enumeration e = selections.elements(); e.hasMoreElements();) {
            slot = (Boolean) e.nextElement();
            selectedArray_return[elementNum] = slot.booleanValue();
            if (selectedArray_return[elementNum]) numTrue++;
            elementNum++;
        }
        
        // Blank out the remaining array elements.
        while (elementNum < selectedArray_return.length) {
            selectedArray_return[elementNum] = false;
            elementNum++;
        }
        
        return numTrue;
    }

    /**
     * MULTIPLE mode returns -1. Other modes return the first selected entry, or -1 when the list
     * is empty or nothing is selected.
     */
    public int getSelectedIndex() {
        if (mode == Choice.MULTIPLE) {
            return -1;
        }
        
        int elementNum = 0;
        Boolean slot = null;
        
        for (Enumeration e = selections.elements(); e.hasMoreElements();) {
            slot = (Boolean) e.nextElement();
            
            if (slot.booleanValue()) {
                return elementNum;
            }
            
            elementNum++;
        }

        return -1;
    }

    public String getString(int elementNum) {
        // Maps the entry index to the form index of its label item.
        return ((StringItem) get(elementNum*2 + headerCount)).getText();
    }

    /**
     * The image is ignored. Later entries move down two form items and one selection slot, and the
     * new entry starts unselected.
     */
    public void insert(int elementNum, String stringPart, Image imagePart) {
        int itemNum = elementNum * 2;
        itemNum += headerCount;

        super.insert(itemNum, createLabelItem(stringPart));
        
        // Add a spacer after the label.
        super.insert(itemNum + 1, new Spacer(getWidth(), 1));
        selections.insertElementAt(new Boolean(false), elementNum);
    }

    public boolean isSelected(int elementNum) {
        Boolean slot = (Boolean) selections.elementAt(elementNum);
        return slot.booleanValue();
    }
    
    /**
     * Only the text changes; the selection marker in the label is left as it is.
     */
    public void set(int elementNum, String stringPart, Image imagePart) {
        StringItem labelItem = (StringItem) get(elementNum*2 + headerCount);
        labelItem.setText(stringPart);
    }

    public void setFitPolicy(int fitPolicy) {
    }

    public void setFont(int elementNum, Font font) {
    }

    /**
     * Only the first selections.size() flags are used, and every label marker is refreshed whether
     * its flag changed or not.
     */
    public void setSelectedFlags(boolean[] selectedArray) {
        if (selectedArray == null) {
            throw new NullPointerException("boolean[] flag array was null.");
        }

        if (selectedArray.length < selections.size()) {
            throw new IllegalArgumentException("boolean[] flag array is too small.");
        }
        
        Boolean newValue = null;
        Boolean current = null;
        StringItem labelItem = null;
        boolean flag;

        for (int i = 0; i < selections.size(); i++) {
            current = (Boolean) selections.elementAt(i);
            flag = selectedArray[i];
            
            if (flag != current.booleanValue()) {
                newValue = new Boolean(flag);
                selections.setElementAt(newValue, i);
            }

            flag = selectedArray[i];
            labelItem = (StringItem) get(i*2 + headerCount);
            updateLabel(labelItem, flag);
        }
    }

    /**
     * Outside MULTIPLE mode, the requested entry is turned on and all others off, whatever
     * selected is; in MULTIPLE mode only the requested entry changes, to selected.
     */
    public void setSelectedIndex(int elementNum, boolean selected) {
        int i = 0;
        Boolean slot = null;
        boolean flag;
        StringItem labelItem = null;
        
        for (Enumeration e = selections.elements(); e.hasMoreElements(); i++) {
            slot = (Boolean) e.nextElement();
            flag = slot.booleanValue();

            if (i != elementNum && mode != MULTIPLE) {
                flag = false;
            } else if (i == elementNum && mode != MULTIPLE) {
                // When in exclusive mode, always turn the requested element
                // on.
                flag = true;
            } else if (i == elementNum && mode == MULTIPLE) {
                flag = selected;
            }

            if (flag != slot.booleanValue()) {
                slot = new Boolean(flag);
                selections.setElementAt(slot, i);
            }

            flag = slot.booleanValue();
            labelItem = (StringItem) get(i*2 + headerCount);
            updateLabel(labelItem, flag);
        }
    }
    
    /**
     * Listens for commands on this screen.
     * 
     */
    public void commandAction(Command c, Displayable d) {
        // No user commands.
    }

    /**
     * Listens for item commands that are triggered.  Selecting an entry
     * toggles its selection state.
     * 
     */
    public void commandAction(Command c, Item item) {
        // Finds the entry whose label was clicked and toggles it. Outside MULTIPLE mode,
        // setSelectedIndex turns it on regardless, so clicking the selected entry again keeps it
        // selected.
        if (c == selectCommand) {
            int i = 0;
            Boolean slot = null;
            StringItem justClicked = null;
            
            for (Enumeration e = selections.elements(); e.hasMoreElements(); i++) {
                slot = (Boolean) e.nextElement();
                justClicked = (StringItem) get(i*2 + headerCount);
                
                if (justClicked == item) {
                    setSelectedIndex(i, !slot.booleanValue());
                    break;
                }
            }
        }
    }
    
    private void init() {
        // Items passed to the constructor are counted as header items.
        headerCount = size();
        selections = new Vector();
        
        // A single instance shared by all labels, so commandAction can compare it with ==.
        selectCommand = new Command("Select", "Select", Command.ITEM, 1);
    }
    
    private StringItem createLabelItem(String stringPart) {
        
        StringItem item = new StringItem("", stringPart,
                Item.PLAIN);

        // Vertical shrink keeps each row no taller than its text.
        item.setLayout(Item.LAYOUT_VSHRINK);
        
        // Set the initial label icon.
        updateLabel(item, false);
        
        item.addCommand(selectCommand);
        item.setDefaultCommand(selectCommand);
        item.setItemCommandListener(this);
        
        return item;
    }
    
    /**
     * The marker goes in the item label while the item text stays the entry string, so getString
     * returns the text without a marker.
     */
    private void updateLabel(StringItem labelItem, boolean value) {
        if (mode == IMPLICIT) {
            // Implicit lists get no selection marker.
            labelItem.setLabel("");
        } else if (value && mode != MULTIPLE) {
            // bullet
            labelItem.setLabel("(@)");
        } else if (value) {
            // check
            labelItem.setLabel("[X]");
        } else if (mode != MULTIPLE) {
            // unselected
            labelItem.setLabel("(  )");
        } else {
            // uncheck
            labelItem.setLabel("[  ]");
        }
    }
}
