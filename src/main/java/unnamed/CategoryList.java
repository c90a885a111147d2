/*
 * Keeps a synchronized Vector free of equal duplicates: single and bulk adds skip any value
 * already present, while insert and set move an existing copy to the target position instead of
 * adding another.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a simple derivative from Vector that only allows non-duplicate
 * values.
 */
public final class CategoryList extends Vector {

    /**
     * Create a new empty List object.
     */
    public CategoryList() {
    }

    /**
     * This method adds only new elements to the Category List.
     */
    public final synchronized void addElement(Object obj) {
        // indexOf compares with equals, so a distinct but equal object is skipped too.
        if (this.indexOf(obj, 0) >= 0) return;
        super.addElement(obj);
    }

    public final synchronized void addAllUnique(Vector srcList) {
        // A null or empty source is a no-op.
        if (srcList == null || srcList.isEmpty()) return;
        Enumeration elements = srcList.elements();
        this.addUniqueFrom(elements);
    }

    private synchronized void addUniqueFrom(Enumeration elements) {
        if (elements == null) return;
        while (elements.hasMoreElements()) this.addElement(elements.nextElement());
    }

    public final synchronized void setAllElements(Object[] objs) {
        // setSize grows or truncates the list to exactly objs.length before the slots are
        // overwritten.
        this.setSize(objs.length);
        for (int i = 0; i < objs.length; i++) {
            super.setElementAt(objs[i], i);
        }
    }

    public final synchronized void insertElementAt(Object obj, int index) {
        int existingIndex;
        if ((existingIndex = this.indexOf(obj)) >= 0) {
            super.removeElementAt(existingIndex);
            // The target shifts down when removal came first: [A,B,C] with insert A at 2 removes
            // index 0 to give [B,C], then inserts at 1, giving [B,A,C].
            super.insertElementAt(obj, (existingIndex < index ? index - 1 : index));
        } else {
            super.insertElementAt(obj, index);
        }
    }

    public final synchronized void setElementAt(Object obj, int index) {
        int existingIndex;
        if ((existingIndex = this.indexOf(obj)) >= 0 && existingIndex != index) {
            super.removeElementAt(existingIndex);
            // Example: [A,B,C] with set A at 2 gives [B,A], so the list shrinks and C is
            // overwritten.
            super.setElementAt(obj, (existingIndex < index ? index - 1 : index));
        } else {
            super.setElementAt(obj, index);
        }
    }
}
