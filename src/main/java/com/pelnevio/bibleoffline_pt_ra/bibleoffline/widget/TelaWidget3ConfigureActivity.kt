package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import app.binding.OptionsBinding
import com.pelnevio.bibleoffline_pt_ra.R
import widgetprefs.WidgetPrefs

/**
 * The configuration screen for the [TelaWidget] AppWidget (tela_widget_info names it).
 */
class TelaWidget3ConfigureActivity : Activity() {
    /**
     * Remains INVALID unless the launching intent carries an ID. In that case, onCreate finishes
     * without saving anything.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var binding: OptionsBinding
    private lateinit var fundoradio: RadioGroup

    private val clickListener = View.OnClickListener { onSaveClicked(it) }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED)

        binding = OptionsBinding.inflate(layoutInflater)
        val rootView = binding.rootView
        setContentView(rootView)

        fundoradio = binding.fundoradio

        binding.button.setOnClickListener(clickListener)

        val fundocinza = binding.fundocinza
        // On Android 12 (API 31) and later, this option is relabeled with the transparent-panel
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            fundocinza.text = getString(R.string.opcoesfontepaineltransparente)
        }

        // Find the widget id from the intent.
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        //recover the theme stored value for this widget id
        val fontcolor = WidgetPrefs.loadWidgetPref(this, appWidgetId)
        // The stored value is a radio button view ID, and it is checked directly.
        fundoradio.check(fontcolor)

    }

    private fun onSaveClicked(v: View) {

        // When the button is clicked, save the chosen option in our prefs and return that they
        // clicked OK.
        val idEscolhido = fundoradio.getCheckedRadioButtonId()

        // Saves the view ID of the checked radio. If none is checked, RadioGroup returns -1 and
        // that value is stored.
        WidgetPrefs.saveWidgetPref(this, appWidgetId, idEscolhido)


        // Push widget update to surface with the newly chosen option
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val verse = VerseWidgetHelper.loadWidgetVerse(this)
        // The host does not send an update after a configuration activity, so the first render
        // happens here. It uses the same helper calls as TelaWidget.
        VerseWidgetHelper.updateWidget(this, appWidgetManager, appWidgetId, verse)

        // Make sure we pass back the original appWidgetId
        val resultValue = Intent()
        // The host places the widget only on RESULT_OK carrying this same widget ID.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        finish()
    }

}
