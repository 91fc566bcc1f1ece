/*
 * A form row whose field takes plain single-line text.
 */
package form;

import android.text.InputType;

/** A single-line text row. */
public class TextFormElement extends FormElement {
    public static TextFormElement newInstance() { return new TextFormElement(); }

    @Override
    public int getInputType() { return InputType.TYPE_CLASS_TEXT; }
}
