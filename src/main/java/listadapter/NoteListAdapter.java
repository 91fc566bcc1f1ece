/*
 * Binds form rows to editable rows and writes typing back. Each holder keeps one text watcher for
 * its whole life, and onBindViewHolder repoints the holder at the row it now shows. The watcher
 * copies changed text into that row's value and notifies the listener. Every item must be a
 * FormElement, since binding casts it.
 */
package listadapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;

import java.util.ArrayList;
import java.util.List;

import form.FormElement;
import listener.ItemClickListener;
import listitem.FormItem;

/** Shows form rows (title over an editable value); typing stores the value and tells the listener. */
public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.Holder> {

    private final Context context;
    private final ItemClickListener listener;
    /**
     * Starts empty so getItemCount is 0 before setItems; setItems keeps the caller's list itself,
     * not a copy.
     */
    private List<FormItem> items = new ArrayList<>();

    public NoteListAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<FormItem> items) {
        this.items = items;
        // A full refresh, since the new list may differ in both size and content.
        notifyDataSetChanged();
    }

    public FormItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.form_text_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FormElement item = (FormElement) items.get(position);
        // Detached while binding: setInputType and setText fire the watcher, which must store only typing.
        holder.item = null;
        holder.title.setText(item.getTitle());
        holder.value.setHint(item.getHint());
        holder.value.setInputType(item.getInputType());
        holder.value.setText(item.getValue());
        holder.item = item;
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final EditText value;
        /**
         * The row this holder currently shows; it is null during binding, so the watcher ignores
         * text set by code.
         */
        FormElement item;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.form_title);
            value = v.findViewById(R.id.form_value);
            value.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) {
                    // Text equal to the stored value is neither stored nor reported; a null value
                    // reads as "", so an empty field matches it.
                    if (item == null || s.toString().equals(item.getValue())) return;
                    item.setValue(s.toString());
                    if (listener != null) listener.onValueChanged(item);
                }
            });
        }
    }
}
