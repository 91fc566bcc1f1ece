package form;

import listitem.FormItem;

/** A form row, built by chained setters and looked up by its tag. */
public abstract class FormElement extends FormItem {
    public FormElement setTag(int tag) { this.tag = tag; return this; }
    public FormElement setTitle(String title) { this.title = title; return this; }
    public FormElement setHint(String hint) { this.hint = hint; return this; }
    public FormElement setValue(String value) { this.value = value; return this; }
}
