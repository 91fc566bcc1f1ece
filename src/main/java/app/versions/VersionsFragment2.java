/*
 * Builds a screen listing the installed Bible versions and lets the user choose a second version
 * for a split view. onCreateView merges the bundled version list with "sqlite_" files found in the
 * external versions folder, and marks each version available or not by whether its ".jpg" file
 * exists. It fills parallel arrays, then keeps only the available versions in the adapter items
 * and in the titles, versionIds and versionLabels lists that the picker dialog reads. Turning the
 * split switch on opens that dialog. A pick gunzips the chosen file into the app's databases
 * folder as "second.split", saves it in the "Options" preferences and restarts the main activity.
 */
package app.versions;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import app.adapters2.BookInfo;
import app.adapters2.ThemeUtils;
import app.adapters2.VersionsAdapter;

public class VersionsFragment2 extends Fragment {

    /**
     * Holds the parent view group passed to onCreateView; nothing in this class reads it
     * afterwards.
     */
    private ViewGroup container;
    final String tag = "maintag";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Value 1 is read from the "modo" preference and makes every icon take the night-mode letter
     * colour.
     */
    Integer mode;
    private Context context;
    boolean splitEnabled;
    boolean splitChecked;
    private BackupManager backupManager;
    /**
     * Static, so it is shared by every instance; each onCreateView replaces it with a new list.
     */
    private static List<BookInfo> items;
    /**
     * selectedIndex and savedIndex point into the full version arrays, not into the filtered items
     * list; selectedIndex keeps its old value, or 0, when no code matches the saved version.
     */
    int count, savedIndex, pendingIndex, favoriteIndex, selectedIndex;
    int sectionNumber = 1;

    /**
     * availability[k] is 1 when version k can be used and 0 otherwise; it is parallel to codes,
     * names, subtitles and types.
     */
    Integer availability[], lastChoice;
    List<String> titles;
    List<String> versionIds;
    List<String> versionLabels;
    String savedVersion, codes[], names[], subtitles[], types[];

    View rootView;
    RecyclerView recyclerView;
    VersionsAdapter adapter;
    LinearLayout splitLayout;
    TextView mainVersionLabel, splitVersionLabel;
    private FirebaseAuth auth;

    /**
     * Builds the fragment with its section number in the arguments bundle, because onCreate reads
     * that bundle without a null check and falls back to 1 only when the key is missing.
     */
    public static VersionsFragment2 newInstance(int sectionNumber) {
        VersionsFragment2 fragment = new VersionsFragment2();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionNumber = getArguments().getInt("section_number", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.container = container;
        backupManager = new BackupManager(context);
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        splitEnabled = prefs.getBoolean("split", false);
        savedVersion = prefs.getString("versaob", getString(R.string.versao_inicial));
        lastChoice = 0;
        pendingIndex = 0;
        favoriteIndex = 0;
        splitChecked = false;

        // Records this fragment's class name under the next "tfragment_N" key and increments the
        // counter, so opening it three times writes tfragment_0, tfragment_1 and tfragment_2 and
        // sets tfragment_size to 3.
        int tfragSize = prefs.getInt("tfragment_size", 0);

        prefsEditor.putString("tfragment_" + tfragSize, this.getClass().getSimpleName());
        tfragSize++;
        prefsEditor.putInt("tfragment_size", tfragSize);
        prefsEditor.commit();

        rootView = inflater.inflate(R.layout.fragment_versions, container, false);
        auth = FirebaseAuth.getInstance();

        // Each array entry is four fields separated by ';': code, name, subtitle and type, in that
        // order, as the split at the next loop shows.
        List<String> myversionsList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.versions_array)));

        //preciso conferir se no dir "versions" existem arquivos sqlite_, se existirem adiciona-los
        File directory = getActivity().getExternalFilesDir(null);
        File sqlite_file = new File(directory, "/" + getActivity().getPackageName() + "/versions/");
        File[] files = sqlite_file.listFiles();//lista de arquivos em /versions/
        if (files != null) {//se nao for nulo

            boolean sqlite8inc = false; //verifica se ja incluiu a entrada Sqlite na lista
            for (int i = 0; i < files.length; i++) {//para cada arquivo da lista, se for um arquivo SQLITE adiciona a lista das versoes
                File file = files[i];
                // Only names starting with the "sqlite_" prefix are listed; others are skipped.
                Log.v("Sqlite", file.getName());
                if (file.getName().startsWith("sqlite_")) {
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    if (!sqlite8inc) {
                        // One "Sqlite" header entry is added before the first sqlite file only;
                        // like any entry, its availability depends on whether "0.jpg" exists,
                        // unless it falls at index 1.
                        myversionsList.add("0;Sqlite;0;Sqlite");
                        sqlite8inc = true;
                    }
                    // The last four characters are dropped as the extension, and the characters
                    // after the 7-character "sqlite_" prefix form the display name; for example,
                    // "sqlite_kjv.jpg" becomes "sqlite_kjv;Bíblia Sqlite: kjv;sqlite_kjv;Sqlite".
                    myversionsList.add(file.getName().substring(0, file.getName().length() - 4)+";Bíblia Sqlite: "+file.getName().substring(7, file.getName().length()-4)+";"+file.getName().substring(0, file.getName().length()-4)+";Sqlite");
                }
            }
        }

        String[] versions = new String[myversionsList.size()];
        myversionsList.toArray(versions);

        count = versions.length;
        names = new String[count];
        codes = new String[count];
        availability = new Integer[count];
        subtitles = new String[count];
        types = new String[count];

        //for para montar a lista de versões mesmo não estando salva para seleção
        for (int k = 0; k < count; k++) {
            String[] str_id = versions[k].split(";");
            names[k] = str_id[1];
            codes[k] = str_id[0];
            subtitles[k] = str_id[2];

            types[k] = str_id[3];

            // contentEquals compares characters exactly, so the stored "versaob" code must match a
            // code byte for byte for the selection to be found.
            if (codes[k].contentEquals(savedVersion)) {
                selectedIndex = k;
                savedIndex = k;
            }

            String file = codes[k];
            File saved = new File(directory, "/" + getActivity().getPackageName() + "/versions/" + file + ".jpg");

            // Position 1 of the merged list is marked available even when its file is absent.
            if ((!saved.exists()) && (k != 1)) {//o arquivo da versão não existe (o índice 1 está sempre disponível)
                availability[k] = 0;//indica que esta versao não existe
            } else {
                availability[k] = 1;//indica que esta versão existe
            }
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_versions);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        items = new ArrayList<>();
        titles = new ArrayList<>();
        versionIds = new ArrayList<>();
        versionLabels = new ArrayList<>();

        for (int k = 0; k < names.length; k++) {//monta os itens da lista
            BookInfo item = new BookInfo();
            item.shortName = names[k];
            item.link = codes[k];
            item.title = subtitles[k];
            item.subtitle = types[k];
            item.footer = String.valueOf(k);

            // This branch is taken only for unavailable versions, with "german_luther_1912" always
            // sent to the else branch; it decides only the icon, because list membership is
            // decided by availability alone further down.
            if ((availability[k] != 1) && (!"german_luther_1912".contentEquals(codes[k]))) {//versão não salva
                Drawable icon;

                icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_version_unchecked, getContext().getTheme());
                if (mode == 1) { //define a cor do icone de acordo com o modo noturno ou não
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.nightModeCardLetters), PorterDuff.Mode.SRC_ATOP);
                }//fim if nightmode
                // The version currently in use gets the checked icon tinted with the theme's
                // divider_color_aux colour and becomes the scroll target, whichever branch it
                // falls in.
                if (codes[k].contentEquals(savedVersion)) {
                    icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_version_checked, getContext().getTheme());
                    icon.setColorFilter(ThemeUtils.getColorFromAttr(context, R.attr.divider_color_aux), PorterDuff.Mode.SRC_ATOP);
                    linearLayoutManager.scrollToPositionWithOffset(k, 0);
                    favoriteIndex = k;
                }

                item.icon = icon;

            } else {//versão salva
                Drawable icon;

                // Every available version shows the checked icon, so the unchecked icon appears
                // only for versions without a file.
                icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_version_checked, getContext().getTheme());
                if (mode == 1) { //define a cor do icone de acordo com o modo noturno ou não
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.nightModeCardLetters), PorterDuff.Mode.SRC_ATOP);
                }

                if (codes[k].contentEquals(savedVersion)) {
                    icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_version_checked, getContext().getTheme());
                    icon.setColorFilter(ThemeUtils.getColorFromAttr(context, R.attr.divider_color_aux), PorterDuff.Mode.SRC_ATOP);
                    linearLayoutManager.scrollToPositionWithOffset(k, 0);
                    favoriteIndex = k;
                }

                item.icon = icon;
            }

            //define o icone de audio
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            Drawable audio;

            audio = VectorDrawableCompat.create(getResources(), R.drawable.nav9_audio, getContext().getTheme());

            if (user != null) {//usuário entrou
                Log.v("Versoes", "user: Entrei: " + user);
                audio = VectorDrawableCompat.create(getResources(), R.drawable.nav8_audio, getContext().getTheme());
            }

            if (mode == 1) {//define a cor do icone de acordo com o modo noturno ou não
                audio.setColorFilter(ContextCompat.getColor(getActivity(), R.color.nightModeCardLetters), PorterDuff.Mode.SRC_ATOP);
            }
            item.banner = audio;

            item.rowSpan = 4;

            // Only available versions go into items and the three dialog lists, and all four are
            // appended together; this keeps dialog position i pointing at versionIds.get(i) and
            // versionLabels.get(i).
            if (availability[k] == 1) {//somente versões salvas entram na lista
                items.add(item);
                titles.add(names[k] + " - " + subtitles[k]);
                versionIds.add(codes[k]);
                versionLabels.add(subtitles[k]);
            }

        }

        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new VersionsAdapter(items, context, new VersionsAdapter.VersionsListener() {
            @Override
            public void onClickAudio(String bt, String tt, View v) {
                Log.v("iconclick", "Entrei");
            }

            @Override
            public void onVersionSelected(String bt, String tt, View v) {
                // The tag is parsed as a base-10 integer and used to index the full names and
                // availability arrays.
                String immbook = (String) v.getTag(R.id.holder);
                int indice = Integer.parseInt(immbook);//indice do item na lista

                String codigo = bt;

                // Three outcomes: the tapped code is the one in use, it is available, or it is
                // not; each only shows a Snackbar and changes no state.
                if (codigo.equals(savedVersion)) {//se o codigo for igual ao codigo salvo como "versaob"
                    Log.v(tag, "clicou em: " + codigo + " equal to " + savedVersion);
                    Snackbar.make(rootView, getString(R.string.nowUs) + " " + names[indice], Snackbar.LENGTH_SHORT).show();

                } else if ((availability[indice] == 1)) {//a versão está salva
                    Snackbar.make(rootView, R.string.version_install, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootView, R.string.version_not_installed, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception ignored) {
        }

        splitLayout = (LinearLayout) rootView.findViewById(R.id.splitVersionLayout);
        mainVersionLabel = (TextView) rootView.findViewById(R.id.splitText1);
        splitVersionLabel = (TextView) rootView.findViewById(R.id.splitText2);
        // Shows the subtitle at selectedIndex and the "versaosplitNAME" preference, which
        // copySplitDatabase saves after a successful copy, or "---" when none has been saved.
        mainVersionLabel.setText(getString(R.string.version) + " 1 - " + subtitles[selectedIndex]);
        splitVersionLabel.setText(getString(R.string.version) + " 2 - " + prefs.getString("versaosplitNAME", "---"));

        LinearLayout btSplitVersion = (LinearLayout) rootView.findViewById(R.id.bt_show_split_version);
        btSplitVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVersionDialog();
            }
        });

        Switch splitSwitch = (Switch) rootView.findViewById(R.id.switch_split_on_off);

        // The saved state is applied before the listener is attached, so restoring a checked
        // switch does not open the picker dialog.
        if (splitEnabled) {
            splitLayout.setVisibility(View.VISIBLE);
            splitSwitch.setChecked(true);
        }

        splitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on only opens the dialog; "split" is written as true later by
                // copySplitDatabase, after the copy succeeds. Turning it off writes false right
                // away and asks for a backup.
                if (isChecked) {
                    splitLayout.setVisibility(View.VISIBLE);
                    showVersionDialog();
                } else {
                    splitLayout.setVisibility(View.GONE);
                    prefsEditor.putBoolean("split", false);
                    prefsEditor.commit();
                    backupManager.dataChanged();
                }
            }
        });

        return rootView;
    }

    private void copySplitDatabase(int i, String versionCode, String versionName) {
        try {

            InputStream stream;
            // Dialog position 0 arrives here as 1, so the first entry in the picker is read from
            // the bundled asset and every other pick is read from its ".jpg" file in the external
            // versions folder.
            if (i == 1) {
                stream = getActivity().getAssets().open(getString(R.string.default_version_path));//versão inicial incluída nos assets
            } else {
                stream = new FileInputStream(getActivity().getExternalFilesDir(null).getPath() + "/" + getActivity().getPackageName() + "/versions/" + versionCode + ".jpg");
            }
            GZIPInputStream gunzip;
            // If the gzip header cannot be read, the raw stream is closed here before the
            // exception is rethrown, since the finally block below only closes gunzip.
            try {
                gunzip = new GZIPInputStream(stream);//decodifica para a entrada
            } catch (Exception e) {
                stream.close();
                throw e;
            }
            String outFilename = getActivity().getFilesDir().getPath();//caminho da pasta files

            // The databases folder is taken as a sibling of the files folder: a files path ending
            // in ".../files" gives ".../databases/".
            String outFileFolder = outFilename.substring(0, outFilename.lastIndexOf("/")) + "/databases/";//pasta databases do app
            outFilename = outFileFolder + "second.split";
                /*.split representa o arquivo second.split ou seja a segunda versão que será usada na tela split view*/
            File tmpFile = new File(outFilename + ".tmp");
            OutputStream out = null;
            try {
                out = new FileOutputStream(tmpFile);//copia o segundo arquivo descompactado para o diretorio onde ficam os databases
                byte[] buffer = new byte[1024];//cria uma area de bytes para a cópia
                int length;
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the length bytes actually read.
                while ((length = gunzip.read(buffer)) > 0) {//pega e grava todos os bytes
                    out.write(buffer, 0, length);
                }
                out.flush();
            } finally {
                gunzip.close();//fecha o arquivo de entrada
                if (out != null) {
                    out.close();//fecha o arquivo de saida
                }
            }
            // A failed rename becomes an IOException, so the catch below runs and no preferences
            // are saved for a file that is not in place.
            if (!tmpFile.renameTo(new File(outFilename))) {
                throw new IOException("rename failed");
            }

            File folder = new File(outFileFolder);
            File[] files = folder.listFiles();

            // The split preferences are committed only after the database file is fully in place,
            // then BackupManager is told the data changed.
            prefsEditor.putString("versaosplitCOD", versionCode);
            prefsEditor.putString("versaosplitNAME", versionName);
            prefsEditor.putBoolean("split", true);
            prefsEditor.commit();
            backupManager.dataChanged();

            // "escolheumenu" chooses which main activity to restart: 1, the default, selects the
            // drawer activity. CLEAR_TOP together with the "classw"="splitscreen" extra brings
            // that activity back to open the split screen.
            int escolhe_menu_acessado = prefs.getInt("escolheumenu", 1);
            Intent intent2;
            if (escolhe_menu_acessado == 1) {
                intent2 = new Intent(getActivity(), YourAppMainActivityDrawer.class);//sinal para reiniciar a activity mainapp
            } else {
                intent2 = new Intent(getActivity(), YourAppMainActivity.class);//sinal para reiniciar a activity mainapp
            }
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("classw", "splitscreen");
            startActivity(intent2);
        } catch (Exception e) {
            // Any failure above ends here and only shows a Snackbar; the inner try swallows errors
            // from showing it, for example when getView() returns null.
            try {
                Snackbar snackbar = Snackbar.make(getView(), getActivity().getString(R.string.default_web_client_id), Snackbar.LENGTH_LONG);
                snackbar.show();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reads the titles and versionIds lists that onCreateView fills, so it must only run after the
     * view has been created; the clicked position is passed on as i + 1 together with that
     * version's code and label.
     */
    public void showVersionDialog() {
        CharSequence[] seq = titles.toArray(new CharSequence[titles.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_version));
        builder.setItems(seq, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.v("Plano: Cliquei em:", i + " " + versionIds.get(i));
                copySplitDatabase(i + 1, versionIds.get(i), versionLabels.get(i));

            }
        });
        builder.show();
    }
}
