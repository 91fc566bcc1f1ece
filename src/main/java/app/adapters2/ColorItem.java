package app.adapters2;

/**
 * A marker colour choice: the name shown, the colour, and the stored code (hex without "#", empty
 * for the built-in colours).
 */
public class ColorItem {
    public final String name;
    public final int color;
    public final String code;

    public ColorItem(String name, int color, String code) {
        this.name = name;
        this.color = color;
        this.code = code;
    }
}
