package listitem;

/** One labelled input row of a form: its tag, title, hint, typed value and input type. */
public abstract class FormItem {
    protected int tag;
    protected String title;
    protected String hint;
    protected String value;

    /** The android.text.InputType the row's field takes. */
    public abstract int getInputType();

    public int getTag() { return tag; }
    public String getTitle() { return title; }
    public String getHint() { return hint; }
    public String getValue() { return value == null ? "" : value; }
}
