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
    public boolean includeNone;
    private StringItem previousCategoriesItem;
    private CategoryList categories;
    private Command backCommand;
    private Command okCommand;
    private Command suggestionsCommand;

    public CategoryChooserForm(RenlerexApp midprofileapp)
    {
        super("");
        app = midprofileapp;
        midprofileapp.createLogger("com.renlerex.ebay.j2me.ChooseCategoryForm");
        init();
    }

    public final Category getSelectedCategory()
    {
        int i;
        if ((i = getSelectedIndex()) < 0)
            return null;
        if (i > categories.size() - 1)
            return null;
        else
            return (Category)categories.elementAt(i);
    }

    public final void setCategories(Vector vector, Category category)
    {
        clearItems();
        categories.removeAllElements();
        Vector vector2 = new Vector();
        int i = -1;
        int j = includeNone ? 1 : 0;
        if (includeNone)
        {
            categories.addElement(new Category());
            vector2.addElement("NONE");
        }
        if (vector != null)
        {
            for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
            {
                Category category1 = (Category)enumeration.nextElement();
                // Categories without a name are skipped
                if (category1.title == null || category1.title.length() == 0)
                    continue;
                categories.addElement(category1);
                if (category != null && category1.title.equals(category.title))
                    i = j;
                vector2.addElement(CategoryStore.formatCategory(category1, false, false).toString());
                j++;
            }
        }
        j = 0;
        for (Enumeration enumeration1 = vector2.elements(); enumeration1.hasMoreElements(); j++)
        {
            append((String)enumeration1.nextElement(), null);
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
        backCommand = new Command(app.appMessages.getMessage("back.label"), 2, 1);
        suggestionsCommand = new Command(app.appMessages.getMessage("suggestions.label"), 1, 10);
        okCommand = new Command(app.appMessages.getMessage("ok.label"), 4, 50);
        setTitle(app.appMessages.getMessage("choose.category.title"));
        addItem(previousCategoriesItem);
        addItem(new Spacer(getWidth(), 1));
        addCommand(backCommand);
        addCommand(okCommand);
        addCommand(suggestionsCommand);
    }
}
