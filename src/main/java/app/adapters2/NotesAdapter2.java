/*
 * Shows saved verse notes as cards in a RecyclerView and lets the user open the verse, copy,
 * share, edit or delete each note. Notes live in the "Options" SharedPreferences under keys
 * "anotacoes_<book>_<chapter>_<verse>"; edits and deletions write through the shared prefsEditor,
 * commit, call BackupManager.dataChanged, then update the in-memory notes list and notify the
 * changed row. Each row's buttons carry the verse coordinates in view tags set while binding, and
 * the click handlers read them back. When zerou is set and exactly one note is listed, that row's
 * action buttons are hidden.
 */
package app.adapters2;

import com.pelnevio.bibleoffline_pt_ra.R;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotesAdapter2 extends RecyclerView.Adapter<NotesAdapter2.NoteViewHolder> {

    /**
     * Backing list; ConfirmDeleteListener removes from it and showEditDialog updates it, both by
     * adapter position.
     */
    List<VerseItem> notes;
    String[] Lis;
    Boolean zerou = false;
    /**
     * Version code read from "versaob"; it becomes a segment of the link shared to Facebook.
     */
    String versao;
    private SharedPreferences prefs;
    /**
     * Text field of the most recently opened edit dialog, read by its save handler.
     */
    EditText editor;
    public Context context;
    BackupManager mBackupManager;
    ViewGroup mParent;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * One editor reused for every write, here and in ConfirmDeleteListener; each group of puts is
     * followed by commit().
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * The currently shown edit dialog; each showEditDialog call replaces it, and the cancel and
     * save handlers close whichever one is current.
     */
    AlertDialog dialog;

    /**
     * context must be an Activity: sharing, the chooser adapter and opening a verse all cast it.
     */
    public NotesAdapter2(List<VerseItem> notes, Context c, ViewGroup mParent,Boolean zerou) {
        this.notes = notes;
        context = c;
        this.mParent = mParent;
        // Any failure while setting up the Facebook helpers is swallowed, so callbackManager and
        // shareDialog can stay null after construction.
        try {
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog((Activity) context);
        } catch (Exception | IllegalAccessError ignored) {
        }
        mBackupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Falls back to the app's default version string resource when "versaob" was never saved.
        versao = prefs.getString("versaob", context.getString(R.string.versaob));
        Lis = ThemeUtils.getBookNames(versao,context);
        prefsEditor=prefs.edit();
        this.zerou=zerou;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Opens a dialog prefilled with the note stored for book, chapter and verse; saving writes the
     * text back to preferences and to the list item at position.
     */
    protected void showEditDialog(final String datetime, String date, final int book, final int chapter, final int vers, final View ve,final int  position) {
         String text= prefs.getString("anotacoes_" + book + "_" + chapter + "_" + vers, "");

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.share, (ViewGroup) ve.findViewById(R.id.layout_root));
        final Button cancel = (Button) textEntryView.findViewById(R.id.button1);
        // The share layout is reused: button2 becomes the save button, button1 cancels, and the
        // other share icons are hidden.
        final ImageView share = (ImageView) textEntryView.findViewById(R.id.button2);
        share.setColorFilter(ThemeUtils.getColorFromAttr(context,R.attr.cor_letra_principal));
        ImageView carta= (ImageView) textEntryView.findViewById(R.id.button3);
        carta.setVisibility(View.GONE);
        ImageView twittir= (ImageView) textEntryView.findViewById(R.id.button5);
        twittir.setVisibility(View.GONE);
        ImageView insta= (ImageView) textEntryView.findViewById(R.id.button6);
        insta.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
         editor = (EditText) textEntryView.findViewById(R.id.sg_share);
        editor.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(textEntryView);
        dialog = builder.create();

        cancel.setOnClickListener(v -> {
            dialog.cancel();
        });

        // saves the edited note and refreshes the item
          share.setOnClickListener (v -> {

                  // This key must match the delete button's tag set in onBindViewHolder, so a
                  // later delete removes the same entry.
                  prefsEditor.putString("anotacoes_" + book + "_" + chapter + "_" + vers,  editor.getText().toString());
                  prefsEditor.commit();
                  mBackupManager.dataChanged();
                dialog.cancel();
                  VerseItem old = notes.get(position);
                  old.note = editor.getText().toString();
                  // Rebinds only that row so it shows the new note text.
                  notifyItemChanged(position, old);

      });
         dialog.show();

    }

    /**
     * Sets the texts and attaches five click handlers; each reads its data from view tags or the
     * holder, not from item, and all are replaced on every bind.
     */
    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        VerseItem item = notes.get(position);
        holder.titleView.setText(item.getTitle());
        holder.noteView.setText(item.getNote());
        // The card stores the book code from ThemeUtils.getBookCode, while the edit button stores
        // the raw book number, which showEditDialog needs to build the preference key.
        holder.card.setTag(R.string.livrobiblia, ThemeUtils.getBookCode(item.book));
        holder.card.setTag( R.string.cap, item.chapter);
        holder.card.setTag(R.string.ver, item.verse);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     // Saves the card's book code, chapter and verse under "livro", "cap" and
                     // "ver", then opens YourAppMainActivityDrawer when "escolheumenu" is 1 or
                     // unset, otherwise YourAppMainActivity.
                     prefsEditor.putString("livro", String.valueOf(v.getTag(R.string.livrobiblia)));
                 prefsEditor.putInt("cap", (Integer) v.getTag(R.string.cap));
                 prefsEditor.putInt("ver", (Integer) v.getTag(R.string.ver));
                prefsEditor.commit();
                mBackupManager.dataChanged();
                int g= prefs.getInt("escolheumenu", 1);
                Intent intent = new Intent(context, YourAppMainActivity.class);
                if(g==1){
                     intent = new Intent(context, YourAppMainActivityDrawer.class);
                 }
                  ((Activity) context).startActivity(intent);
            }
        });
        holder.copyButton.setTag(item.getNote());
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Uses the older text-only clipboard API, which takes the note through
                    // setText.
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(String.valueOf(v.getTag()));
                    Snackbar.make(holder.itemView, context.getString(R.string.copy), Snackbar.LENGTH_LONG).show();

            }
        });
         // This tag is the exact preference key ConfirmDeleteListener removes.
         holder.deleteButton.setTag("anotacoes_" + item.book + "_" + item.chapter + "_" + item.verse);
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,holder));
           holder.shareButton.setTag(R.string.TEXT, item.getNote());
        holder.shareButton.setTag(R.string.livrobiblia, ThemeUtils.getBookCode(item.book));
        holder.shareButton.setTag( R.string.cap, item.chapter);
        holder.shareButton.setTag(R.string.ver, item.verse);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVerse(String.valueOf(v.getTag(R.string.TEXT)),String.valueOf(v.getTag(R.string.livrobiblia)),(Integer) v.getTag(R.string.cap),(Integer) v.getTag(R.string.ver));

            }
        });
               holder.editButton.setTag(R.string.TEXT, item.getNote());
        holder.editButton.setTag(R.string.livrobiblia, item.book);
        holder.editButton.setTag( R.string.cap, item.chapter);
        holder.editButton.setTag(R.string.ver, item.verse);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position comes from the holder at click time, so the save lands on the row's
                // current index.
                showEditDialog(context.getString(R.string.nota),context.getString(R.string.editarpost),(Integer) v.getTag(R.string.livrobiblia),(Integer) v.getTag(R.string.cap),(Integer) v.getTag(R.string.ver),v,holder.getAdapterPosition());

            }
        });


     Log.v("NOTAS",    "itemcount "+ getItemCount()  );
        Log.v("NOTAS",    "zerou "+ zerou  );

        // Buttons are set visible again in the other branch because holders are recycled and may
        // arrive hidden.
        if(getItemCount() == 1 && zerou){

            holder.editButton.setVisibility(View.INVISIBLE);
            holder.copyButton.setVisibility(View.INVISIBLE);
            holder.shareButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);

        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.copyButton.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_item, parent, false);
        return new NoteViewHolder(view,context);
    }

    /**
     * Copies the list, not the VerseItem objects, so later changes to the caller's list don't
     * reach the adapter; then rebinds all rows.
     */
    public void setNotes(List<VerseItem> notes) {
        this.notes = new ArrayList<>();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    /**
     * Looks up the note card's views once per inflated row for onBindViewHolder to fill.
     */
    public  class NoteViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView noteView;
        protected ImageView editButton;
        protected ImageView shareButton;
        protected ImageView copyButton;
        protected ImageView deleteButton;
        protected CardView card;

        public NoteViewHolder(View itemView, Context context) {

            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txtpassagem);
            noteView = (TextView) itemView.findViewById(R.id.txtdatenotas);
            editButton = (ImageView) itemView.findViewById(R.id.edit_btn);
            shareButton = (ImageView) itemView.findViewById(R.id.share_btn);
            copyButton = (ImageView) itemView.findViewById(R.id.card_btn);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_btn);
            card = (CardView) itemView.findViewById(R.id.card_view);

        }
    }

    /**
     * Lists every activity that accepts text/plain ACTION_SEND, in reversed order, in a dialog
     * backed by ResolveInfoAdapter. A target whose package name contains "facebook" gets a link
     * built from version, book, chapter and verse with the note as quote; any other target gets
     * the note text.
     */
    public void shareVerse(final String text, final String livro, final Integer cap, final Integer v) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        List<ResolveInfo> resInfo3 = context.getPackageManager().queryIntentActivities(shareIntent, 0);

        Collections.reverse(resInfo3);
        Log.v("Share", String.valueOf(resInfo3.toString()));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.menushare));
        final ResolveInfoAdapter adapter = new ResolveInfoAdapter((Activity) context, R.layout.rowtext, resInfo3.toArray());
        builder.setAdapter(adapter,
                (dialog, which) -> {
                    ResolveInfo item = (ResolveInfo) adapter.getItem(which);
                    Log.v("Share", item.activityInfo.packageName);
                    if (item.activityInfo.packageName.contains("facebook")) {

                         // A link is shared only when ShareDialog.canShow allows ShareLinkContent.
                         // Otherwise choosing that target does nothing.
                         if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse("https://scripture-share.example/app/" + versao + "/" + livro + "/" + String.valueOf(cap) + "/" + String.valueOf(v)))
                                    .setQuote(text).build();
                            shareDialog.show(linkContent);
                        }

                    } else {

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // Naming the chosen activity directly skips the system chooser.
                        sendIntent.setClassName(item.activityInfo.packageName, item.activityInfo.name  );
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        ((Activity) context).startActivity(sendIntent);
                    }

                });
        builder.create().show();

    }

}
