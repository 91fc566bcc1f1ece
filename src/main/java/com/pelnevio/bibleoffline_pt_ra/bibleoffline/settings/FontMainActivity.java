/*
 * Lets the user pick a dark-mode switch, one of four font types and a font size, then saves them
 * and returns to the screen that opened it. Current values are read from the "Options" preferences
 * at creation, and the intent extras choose the return target. Picks are held only in fields until
 * save. On save, each choice is written twice: to "Options" under the old keys, and to the default
 * preferences under "NEW_" keys. The backup manager is then told the data changed, a reading-plan,
 * Bible-text or home activity is started, and this screen finishes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapters2.ThemeUtils;

public class FontMainActivity extends Activity {
	/**
	 * Writes the "NEW_" keys to the app's default preferences, in parallel with optionsEditor
	 * writing the "Options" file.
	 */
	SharedPreferences.Editor defaultEditor;
	private SharedPreferences prefs;
	private SharedPreferences.Editor optionsEditor;
	private BackupManager backupManager;
	Integer mode;
	Integer fontType;
	/**
	 * Font type the user has picked but not yet saved, 0 to 3; it starts out equal to the stored
	 * type.
	 */
	Integer selectedFontType;
	TextView fontSizeText;
	SeekBar fontSizeSeekBar;
	float fontSize;
	Button fontTypeButton1;
	Button fontTypeButton2;
	Button fontTypeButton3;
	Button fontTypeButton4;
	/**
	 * Color for unselected font buttons; the selected one uses the theme's cor_destaque_letra
	 * attribute instead.
	 */
	int defaultTextColor;
	Boolean fromBibleText = false;
	private FirebaseAnalytics analytics;
	String planText;
	int planDay;
	int planStartVerse;
	int planEndVerse;
	/**
	 * Return location for the Bible-text screen; these defaults are kept when no extras arrive.
	 */
	String bookId = "01O";
	String chapterId ="1";
	String verseId ="1";
	
	/**
	 * Highlights the tapped font button and resets the other three, recording its index 0 to 3 in
	 * selectedFontType. Nothing is saved until the save button is pressed.
	 */
	public void buttonClicked(View view) {
		int id = view.getId();
        if (id == R.id.font_type_1) {
        	fontTypeButton1.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton2.setTextColor(defaultTextColor);
    		fontTypeButton3.setTextColor(defaultTextColor);
    		fontTypeButton4.setTextColor(defaultTextColor);
    		selectedFontType = 0;
        }  else if (id == R.id.font_type_2) {
        	fontTypeButton2.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton1.setTextColor(defaultTextColor);
    		fontTypeButton3.setTextColor(defaultTextColor);
    		fontTypeButton4.setTextColor(defaultTextColor);
    		selectedFontType = 1;
        }  else if (id == R.id.font_type_3) {
        	fontTypeButton3.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton1.setTextColor(defaultTextColor);
    		fontTypeButton2.setTextColor(defaultTextColor);
    		fontTypeButton4.setTextColor(defaultTextColor);
    		selectedFontType = 2;
        }  else if (id == R.id.font_type_4) {
        	fontTypeButton4.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton1.setTextColor(defaultTextColor);
    		fontTypeButton2.setTextColor(defaultTextColor);
    		fontTypeButton3.setTextColor(defaultTextColor);
    		selectedFontType = 3;
        }
	}
	
	
	/**
	 * Applies the same highlighting for a stored type without changing selectedFontType; a value
	 * outside 0 to 3 leaves every button's color as it was.
	 */
	public void selectFontType (Integer fontType) {
		
		switch (fontType) {
        case 0:
        	fontTypeButton1.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton2.setTextColor(defaultTextColor);
    		fontTypeButton3.setTextColor(defaultTextColor);
    		fontTypeButton4.setTextColor(defaultTextColor);
            break;
        case 1:
        	fontTypeButton2.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton1.setTextColor(defaultTextColor);
    		fontTypeButton3.setTextColor(defaultTextColor);
    		fontTypeButton4.setTextColor(defaultTextColor);
            break;
        case 2:
        	fontTypeButton3.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton1.setTextColor(defaultTextColor);
    		fontTypeButton2.setTextColor(defaultTextColor);
    		fontTypeButton4.setTextColor(defaultTextColor);
            break;
        case 3:
        	fontTypeButton4.setTextColor(ThemeUtils.getColorFromAttr(this,R.attr.cor_destaque_letra));
    		fontTypeButton1.setTextColor(defaultTextColor);
    		fontTypeButton2.setTextColor(defaultTextColor);
    		fontTypeButton3.setTextColor(defaultTextColor);
            break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		backupManager = new BackupManager(this);
		prefs = getSharedPreferences("Options", MODE_PRIVATE);
		optionsEditor = prefs.edit();
		mode = prefs.getInt("modo", 0);
		fontSize = prefs.getFloat("fonte", 18);
		fontType  = prefs.getInt("fonte_tipo", 0);
	    	
		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it; mode 0 keeps the manifest theme.
		if (mode>=1) {setTheme(ThemeUtils.getThemeForMode(mode, true));}

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		analytics = FirebaseAnalytics.getInstance(this);

		Bundle extras = getIntent().getExtras();
		if(extras !=null) {
			// A true flag sends the user back to the Bible text at book/chapter/verse; otherwise
			// the plan extras are read, and planText stays null if absent.
			fromBibleText  = extras.getBoolean("bibleoffline.sal.BOL", false);
			if (fromBibleText) {
				bookId = extras.getString("bibleoffline.sal.LIVRO", "01O");
				chapterId = extras.getString("bibleoffline.sal.CAP", "1");
				verseId =extras.getString("bibleoffline.sal.VER", "1");
			} else {
				planDay = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0);
				planText = extras.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
				planStartVerse = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0);
				planEndVerse  =extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0);
			}
		}
		
		defaultEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		
		Switch modeSwitch = (Switch) findViewById(R.id.switchMode);
		LinearLayout background = (LinearLayout) findViewById(R.id.layoutSetting);
	    
		// modes 1 and 15 are the dark modes
		if (mode!=1 && mode!=15) {modeSwitch.setChecked(false);background.setBackgroundResource(R.color.white_1000);} else {
	    	modeSwitch.setChecked(true);background.setBackgroundResource(R.color.black);
	    }
		
		fontTypeButton1 = (Button) findViewById(R.id.font_type_1);
		fontTypeButton2 = (Button) findViewById(R.id.font_type_2);
		fontTypeButton3 = (Button) findViewById(R.id.font_type_3);
		fontTypeButton4 = (Button) findViewById(R.id.font_type_4);
		defaultTextColor = ContextCompat.getColor(getApplicationContext(), android.R.color.secondary_text_dark);
		selectFontType(fontType);
		// Seeding from the stored type means saving without tapping a button keeps the previous
		// font type.
		selectedFontType = fontType;
		
        fontSizeSeekBar=(SeekBar) findViewById(R.id.seekBarFontSize);
        // The stored float size is rounded for the bar, e.g. 18.4 shows as 18.
        fontSizeSeekBar.setProgress(Math.round(fontSize));
        fontSizeText = (TextView)findViewById(R.id.textSize);
        fontSizeText.setText(String.valueOf(Math.round(fontSize)));

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
  
            @Override  
            public void onStopTrackingTouch(SeekBar seekBar) {
            }  
  
            @Override  
            public void onStartTrackingTouch(SeekBar seekBar) {  
            }  
  
            @Override  
            public void onProgressChanged(SeekBar seekBar, int progress,  
                    boolean fromUser) {  
  
				try {
					// Only the label is clamped: progress 7 displays "10" while the bar itself
					// stays at 7; the save handler applies the same floor.
					if(progress <= 10){progress = 10;}
					fontSizeText.setText(String.valueOf(progress));
				} catch (Exception e){}

            }  
        });
	    	
				  
		Button savetSttings = (Button)findViewById(R.id.saveSettings);
		savetSttings.setOnClickListener(new Button.OnClickListener()
		{
		  
			public void onClick(final View arg0)
			{
				// Checked stores mode 1. Unchecked restores "modo2" (default 0), so a saved modo2
				// of 3 makes mode 3; either way the chosen mode is logged to analytics.
				if (modeSwitch.isChecked()) {
				defaultEditor.putBoolean("NEW_modo", true);
					optionsEditor.putInt("modo", 1);
					try {
						Bundle params = new Bundle();
						params.putInt("modo", 1);
						params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"main");
						analytics.logEvent("themecolor", params );
					} catch (Exception e){}
			    	} else {defaultEditor.putBoolean("NEW_modo", false);
					int modoEditor = prefs.getInt("modo2", 0);
					optionsEditor.putInt("modo", modoEditor);
					try {
						Bundle params = new Bundle();
						params.putInt("modo", modoEditor);
						params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"main");
						analytics.logEvent("themecolor", params);
					} catch (Exception e){}
				}

				// Sizes below 11 are stored as 10: progress 7 saves 10, and progress 22 saves 22,
				// as int "NEW_fonte" and float "fonte".
				int font = 10;
	    	    if (fontSizeSeekBar.getProgress()>10) {font= fontSizeSeekBar.getProgress();}
	    	    defaultEditor.putInt("NEW_fonte", font);
				optionsEditor.putFloat("fonte", font);
	    	    optionsEditor.putInt("fonte_tipo", selectedFontType);
	    	    // The default preferences hold the font type as a string, while "Options" holds it
	    	    // as an int.
	    	    defaultEditor.putString("NEW_fonte_tipo", String.valueOf(selectedFontType));

    	    	defaultEditor.apply();
    	    	optionsEditor.apply();
				// Both editors are applied before notifying the backup manager so the backup sees
				// the new values.
				backupManager.dataChanged();

				// A non-null plan text takes precedence over the Bible-text flag; with no extras
				// at all the home screen is opened.
				if (planText !=null) {
					Intent intent = new Intent(FontMainActivity.this, NewPlanoTexto.class);
					intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planText);
					intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, planDay);
					intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, planStartVerse);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				} else
				{
					if (fromBibleText) {
						Intent intent = new Intent(FontMainActivity.this, TextoBiblicoActivity.class);
						intent.putExtra("bibleoffline.sal.LIVRO", bookId);
						intent.putExtra("bibleoffline.sal.CAP", chapterId);
						intent.putExtra("bibleoffline.sal.VER", verseId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					} else
					{
						int escolheu = prefs.getInt("escolheumenu", 1);
						Intent ola = new Intent(FontMainActivity.this, YourAppMainActivity.class);
						// The stored menu choice 1 (also the default) opens the drawer home
						// screen; any other value opens the plain home screen.
						if(escolheu==1) {
							ola = new Intent(FontMainActivity.this, YourAppMainActivityDrawer.class);
						}
						startActivity(ola);
					}}
    	    	// Finishing after starting the target keeps this screen out of the back stack.
    	    	finish();
			}
		});
		
		
		Button goBack = (Button) findViewById(R.id.cancel);
		goBack.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					// Cancel discards all picks, since nothing is written before save.
					finish();
				}
			});		
		
		
	}

  
}
