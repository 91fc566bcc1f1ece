package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import app.binding.OptionsBinding
import widgetprefs.WidgetPrefs

/**
 * The configuration screen for the [VersiculoDiaWidget] AppWidget.
 */
class VersiculoDiaWidgetConfigureActivity : Activity() {
    /**
     * Stays INVALID unless the intent supplies an ID. onCreate then finishes, keeping the CANCELED
     * result.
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
        // recover the theme value base on prefs, update the radiogroup

        binding.button.setOnClickListener(clickListener)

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
        // Restores the saved radio selection from its stored view ID.
        fundoradio.check(fontcolor)

    }

    @Suppress("unused")
    private fun onSaveClicked(v: View) {

        // When the button is clicked, save the chosen option in our prefs and return that they
        // clicked OK.
        val idEscolhido = fundoradio.getCheckedRadioButtonId()

        // Stores the checked radio's view ID. If nothing is checked, this is -1.
        WidgetPrefs.saveWidgetPref(this, appWidgetId, idEscolhido)

        // Push widget update to surface with the newly chosen option
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val verse = VerseWidgetHelper.loadWidgetVerse(this, true)
        // The first render happens here because the host sends no update after configuration. It
        // matches VersiculoDiaWidget's own loadVerse call.
        DayVerseWidgetUpdater.updateDayWidget(this, appWidgetManager, appWidgetId, verse)

        // Make sure we pass back the original appWidgetId
        val resultValue = Intent()
        // The host needs the original widget ID with RESULT_OK to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        finish()
    }

}
