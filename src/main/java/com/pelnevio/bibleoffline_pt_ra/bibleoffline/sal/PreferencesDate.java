/*
 * Holds the date text in one field. Every change goes through setDate, which also persists it and
 * shows it as the summary, so the field, storage and summary stay equal. All the getters return
 * that same field. The dayOf, monthOf and yearOf helpers split a text on "-" into its parts.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Calendar;

/**
 * A date setting kept as "day-month-year" text (e.g. "7-3-1990"); DatePreferenceFragment is its
 * dialog. The text is also shown as the summary.
 */
public class PreferencesDate extends DialogPreference {
    private String dateText;

    public PreferencesDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A persisted value wins over the default. A null default becomes an empty string, which
        // currentDate then treats as no date.
        setDate(getPersistedString(defaultValue == null ? "" : defaultValue.toString()));
    }

    /** The stored date, or today's when none is stored. */
    public String currentDate() {
        if (dateText != null && !dateText.isEmpty()) return dateText;
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so March (2) is written as "3". No field is zero-padded; 7
        // March 1990 gives "7-3-1990".
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    public int dayOf(String date) {
        // Takes the first "-" part, so "7-3-1990" gives 7. A text with too few parts, or a
        // non-number, throws.
        return Integer.parseInt(date.split("-")[0]);
    }

    public int monthOf(String date) {
        return Integer.parseInt(date.split("-")[1]);
    }

    public int yearOf(String date) {
        return Integer.parseInt(date.split("-")[2]);
    }

    /**
     * Persisting and updating the summary here keeps both in step with every call from
     * onSetInitialValue or setValue.
     */
    public void setDate(String date) {
        dateText = date;
        persistString(date);
        setSummary(date);
    }

    public String getValue() {
        return dateText;
    }

    public void setValue(String date) {
        setDate(date);
    }

    public String getDateValue() {
        return dateText;
    }

    public String getDateText() {
        return dateText;
    }

    public String getText() {
        return dateText;
    }
}
