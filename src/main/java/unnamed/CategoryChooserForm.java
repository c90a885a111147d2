/*
 * Shows a titled list of categories to pick from, optionally led by a NONE entry, and maps the
 * picked row back to its Category. setCategories fills a CategoryList and the visible labels in
 * the same order, so a row index is also a list index, and getSelectedCategory relies on that.
 * init builds the fixed parts once: a previous-categories item, a one-pixel spacer and the back,
 * OK and suggestions commands.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class CategoryChooserForm extends SelectableForm
{
    private RenlerexApp app;
    /**
     * setCategories reads this flag, so it must be set before that call. init sets it to false.
     */
    public boolean includeNone;
    private StringItem previousCategoriesItem;
    private CategoryList categories;
    private Command backCommand;
    private Command okCommand;
    private Command suggestionsCommand;

    public CategoryChooserForm(RenlerexApp app)
    {
        super("");
        this.app = app;
        app.createLogger("com.renlerex.ebay.j2me.ChooseCategoryForm");
        init();
    }

    public final Category getSelectedCategory()
    {
        int i;
        if ((i = getSelectedIndex()) < 0)
            return null;
        // Returns null for rows beyond the category list rather than throwing.
        if (i > categories.size() - 1)
            return null;
        else
            return (Category)categories.elementAt(i);
    }

    public final void setCategories(Vector allCategories, Category selectedCategory)
    {
        clearItems();
        categories.removeAllElements();
        Vector labels = new Vector();
        int i = -1;
        // j is the row index the next category will get. It starts at 1 when the NONE row takes
        // row 0.
        int j = includeNone ? 1 : 0;
        if (includeNone)
        {
            // An empty Category stands for NONE, so picking that row returns a Category rather
            // than null.
            categories.addElement(new Category());
            labels.addElement("NONE");
        }
        if (allCategories != null)
        {
            for (Enumeration enumeration = allCategories.elements(); enumeration.hasMoreElements();)
            {
                Category category = (Category)enumeration.nextElement();
                // Categories without a name are skipped
                if (category.title == null || category.title.length() == 0)
                    continue;
                categories.addElement(category);
                if (selectedCategory != null && category.title.equals(selectedCategory.title))
                    i = j;
                labels.addElement(CategoryStore.formatCategory(category, false, false).toString());
                j++;
            }
        }
        j = 0;
        for (Enumeration enumeration = labels.elements(); enumeration.hasMoreElements(); j++)
        {
            append((String)enumeration.nextElement(), null);
            if (i == j)
                setSelectedIndex(j, true);
        }
    }

    private void init()
    {
        Display.getDisplay(app);
        includeNone = false;
        categories = new CategoryList();
        previousCategoriesItem = new StringItem(app.appMessages.getMessage("previous.categories.label"), "");
        backCommand = new Command(app.appMessages.getMessage("back.label"), Command.BACK, 1);
        suggestionsCommand = new Command(app.appMessages.getMessage("suggestions.label"), Command.SCREEN, 10);
        okCommand = new Command(app.appMessages.getMessage("ok.label"), Command.OK, 50);
        setTitle(app.appMessages.getMessage("choose.category.title"));
        addItem(previousCategoriesItem);
        addItem(new Spacer(getWidth(), 1));
        addCommand(backCommand);
        addCommand(okCommand);
        addCommand(suggestionsCommand);
    }
}
