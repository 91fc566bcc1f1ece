/*
 * Shows verses or notes as cards with open, copy and share actions. The constructor reads the
 * Options preferences for the Bible version and book names and sets up the share dialog.
 * onBindViewHolder fills each card from a VerseItem and stores its book code, chapter and verse as
 * view tags, which the listeners read back. Opening a card saves the passage to the livro, cap and
 * ver preferences, requests a backup and starts one of two main activities. Sharing shows a fixed
 * four-option menu. setItems replaces the whole list and refreshes it.
 */
package app.adapters2;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.google.android.material.snackbar.Snackbar;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VerseListAdapter extends RecyclerView.Adapter<VerseListAdapter.VerseViewHolder> {
    public Context context;
    /**
     * Read only in onBindViewHolder, where it hides the action views when the list holds exactly
     * one item. It starts false.
     */
    Boolean hideActions = false;
    /**
     * setItems replaces this with a fresh copy, so the list given to the constructor is used only
     * until then.
     */
    private List<VerseItem> items;

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    String version;
    String[] bookNames;

    public VerseListAdapter(List<VerseItem> items, Context ctx) {
        this.items = items;
        this.context = ctx;

        // Building the share objects casts the context to Activity. If that cast or the SDK fails,
        // the error is ignored and shareDialog stays null.
        try {
            callbackManager = CallbackManager.Factory.create();
            this.shareDialog = new ShareDialog((Activity) ctx);
        } catch (Exception|IllegalAccessError e) {}

        backupManager = new BackupManager(ctx);
        // version comes from the versaob key, with the versao_inicial string resource as the
        // default, and selects the book-name array.
        prefs = ctx.getSharedPreferences("Options", ctx.MODE_PRIVATE);

        version = prefs.getString("versaob", ctx.getString(R.string.versao_inicial));
        bookNames = ThemeUtils.getBookNames(version, ctx);
        prefsEditor = prefs.edit();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final VerseViewHolder holder, int pos) {
        // title and note (rendered as HTML) fill the card. book goes through
        // ThemeUtils.getBookCode before it is stored as a tag.
        VerseItem item = items.get(pos);
        holder.titleView.setText(item.title);
        holder.textView.setText(Html.fromHtml(item.note));
        holder.cardView.setTag(R.string.key_livro, ThemeUtils.getBookCode(item.book));
        // chapter and verse must box to Integer, because the click and share listeners cast these
        // tags back to Integer.
        holder.cardView.setTag(R.string.key_capitulo, item.chapter);
        holder.cardView.setTag(R.string.key_versiculo, item.verse);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putString("livro", String.valueOf(v.getTag(R.string.key_livro)));
                prefsEditor.putInt("cap", (Integer) v.getTag(R.string.key_capitulo));
                prefsEditor.putInt("ver", (Integer) v.getTag(R.string.key_versiculo));
                // commit writes synchronously, so livro, cap and ver are stored before the
                // activity starts.
                prefsEditor.commit();

                // Tells the backup service that the preferences changed, so a new backup is
                // requested.
                backupManager.dataChanged();

                // escolheumenu defaults to 1, which picks the drawer activity. Any other value
                // keeps YourAppMainActivity.
                int menuPreference = prefs.getInt("escolheumenu", 1);

                Intent i = new Intent(v.getContext(), YourAppMainActivity.class);

                if(menuPreference==1){
                    i = new Intent(v.getContext(), YourAppMainActivityDrawer.class);
                }

                // FLAG_ACTIVITY_NEW_TASK lets the launch succeed from the view's context even when
                // that context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(i);
            }
        });


        // The note string is copied as stored, without HTML rendering.
        holder.copyButton.setTag(item.note);
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText(String.valueOf(v.getTag()));

                Snackbar.make(holder.itemView, context.getString(R.string.texto_copiado), Snackbar.LENGTH_LONG).show();
            }
        });


        // The text and the passage travel on the share button under separate resource-id tag keys,
        // so the listener can hand all four values to shareVerse.
        holder.shareButton.setTag(R.string.key_nota, item.note);
        holder.shareButton.setTag(R.string.key_livro, ThemeUtils.getBookCode(item.book));
        holder.shareButton.setTag(R.string.key_capitulo, item.chapter);
        holder.shareButton.setTag(R.string.key_versiculo, item.verse);

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVerse(String.valueOf(v.getTag(R.string.key_nota)), String.valueOf(v.getTag(R.string.key_livro)), (Integer) v.getTag(R.string.key_capitulo), (Integer) v.getTag(R.string.key_versiculo));
            }
        });


        // Both icons are hidden on every bind, whatever the item holds.
        holder.bookmarkIcon.setVisibility(View.GONE);
        holder.noteIcon.setVisibility(View.GONE);

        // With exactly one item and hideActions set, all four action views become INVISIBLE. They
        // then keep their space, so the bookmark and note icons switch from GONE to occupying
        // layout room.
        if(getItemCount()==1 && hideActions){
            holder.bookmarkIcon.setVisibility(View.INVISIBLE);
            holder.copyButton.setVisibility(View.INVISIBLE);
            holder.shareButton.setVisibility(View.INVISIBLE);
            holder.noteIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public VerseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.verse_list_item, parent, false);
        VerseViewHolder verseViewHolder = new VerseViewHolder(v, this.context);
        return verseViewHolder;
    }

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not reach
     * the adapter, then redraws every row.
     */
    public void setItems(List<VerseItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }
    public class VerseViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView textView;
        protected CardView cardView;
        protected ImageView shareButton;
        protected ImageView copyButton;
        protected ImageView bookmarkIcon;
        protected ImageView noteIcon;

        public VerseViewHolder(View v, Context context) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.save_note);
            textView = (TextView) v.findViewById(R.id.textoversiculo);
            bookmarkIcon = (ImageView) v.findViewById(R.id.markItem);
            shareButton = (ImageView) v.findViewById(R.id.shareItem);
            copyButton = (ImageView) v.findViewById(R.id.copyItem);
            noteIcon = (ImageView) v.findViewById(R.id.noteItem);
            cardView = (CardView) v.findViewById(R.id.card_view);
        }
    }


    public void shareVerse(String textversiculo, String hobbie, int intValue1,int intValue2) {
        String hobbie2 = String.valueOf(intValue1);
        String hobbie3 = String.valueOf(intValue2);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = this.context.getPackageManager();
        List<ResolveInfo> adShareLinkList = pm.queryIntentActivities(shareIntent, 0);
        Collections.reverse(adShareLinkList);

        // The which index in the click handler depends on this order: 0 Facebook, 1 WhatsApp, 2
        // the share_copiar entry, 3 the share_outros entry. The icon array must list its drawables
        // in the same order.
        String[] iconArrayDefault = {"Facebook", "WhatsApp", this.context.getString(R.string.share_copiar), this.context.getString(R.string.share_outros)};
        Integer[] colorsArrayDefault = {R.drawable.share_facebook, R.drawable.share_whatsapp, R.drawable.share_copy, R.drawable.share_more};

        IconArrayAdapter adaptersx = new IconArrayAdapter(this.context, iconArrayDefault, colorsArrayDefault);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.compartilhar));

        final String finalHobbieCap = hobbie;
        final String finalHobbieVer2 = hobbie2;
        final String finalHobbieVer3 = hobbie3;

        // The passage text, a newline and the link made from the version, book code, chapter and
        // verse. Only the WhatsApp choice sends this combined text.
        final String finalTextoversiculo = textversiculo + "\n https://verses.example/app/"+version+"/"+finalHobbieCap+"/"+finalHobbieVer2+"/"+finalHobbieVer3;
        // The Facebook quote and the system chooser use the text without the link.
        final String finalTextoversiculofacebook = textversiculo;


        builder.setAdapter(adaptersx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The Facebook choice posts the passage link with the text as quote, and only when
                // the SDK reports that link sharing can be shown.
                if (which == 0) {
                    Log.i("Facebook", "Entrei no log do Facebook");
                    if(ShareDialog.canShow(ShareLinkContent.class)) {
                        Log.i("Facebook", "Entrei no log do Facebook 2");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("https://verses.example/app/"+version+"/"+finalHobbieCap+"/"+finalHobbieVer2+"/"+finalHobbieVer3))
                                .setQuote(finalTextoversiculofacebook)
                                .build();
                        shareDialog.show(content);
                    }
                }

                if (which == 1) {

                    //No WhatsApp
                    Intent whatsappIntent = new Intent();
                    // The intent is restricted to the com.whatsapp package. If no matching
                    // activity exists, startActivity throws and the catch ignores it.
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, finalTextoversiculo);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");

                    try {
                        context.startActivity(whatsappIntent);
                    } catch (Exception ex) {
                    }
                }

                if (which == 2) {

                    // The share_copiar entry opens ShareImageActivity, passing the book code,
                    // chapter and verse as strings under livrod, capd and verd.
                    Intent sendAsImage = new Intent(context, ShareImageActivity.class);
                    sendAsImage.putExtra("livrod", finalHobbieCap);
                    sendAsImage.putExtra("capd", finalHobbieVer2);
                    sendAsImage.putExtra("verd", finalHobbieVer3);
                    sendAsImage.putExtra("sver", "0");
                    context.startActivity(sendAsImage);
                }

                if (which == 3) {
                    // The last choice wraps a plain-text send in the system chooser, titled with
                    // the compartilhar string. Launch failures are ignored.
                    Intent textShareIntent = new Intent(Intent.ACTION_SEND);
                    textShareIntent.setType("text/plain");
                    textShareIntent.putExtra(Intent.EXTRA_TEXT, finalTextoversiculofacebook);
                    try {
                        context.startActivity(Intent.createChooser(textShareIntent, context.getString(R.string.compartilhar)));
                    } catch (Exception ex) {
                    }

                }
            }
        });
        // show builds and displays the dialog in one step and returns it, so the cancel and
        // dismiss listeners can be attached afterwards.
        Dialog d = builder.show();
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

}
