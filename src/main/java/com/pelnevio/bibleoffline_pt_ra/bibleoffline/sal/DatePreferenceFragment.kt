/*
 * Shows a DatePicker dialog for a PreferencesDate preference and saves the date the user confirms.
 * newInstance parses the preference's current date into companion fields and puts the preference
 * key in the arguments. The dialog then calls onCreateDialogView, which builds the picker, and
 * after that onBindDialogView, which loads the picker with those fields. On confirm,
 * onDialogClosed formats the date and writes it to default shared preferences and to the
 * preference itself.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceManager

class DatePreferenceFragment : PreferenceDialogFragmentCompat() {

    private var datePicker: DatePicker? = null
    private var datePreference: PreferencesDate? = null

    /**
     * These fields are shared by every instance and are refreshed from the preference when the
     * dialog view is created.
     */
    companion object Factory {

        private var sourcePreference: Preference? = null

        /**
         * Month is held zero-based because DatePicker counts months from 0, so a parsed month of 3
         * is stored as 2.
         */
        private var day: Int = 0
        private var month: Int = 0
        private var year: Int = 0

        private var dateText: String = ""

        /**
         * Casting to PreferencesDate throws ClassCastException for any other preference type. The
         * "key" argument is the one PreferenceDialogFragmentCompat uses to look up its preference.
         */
        fun newInstance(preference: Preference): DatePreferenceFragment {
            val dateFragment = DatePreferenceFragment()
            sourcePreference = preference
            dateText = (preference as PreferencesDate).currentDate()
            day = (preference).dayOf( dateText )
            month = (preference).monthOf(dateText) - 1
            year = (preference).yearOf(dateText)
            val bundle = Bundle()
            bundle.putString("key", preference.key)
            dateFragment.arguments = bundle
            return dateFragment
        }
    }



    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        // datePicker is only created in onCreateDialogView, so the !! holds only because the
        // dialog creates the view before binding it.
        datePicker!!.updateDate(year, (month), day)
    }

    override fun onCreateDialogView(context: Context): View {
        // Reading the date again here sets the picker from the preference even when the fragment
        // is recreated without newInstance.
        datePreference = preference as PreferencesDate?
        dateText = datePreference!!.currentDate()
        day = datePreference!!.dayOf(dateText)
        month = datePreference!!.monthOf(dateText) - 1
        year = datePreference!!.yearOf(dateText)
        datePicker = DatePicker(context)
        return datePicker as View

    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if(positiveResult){
            // The picker's month is zero-based, so it is shifted by one when formatted: day 7,
            // picker month 0 and year Y give "7-1-Y".
            day = datePicker!!.dayOfMonth
            month = datePicker!!.month
            year = datePicker!!.year

            dateText = day.toString() + "-" + (month + 1) + "-" + year

            val editor: SharedPreferences.Editor =
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            // The value is always written under this fixed key, whatever key the bound preference
            // has.
            editor.putString("sal_formulario_P10", dateText)
            editor.apply()

            datePreference!!.setDate(dateText)

            datePreference!!.setSummary(dateText)
        }//positive result
    }//onDialogClosed

}
