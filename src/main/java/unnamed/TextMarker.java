/*
 * Fixed set of two-character text prefixes exposed as five shared constants, each returning its
 * prefix from toString. The private constructor prevents instances from outside the class.
 */
package unnamed;

public final class TextMarker
{
    public static final TextMarker HASH = new TextMarker("# ");
    public static final TextMarker STAR = new TextMarker("* ");
    public static final TextMarker INDENT = new TextMarker("  ");
    public static final TextMarker QUESTION = new TextMarker("? ");
    public static final TextMarker BANG = new TextMarker("! ");

    private String text;

    static {
        new TextMarker("!!");
    }
    
    private TextMarker(String text) {
        this.text = text;
    }

    public String toString() {
        return this.text;
    }
}
