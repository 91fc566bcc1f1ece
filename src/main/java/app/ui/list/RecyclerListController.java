/*
 * Sets up a RecyclerView with a vertical LinearLayoutManager, a default item animator and a
 * NoteListAdapter that reports clicks to the given listener. All of this happens in the
 * constructor. After that, the controller passes list items to the adapter and reads them back by
 * position, or finds a FormElement by its tag.
 */
package app.ui.list;

import listadapter.NoteListAdapter;
import listener.ItemClickListener;
import listitem.FormItem;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import form.FormElement;

public class RecyclerListController {

    private NoteListAdapter adapter;

    public RecyclerListController(Context context, RecyclerView recyclerView, ItemClickListener clickListener) {
        setUp(context, recyclerView, clickListener);
    }

    private void setUp(Context context, RecyclerView recyclerView, ItemClickListener clickListener) {
        adapter = new NoteListAdapter(context, clickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setItems(List<FormItem> items) {
        adapter.setItems(items);
    }

    public FormItem getItem(int position) {
        return adapter.getItem(position);
    }

    /** Shows these elements as the list's rows. */
    public void addFormElements(List<FormElement> elements) {
        // The elements are copied into a new list of FormItem so the adapter receives the list
        // type it expects.
        setItems(new ArrayList<FormItem>(elements));
    }

    /** The element with this tag, or null. */
    public FormElement getFormElement(int tag) {
        // Searches every adapter item in order and returns the first whose tag matches. If no item
        // matches, the result is null.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The matching item is cast to FormElement, so this works only when the item with that
            // tag is a FormElement, as it is after addFormElements.
            if (adapter.getItem(i).getTag() == tag) return (FormElement) adapter.getItem(i);
        }
        return null;
    }
}
