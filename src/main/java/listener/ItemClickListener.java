package listener;

import form.FormElement;

/** Told each time the value of a form row changes. */
public interface ItemClickListener {
    void onValueChanged(FormElement element);
}
