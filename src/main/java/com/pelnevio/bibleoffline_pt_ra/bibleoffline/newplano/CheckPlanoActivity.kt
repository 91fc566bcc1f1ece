/*
 * Shows the progress of a reading plan. It reads the plan's start date and per-day check flags
 * from the "Options" preferences, works out how many days have passed, lists the earlier days left
 * unchecked, and shows the completion percentage and the start and end dates. Plan days come from
 * a string-array resource named by the plan key, or, when parcels are passed in, from a day total
 * in the intent. Tapping a listed day returns its index to the caller. The reset button and the
 * day picker move the saved start date and finish with result code 365. For "internet_" plans the
 * picker marks days through PlanDocumentHandler, which writes through this activity's editor via
 * getEditor and getPlanKey.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import app.adapters2.ThemeUtils
import app.binding.CheckPlanoBinding
import adapters.CheckPlanoAdapter
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CheckPlanoModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.google.firebase.firestore.FirebaseFirestore
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CheckPlanoActivity : AppCompatActivity() {

    private lateinit var binding: CheckPlanoBinding

    private var prefs: SharedPreferences? = null
    /**
     * Shared with PlanDocumentHandler through getEditor, so Firestore results are written into the
     * same "Options" file.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    /**
     * Read from "modo"; any value of 1 or more picks a theme before super.onCreate.
     */
    private var mode = 0
    private var noAds: Boolean? = null
    private var versionName: String? = null

    /**
     * Prefix of every preference key used here: "<key>_date" holds the start time in millis and
     * "<key>_<day>_<reading>" holds a checked flag.
     */
    private var planKey: String? = "all365day"
    private var title: String? = null
    private var extraText: String? = null
    private lateinit var startDate: Date

    /**
     * Whole days from the start day to today; currentIndex is this value capped at lastDayIndex,
     * and lastIndex copies currentIndex.
     */
    private var daysElapsed: Int = 0
    private var selectedIndex: Int = 0
    private var currentIndex: Int = 0
    private var lastIndex: Int = 0
    private var planPosition: Int = 0
    private var lastDayIndex: Int = 0
    private var dayCount: Int = 0

    private var parcels: ArrayList<ModelParce>? = null
    /**
     * One entry per plan day, each a ";"-separated list of readings; null when parcels are
     * supplied, and recycled in onDestroy.
     */
    private var planArray: TypedArray? = null
    /**
     * One label per day in day order, so a position in the picker dialog equals a day index.
     */
    private val dayLabels: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        versionName = prefs?.getString("versaob", getString(R.string.versaob_padrao))

        // A theme has to be set before super.onCreate and setContentView, or the inflated views
        // will not use it.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = CheckPlanoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = getIntent()
        planKey = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO) ?: "all365day"
        title = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO)
        extraText = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE)
        planPosition = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        parcels = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL)

        binding.titleText.setText(title)

        val today = Date(System.currentTimeMillis())
        // With no saved start date the default is today, so daysElapsed is 0; this default is not
        // written back here.
        val savedTimestamp = prefs!!.getLong(planKey + "_date", today.time)
        startDate = Date(savedTimestamp)

        val startDay = ThemeUtils.startOfDay(startDate)
        val todayDay = ThemeUtils.startOfDay(today)
        daysElapsed = ThemeUtils.daysBetween(startDay, todayDay)

        val locale = Locale.getDefault()
        val dateFormat: DateFormat = SimpleDateFormat("dd MMM yyyy", locale)
        val monthFormat = SimpleDateFormat("dd MMM", locale)

        if (parcels != null) {
            dayCount = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
            lastDayIndex = dayCount - 1
        } else {
            val res = getResources()
            // Finds the array resource whose name equals planKey.
            planArray = res.obtainTypedArray(getResources().getIdentifier(planKey, "array", getPackageName()))

            val planKeysArray = res.obtainTypedArray(R.array.string_array_planokey)
            selectedIndex = 0
            // Keeps the last matching position; selectedIndex stays 0 when no key matches.
            for (i in 0..<planKeysArray.length()) {
                val key = planKeysArray.getString(i)!!
                if (key.contentEquals(planKey!!)) {
                    selectedIndex = i
                }
            }
            planKeysArray.recycle()
            dayCount = planArray?.length() ?: 0
            lastDayIndex = (planArray?.length() ?: 0) - 1
        }

        // Caps progress at the plan's last day: 400 days elapsed on a 365-day plan gives 364, and
        // 10 days gives 10.
        currentIndex = if (daysElapsed > lastDayIndex) lastDayIndex else daysElapsed
        lastIndex = currentIndex

        val items = ArrayList<CheckPlanoModel?>()
        var checkedDays = 0
        var completedDays = 0

        for (dayIndex in 0..<dayCount) {
            val dayDate = ThemeUtils.addDays(startDate, dayIndex)
            dayLabels.add(String.format("%s %s - %s", getString(R.string.day_check), dayIndex + 1, dateFormat.format(dayDate)))

            // Only days up to today count. The check reads only reading 0 of each day, so one flag
            // decides whether the whole day is done.
            if (dayIndex <= lastIndex) {
                val isChecked = prefs!!.getBoolean(planKey + "_" + dayIndex + "_0", false)
                if (isChecked) {
                    completedDays++
                    checkedDays++
                } else {
                    // Today's day is not listed even when it is unchecked; only earlier missed
                    // days become list items.
                    if (dayIndex < lastIndex) {
                        val model = CheckPlanoModel(
                            dateFormat.format(dayDate),
                            String.format("%s %s", getString(R.string.day_check), dayIndex + 1),
                            planKey + "_" + dayIndex + "_0",
                            planKey,
                            planArray,
                            dayIndex
                        )
                        items.add(model)
                    }
                }
            }
        }

        // Completion compares the checked days with lastIndex rather than lastIndex + 1. With
        // lastIndex 10, ten of the eleven days 0..10 checked already shows completed.
        if (checkedDays >= lastIndex) {
            binding.statusText.setText(getString(R.string.plan_check_completed))
        } else {
            binding.statusText.setText(String.format(getString(R.string.plan_check_b1), items.size))
        }

        // Integer percentage over the whole plan: 73 checked of 365 gives 7300 / 365 = 20.
        val percentage = completedDays * 100 / dayCount
        // Both numbers are 1-based for display: currentIndex 9 of lastDayIndex 364 shows 10 of
        // 365.
        binding.progressText.setText(String.format(getString(R.string.plan_check_progress), currentIndex + 1, lastDayIndex + 1, percentage))
        binding.progressBar.setProgress(percentage)

        val startLabel = dateFormat.format(startDate)
        binding.startDateText.setText(String.format(getString(R.string.plan_check_begin), startLabel))

        // The last day is lastDayIndex days after the start, so a 365-day plan ends 364 days after
        // it begins.
        val endLabel = dateFormat.format(ThemeUtils.addDays(startDate, lastDayIndex))
        binding.endDateText.setText(String.format(getString(R.string.plan_check_end), endLabel))

        binding.recyclerView.setHasFixedSize(true)
        // A one-column GridLayoutManager acts as a vertical list; it extends LinearLayoutManager,
        // which allows this declared type.
        val layoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        binding.recyclerView.setLayoutManager(layoutManager)
        val itemDecoration = DividerItemDecoration(this, layoutManager.getOrientation())
        binding.recyclerView.addItemDecoration(itemDecoration)

        // A tap returns the model's day index under "tabPosition" with RESULT_OK and closes the
        // screen.
        binding.recyclerView.setAdapter(CheckPlanoAdapter(items, this) { model: CheckPlanoModel?, position: Int ->
            Log.v("Marcel", "${model?.checkBoxId} $position")
            val resultIntent = Intent()
            resultIntent.putExtra("tabPosition", model?.dia_plano)
            setResult(RESULT_OK, resultIntent)
            finish()
        })

        // Moves the plan start so that the first unchecked day becomes today.
        binding.resetButton.setOnClickListener { v: View? ->
            for (d in 0..<dayCount) {
                // Only days before today are checked. The first unchecked day d sets the start to
                // today minus d days; for example, d = 4 puts the start 4 days ago.
                if (d < lastIndex) {
                    val isChecked = prefs!!.getBoolean(planKey + "_" + d + "_0", false)
                    if (!isChecked) {
                        val newStart = ThemeUtils.addDays(today, d * -1)
                        prefsEditor?.putLong(planKey + "_date", newStart.time)
                        prefsEditor?.apply()
                        break
                    }
                }
            }
            val resultIntent = Intent()
            resultIntent.putExtra("restart", true)
            // Result code 365 and "restart" are returned even when no unchecked day was found and
            // the start date is unchanged.
            setResult(365, resultIntent)
            finish()
        }

        // Marks all days up to the chosen one as read and makes the chosen day today.
        binding.selectDayButton.setOnClickListener { v: View? ->
            val builder = AlertDialogBuilder(this)
            val arrayAdapter = ArrayAdapter<String?>(this, android.R.layout.select_dialog_item, dayLabels.toList())

            builder.setNegativeButton(getString(android.R.string.cancel), DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
            builder.setTitle(getString(R.string.plan_check_sel))

            // Marks days 0 through d in order, then stops after day d, whose start-date change
            // makes it today.
            builder.setAdapter(arrayAdapter, DialogInterface.OnClickListener { dialog: DialogInterface?, d: Int ->
                for (currentDay in 0..<dayCount) {
                    if (planKey!!.startsWith("internet_")) {
                        val db = FirebaseFirestore.getInstance()
                        val index = currentDay
                        // Document id is the day index left-padded to three digits, e.g. day 7
                        // becomes "007" under planos/<key>/dias.
                        val task = db.collection("planos").document(planKey!!).collection("dias").document(index.toString().padStart(3, '0')).get()
                        val onDocumentLoaded = PlanDocumentHandler(this, index)
                        // The load is asynchronous, so finish() below runs before these handlers
                        // write their flags; a failed load leaves that day unmarked.
                        task.addOnSuccessListener { documentSnapshot -> onDocumentLoaded(documentSnapshot) }
                            .addOnFailureListener { exception -> }
                    } else {
                        // Each ";"-separated reading gets its own flag: "Gn 1;Gn 2" on day 3 sets
                        // "<key>_3_0" and "<key>_3_1".
                        val reference = planArray?.getString(currentDay)?.split(";")?.toTypedArray()!!
                        for (c in reference.indices) {
                            prefsEditor?.putBoolean(planKey + "_" + currentDay + "_" + c, true)
                            prefsEditor?.apply()
                        }
                    }
                    if (currentDay == d) {
                        val newStart = ThemeUtils.addDays(today, currentDay * -1)
                        Log.v("Marcel", today.getTime().toString())
                        Log.v("Marcel", newStart.getTime().toString())
                        prefsEditor?.putLong(planKey + "_date", newStart.time)
                        prefsEditor?.apply()
                        break
                    }
                }
                val resultIntent = Intent()
                resultIntent.putExtra("restart", true)
                setResult(365, resultIntent)
                finish()
            })
            builder.show()
        }
    }

    override fun onDestroy() {
        // The TypedArray has to be recycled once the activity is done, and nulling it stops later
        // use of the released array.
        planArray?.recycle()
        planArray = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Used by PlanDocumentHandler to build flag keys with the same prefix this screen reads.
     */
    fun getPlanKey(): String? {
        return planKey
    }

    companion object {
        /**
         * Exposes the private editor so handlers outside the class share its pending writes.
         */
        fun getEditor(activity: CheckPlanoActivity): SharedPreferences.Editor? {
            return activity.prefsEditor
        }
    }
}
