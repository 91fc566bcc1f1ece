/*
 * A form row whose field takes an e-mail address, so the keyboard suits address entry.
 */
package form;

import android.text.InputType;

/** An e-mail address row. */
public class EmailFormElement extends FormElement {
    public static EmailFormElement newInstance() { return new EmailFormElement(); }

    @Override
    public int getInputType() { return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; }
}
