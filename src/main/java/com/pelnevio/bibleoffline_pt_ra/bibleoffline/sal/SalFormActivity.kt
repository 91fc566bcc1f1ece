/*
 * Runs a questionnaire screen. The activity picks a theme from the "modo" value in the "Options"
 * preferences and hosts SalFormFragment. It also copies the signed-in Firebase user's name and
 * email into the default preferences under the keys the form's name and email fields persist to.
 * The fragment shows each question only after the question before it is answered, using change
 * listeners, and rebuilds the same visibility from stored answers when it opens. On send it checks
 * the required fields, then routes the user down one of several outcomes. Each outcome writes
 * answers under gep/users/<uid> in the Realtime Database, logs a "salentra" analytics event,
 * stores "salqualificado" in "Options", notifies BackupManager and opens the next activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import app.adapters2.ThemeUtils

class SalFormActivity : AppCompatActivity() {

    private var prefs: SharedPreferences?=null
    private var prefsEditor: SharedPreferences.Editor?=null
    private var backupManager: BackupManager?=null

    //Variáveis compartilhadas
    private var mode = 0
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {

        try {
            backupManager = BackupManager(this)
            //Recuperar Opções Compartilhadas
            prefs=getSharedPreferences("Options", Context.MODE_PRIVATE)
            prefsEditor=prefs?.edit()

            //Recuperar compras!
            noAdsPurchased = prefs?.getBoolean("compra_noads", false)

            //Recuperar o modo preto/branco
            mode = prefs?.getInt("modo", 0) ?: 0
            bibleVersion = prefs?.getString("versaob", getString(R.string.ttt))
        // A mode of 0 keeps the theme declared for the activity. Any value of 1 or more is mapped
        // by ThemeUtils to a theme id. setTheme must run before super.onCreate and setContentView,
        // or the views would inflate with the old theme.
        if (mode>=1) {
            val themeid = ThemeUtils.getThemeForMode(mode, true)
            setTheme(themeid)
        }

        //Início
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sal_form)
        // commit() only schedules the transaction. The fragment's onCreate therefore runs after
        // this method returns, by which time the name and email below are already in the in-memory
        // preferences.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SalFormFragment())
                .commit()

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (noAdsPurchased == false) {

        }

            // When nobody is signed in, both fields are stored as empty strings rather than left
            // at earlier values.
            val firebaseUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser

            // These keys match the EditTextPreference keys read in the fragment. This makes the
            // name and email fields start prefilled, and lets the send check pass for them without
            // typing.
            val prefse = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            prefse.putString("sal_formulario_P7", firebaseUser?.displayName ?: "")
            prefse.putString("sal_formulario_P8", firebaseUser?.email ?: "")
            prefse.apply()
        } catch (e: IllegalStateException) {
        }
}
    /**
     * Holds every form preference and all of the form's flow logic. Answers persist in the default
     * SharedPreferences through the preference framework, while outcome flags go to the "Options"
     * file that the activity also reads.
     */
    class SalFormFragment : PreferenceFragmentCompat() {

        private var prefs: SharedPreferences?=null
        private var prefsEditor: SharedPreferences.Editor?=null
        private var backupManager: BackupManager?=null
        private lateinit var firebaseAnalytics: FirebaseAnalytics

        /**
         * Inflates the question tree from R.xml.sal_settings. Every findPreference call in
         * onCreate depends on the keys declared there.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            try {
                setPreferencesFromResource(R.xml.sal_settings, rootKey)
            } catch (e: IllegalStateException) {
            }

        }

        override fun onCreate(savedInstanceState: Bundle?) {
            // An IllegalStateException thrown anywhere below ends setup silently. Any listener not
            // yet registered at that point is never attached, and the screen stays visible with
            // partial behaviour.
            try {
                // PreferenceFragmentCompat.onCreate calls onCreatePreferences. The preference tree
                // only exists after this call, which is why every lookup comes after it.
                super.onCreate(savedInstanceState)

                // Obtain the FirebaseAnalytics instance.
                firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)

                backupManager = BackupManager(requireContext())
                // Same "Options" file as the activity. The "salqualificado", "sal_professor" and
                // "sal_professor_key" values are written through this editor.
                prefs=activity!!.getSharedPreferences("Options", Context.MODE_PRIVATE)
                prefsEditor=prefs?.edit()


                val openPreferences = findPreference<Preference?>("sal_termos_lgpd")
                val switchTiles = findPreference<SwitchPreferenceCompat?>("sal_termos_switch")
                // Unlike the other lookups, the two button lookups are cast to non-null
                // Preference, so their listeners are set without a null check.
                val btnHome = findPreference<Preference?>("sal_termos_button") as Preference
                val formHeader = findPreference<PreferenceCategory?>("sal_formulario_header")
                val quest1 = findPreference<ListPreference?>("sal_formulario_1")
                val quest2 = findPreference<ListPreference?>("sal_formulario_2")
                val quest3 = findPreference<ListPreference?>("sal_formulario_3")
                val quest4 = findPreference<ListPreference?>("sal_formulario_4")
                val quest5 = findPreference<ListPreference?>("sal_formulario_E5")
                val quest6 = findPreference<ListPreference?>("sal_formulario_E51")
                val quest7 = findPreference<EditTextPreference?>("sal_formulario_E52")
                val quest8 = findPreference<ListPreference?>("sal_formulario_E6")
                val pessHeader = findPreference<PreferenceCategory?>("sal_pessoal_header")
                val inputName = findPreference<EditTextPreference?>("sal_formulario_P7")
                val inputEmail = findPreference<EditTextPreference?>("sal_formulario_P8")
                val inputPhone = findPreference<EditTextPreference?>("sal_formulario_P9")
                val born = findPreference<PreferencesDate?>("sal_formulario_P10")
                val btnSend = findPreference<Preference?>("sal_enviar_button") as Preference


                btnHome.setOnPreferenceClickListener {
                    ThemeUtils.openLink(requireContext(), "https://app-site.example/terms/", getString(R.string.sal7))
                    true
                }

                // Switching on reveals the header and the first question. Switching off hides the
                // personal-data section, and switching back on only re-shows that section if
                // question 8 already has an answer. The later questions keep whatever visibility
                // they had.
                switchTiles?.setOnPreferenceChangeListener { preference, newValue ->
                    val checked = newValue as Boolean
                    formHeader?.isVisible = checked
                    quest1?.isVisible = checked
                    if (!checked){
                        pessHeader?.isVisible = checked
                    }else if (!quest8?.value.isNullOrEmpty()){
                        if (pessHeader != null) {
                            pessHeader.isVisible = true
                        }
                    }
                    true
                }

                // Change listeners run before the new value is persisted, so newValue holds the
                // fresh answer while quest2?.value is still the stored one. For example, with
                // answer "2" and question 2 already answered, quest3 shows and quest4 hides; with
                // "0" it is the reverse. If question 2 is unanswered, only question 2 is revealed.
                quest1?.setOnPreferenceChangeListener { preference2, newValue ->
                    val answer = newValue as String
                    quest2?.isVisible = answer.isNotEmpty()
                    if ((quest2?.value ?: "").isNotEmpty()){
                        // Throws NumberFormatException if the list entry value is not numeric. The
                        // entry values in the XML must be integer strings.
                        quest3?.isVisible = answer.toInt() > 0
                        quest4?.isVisible = answer.toInt() == 0
                    }
                    true
                }

                // Question 1 is read from its stored value, defaulting to "-1" so that both checks
                // are false when it is unanswered. Clearing question 2 hides both follow-ups.
                quest2?.setOnPreferenceChangeListener { preference2, newValue ->
                    if ((newValue as String).isNotEmpty()){
                        quest3?.isVisible = (quest1?.value ?: "-1").toInt() > 0
                        quest4?.isVisible = (quest1?.value ?: "-1").toInt() == 0
                    }else{
                        quest3?.isVisible = false
                        quest4?.isVisible = false
                    }

                    true
                }

                // Any answer here ends the form. The user is recorded as not qualified, with the
                // "naoevan" flag set when the answer is "0", and sent to LeadNEvanActivity, which
                // is then finished so Back does not return here.
                quest3?.setOnPreferenceChangeListener { _, newValue ->
                    if ((newValue as String).isNotEmpty()){
                        // quest1 and quest2 are the stored answers, each read as -1 when missing,
                        // and are passed on as plain ints.
                        saveNotQualified(newValue.toInt() == 0, quest1?.value?.toInt()?: -1, quest2?.value?.toInt()?: -1)

                        val intent = Intent(requireContext(), LeadNEvanActivity::class.java)
                        intent.putExtra("tipo","naoevan")
                        activity!!.startActivity(intent)
                        activity!!.finish()
                    }
                    true
                }
                // Answer "0" reveals question 5. Answer "1" hides question 5's follow-ups 6 and 7,
                // but any other value leaves them as they were. Question 8 appears for any
                // non-empty answer.
                quest4?.setOnPreferenceChangeListener { preference2, newValue ->
                    if ((newValue as String).isNotEmpty()){
                        quest5?.isVisible = newValue.toInt() == 0
                        if (newValue.toInt() == 1){
                            quest6?.isVisible = false
                            quest7?.isVisible = false
                        }
                        quest8?.isVisible = true
                    }
                    true

                }

                // The follow-up depends on the answer to question 5: "1" shows the list question 6
                // and "0" shows the text question 7. Other values hide both.
                quest5?.setOnPreferenceChangeListener { preference2, newValue ->
                    if ((newValue as String).isNotEmpty()){
                        quest6?.isVisible = newValue.toInt() == 1
                        quest7?.isVisible = newValue.toInt() == 0
                    }
                    true

                }
                // Answering question 8 opens the personal-data section. Clearing it does not hide
                // the section again.
                quest8?.setOnPreferenceChangeListener { preference2, newValue ->
                    if ((newValue as String).isNotEmpty()){
                        pessHeader?.isVisible = true
                    }
                    true

                }

                // Rebuilds visibility from persisted answers so that reopening the screen shows
                // the same steps. Missing answers fall back to "-1", which fails every == 0 and >
                // 0 test.
                formHeader?.isVisible = switchTiles?.isChecked ?: false
                quest1?.isVisible = switchTiles?.isChecked ?: false
                quest2?.isVisible = !quest1?.value.isNullOrEmpty()
                quest3?.isVisible = (quest1?.value ?: "-1").toInt() > 0
                quest4?.isVisible = (quest1?.value ?: "-1").toInt() == 0
                quest5?.isVisible = (quest4?.value ?: "-1").toInt() == 0
                // Questions 6 and 7 are only recomputed when question 4 was answered "0".
                // Otherwise they keep the visibility set in the XML.
                if ((quest4?.value ?: "-1").toInt() == 0) {
                    quest6?.isVisible = (quest5?.value ?: "-1").toInt() == 1
                    quest7?.isVisible = (quest5?.value ?: "-1").toInt() == 0
                }
                quest8?.isVisible = !quest4?.value.isNullOrEmpty()


                pessHeader?.isVisible = !quest8?.value.isNullOrEmpty()
                // The date preference's summary doubles as its displayed value and as the field
                // the send check and date parsing read. It is seeded from the stored
                // "sal_formulario_P10" string.
                born?.setSummary(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sal_formulario_P10", ""))


                // Send requires the switch to be on and questions 1, 2, 4 and 8 plus name, email,
                // phone and birth date to be filled. Questions 3, 5, 6 and 7 are optional at this
                // stage. The checks below are tried in order, and the first matching route
                // returns.
                btnSend.setOnPreferenceClickListener {
                    println(born?.getDateValue().toString())
                    println(born?.getDateText().toString())
                    println(born?.summary.isNullOrEmpty().toString())
                    if (switchTiles != null && switchTiles.isChecked
                            && quest1 != null && !quest1.value.isNullOrEmpty()
                            && quest2 != null && !quest2.value.isNullOrEmpty()
                            && quest4 != null && !quest4.value.isNullOrEmpty()
                            && quest8 != null && !quest8.value.isNullOrEmpty()
                            && inputName != null && !inputName.text.isNullOrEmpty()
                            && inputEmail != null && !inputEmail.text.isNullOrEmpty()
                            && inputPhone != null && !inputPhone.text.isNullOrEmpty()
                            && born != null && !born.summary.isNullOrEmpty()) {

                        // First route: a question 2 answer of 0 or 1 marks the user not qualified
                        // with "salqualificado" = 1 and opens LeadNEvanActivity with "evan". For
                        // example, answers 1/3/0/0 for questions 1/2/4/8 skip this route because 3
                        // > 1.
                        if (quest2.value.toInt() <= 1) {
                            println("Vamos entrar em contato row2")
                            // getInstance takes an explicit database URL here, so these writes go
                            // to that database and not to the app's default one used further down.
                            val database: DatabaseReference = FirebaseDatabase.getInstance("https://DATABASE_NAME.firebaseio.com/").getReference("")
                            val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                            // Without a signed-in user this reference is null. updateChildren is
                            // then skipped, but the preference flag, the analytics event and the
                            // navigation still happen.
                            val utilizadorref: DatabaseReference? = user?.uid?.let { database.child("gep").child("users").child(it) }
                            val childUpdates = HashMap<String, Any?>()
                            childUpdates["professor"] = false
                            childUpdates["codigo"] = "naoqualificado"
                            // Keys containing "/" make updateChildren a multi-path update. Only
                            // the listed nested children under the user node change, and sibling
                            // data is kept.
                            childUpdates["questionario/religiao/"] = quest1.value.toInt()
                            childUpdates["questionario/temporel/"] = quest2.value.toInt()
                            childUpdates["questionario/parteigr/"] = quest4.value.toInt()
                            childUpdates["questionario/igreja/"] = quest5?.value?.toInt() ?: 0
                            childUpdates["questionario/igrejaparte/"] = quest6?.value ?: ""
                            childUpdates["questionario/igrejanome/"] = quest7?.text ?: ""
                            childUpdates["questionario/evangelizar/"] = quest8.value.toInt()
                            childUpdates["questionario/nome/"] = inputName.text
                            childUpdates["questionario/email/"] = inputEmail.text
                            childUpdates["questionario/telefone/"] = inputPhone.text
                            // The summary must be in dd-MM-yyyy form. For example, "15-03-1990" is
                            // parsed at midnight in the device's time zone, and the milliseconds
                            // are divided by 1000 to store seconds since the epoch.
                            childUpdates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(born.summary.toString()).time / 1000
                            utilizadorref?.updateChildren(childUpdates)
                            // The BackupManager call after the write asks the system to schedule a
                            // backup of the changed preferences.
                            prefsEditor!!.putInt("salqualificado",1).apply()
                            backupManager!!.dataChanged()
                            val bundle = Bundle()
                            bundle.putString("codigo","naoqualificado")
                            bundle.putInt("religiao",quest1.value.toInt())
                            bundle.putInt("temporel",quest2.value.toInt())
                            firebaseAnalytics.logEvent("salentra", bundle)
                            val intent = Intent(requireContext(), LeadNEvanActivity::class.java)
                            intent.putExtra("tipo","evan")
                            activity!!.startActivity(intent)
                            activity!!.finish()
                            return@setOnPreferenceClickListener true
                        }

                        // Second route: question 4 answered "1" gives the same not-qualified
                        // record and destination as the first route.
                        if (quest4.value.toInt() == 1) {
                            println("Vamos entrar em contato row2")
                            val database: DatabaseReference = FirebaseDatabase.getInstance("https://DATABASE_NAME.firebaseio.com/").getReference("")
                            val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                            val utilizadorref: DatabaseReference? = user?.uid?.let { database.child("gep").child("users").child(it) }
                            val childUpdates = HashMap<String, Any?>()
                            childUpdates["professor"] = false
                            childUpdates["codigo"] = "naoqualificado"
                            childUpdates["questionario/religiao/"] = quest1.value.toInt()
                            childUpdates["questionario/temporel/"] = quest2.value.toInt()
                            childUpdates["questionario/parteigr/"] = quest4.value.toInt()
                            childUpdates["questionario/igreja/"] = quest5?.value?.toInt() ?: 0
                            childUpdates["questionario/igrejaparte/"] = quest6?.value ?: ""
                            childUpdates["questionario/igrejanome/"] = quest7?.text ?: ""
                            childUpdates["questionario/evangelizar/"] = quest8.value.toInt()
                            childUpdates["questionario/nome/"] = inputName.text
                            childUpdates["questionario/email/"] = inputEmail.text
                            childUpdates["questionario/telefone/"] = inputPhone.text
                            childUpdates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(born.summary.toString()).time / 1000
                            utilizadorref?.updateChildren(childUpdates)
                            prefsEditor!!.putInt("salqualificado",1).apply()
                            backupManager!!.dataChanged()
                            val bundle = Bundle()
                            bundle.putString("codigo","naoqualificado")
                            bundle.putInt("religiao",quest1.value.toInt())
                            bundle.putInt("temporel",quest2.value.toInt())
                            firebaseAnalytics.logEvent("salentra", bundle)
                            val intent = Intent(requireContext(), LeadNEvanActivity::class.java)
                            intent.putExtra("tipo","evan")
                            activity!!.startActivity(intent)
                            activity!!.finish()
                            return@setOnPreferenceClickListener true
                        }

                        // Third route: question 8 answered "1" gives the same not-qualified record
                        // and destination.
                        if (quest8.value.toInt() == 1) {
                            println("Vamos entrar em contato row2")
                            val database: DatabaseReference = FirebaseDatabase.getInstance("https://DATABASE_NAME.firebaseio.com/").getReference("")
                            val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                            val utilizadorref: DatabaseReference? = user?.uid?.let { database.child("gep").child("users").child(it) }
                            val childUpdates = HashMap<String, Any?>()
                            childUpdates["professor"] = false
                            childUpdates["codigo"] = "naoqualificado"
                            childUpdates["questionario/religiao/"] = quest1.value.toInt()
                            childUpdates["questionario/temporel/"] = quest2.value.toInt()
                            childUpdates["questionario/parteigr/"] = quest4.value.toInt()
                            childUpdates["questionario/igreja/"] = quest5?.value?.toInt() ?: 0
                            childUpdates["questionario/igrejaparte/"] = quest6?.value ?: ""
                            childUpdates["questionario/igrejanome/"] = quest7?.text ?: ""
                            childUpdates["questionario/evangelizar/"] = quest8.value.toInt()
                            childUpdates["questionario/nome/"] = inputName.text
                            childUpdates["questionario/email/"] = inputEmail.text
                            childUpdates["questionario/telefone/"] = inputPhone.text
                            childUpdates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(born.summary.toString()).time / 1000
                            utilizadorref?.updateChildren(childUpdates)
                            prefsEditor!!.putInt("salqualificado",1).apply()
                            backupManager!!.dataChanged()
                            val bundle = Bundle()
                            bundle.putString("codigo","naoqualificado")
                            bundle.putInt("religiao",quest1.value.toInt())
                            bundle.putInt("temporel",quest2.value.toInt())
                            firebaseAnalytics.logEvent("salentra", bundle)
                            val intent = Intent(requireContext(), LeadNEvanActivity::class.java)
                            intent.putExtra("tipo","evan")
                            activity!!.startActivity(intent)
                            activity!!.finish()
                            return@setOnPreferenceClickListener true
                        }

                        // Church member without the church part filled in
                        if (quest6?.value.isNullOrEmpty() && quest5?.value?.toInt() == 1) {
                            println("Entrei 12")
                            showSnackbar(R.string.sal_form_incomplete)
                            return@setOnPreferenceClickListener true
                        }

                        val database: DatabaseReference = FirebaseDatabase.getInstance("https://DATABASE_NAME.firebaseio.com/").getReference("")
                        val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                        val utilizadorref: DatabaseReference? = user?.uid?.let { database.child("gep").child("users").child(it) }
                        val childUpdates = HashMap<String, Any?>()
                        // The "codigo" value is "qualificado" unless question 5 is "1", in which
                        // case it is question 6's stored value, such as "x". In that branch the
                        // text of question 7 is set to "icf" first, so "igrejanome" below is
                        // written as "icf".
                        val codigo: String = if (quest5?.value?.toInt() == 0) {
                            "qualificado"
                        } else if (quest5?.value?.toInt() == 1) {
                            val parte = quest6?.value ?: ""
                            quest7?.text = "icf"
                            parte
                        } else {
                            "qualificado"
                        }
                        // Qualified route: "professor" becomes true both here and under
                        // users/<uid> in the default database instance.
                        childUpdates["professor"] = true
                        childUpdates["codigo"] = codigo
                        childUpdates["questionario/religiao/"] = quest1.value.toInt()
                        childUpdates["questionario/temporel/"] = quest2.value.toInt()
                        childUpdates["questionario/parteigr/"] = quest4.value.toInt()
                        childUpdates["questionario/igreja/"] = quest5?.value?.toInt() ?: 0
                        childUpdates["questionario/igrejaparte/"] = quest6?.value ?: ""
                        childUpdates["questionario/igrejanome/"] = quest7?.text ?: ""
                        childUpdates["questionario/evangelizar/"] = quest8.value.toInt()
                        childUpdates["questionario/nome/"] = inputName.text
                        childUpdates["questionario/email/"] = inputEmail.text
                        childUpdates["questionario/telefone/"] = inputPhone.text
                        childUpdates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(born.summary.toString()).time / 1000
                        utilizadorref?.updateChildren(childUpdates)
                        val bundle = Bundle()
                        bundle.putString("codigo",codigo)
                        bundle.putInt("religiao",quest1.value.toInt())
                        bundle.putInt("temporel",quest2.value.toInt())
                        firebaseAnalytics.logEvent("salentra", bundle)

                        val mainDatabase: DatabaseReference = FirebaseDatabase.getInstance().reference
                        val mainUserRef: DatabaseReference? = user?.uid?.let { mainDatabase.child("users").child(it) }
                        val professorUpdates = HashMap<String, Any>()
                        professorUpdates["professor"] = true
                        mainUserRef?.updateChildren(professorUpdates)
                        // The value 0 marks the qualified outcome. Routes through
                        // LeadNEvanActivity store 1, and the question 3 exit stores 2.
                        // "sal_professor_key" keeps the uid, or null when no user is signed in.
                        prefsEditor!!.putInt("salqualificado",0).apply()
                        prefsEditor!!.putBoolean("sal_professor",true).apply()
                        prefsEditor!!.putString("sal_professor_key",user?.uid).apply()
                        backupManager!!.dataChanged()
                        // Qualified users go to SalMainActivity instead of LeadNEvanActivity, with
                        // "tipo" set to "Professor".
                        val intent = Intent(requireContext(), SalMainActivity::class.java)
                        intent.putExtra("tipo","Professor")
                        activity!!.startActivity(intent)
                        activity!!.finish()
                        return@setOnPreferenceClickListener true
                    }
                    // Reached when any required field is missing or the switch is off.
                    println("Nao está completo")
                    showSnackbar(R.string.sal_form_incomplete)
                    true
                }

            } catch (e: IllegalStateException) {
            }

        }
        /**
         * The Snackbar is shown only when the fragment has a view. Any exception while making or
         * showing it is ignored.
         */
        private fun showSnackbar(prText: Int) {
            try {
                view?.let {
                    Snackbar.make(it, prText, Snackbar.LENGTH_LONG).show()
                }
            }catch (e: Exception){
            }
        }

        /**
         * Writes a shorter not-qualified record than the send routes: only the two first answers,
         * the naoevan flag, and the name and email taken from the Firebase user rather than from
         * the form fields. These keys have no trailing slash, unlike the send routes.
         */
        fun saveNotQualified(naoevan: Boolean, quest1: Int, quest2: Int){
            try {
                val database: DatabaseReference = FirebaseDatabase.getInstance("https://DATABASE_NAME.firebaseio.com/").getReference("")
                val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                val utilizadorref: DatabaseReference? = user?.uid?.let { database.child("gep").child("users").child(it) }
                val childUpdates = HashMap<String, Any>()

                childUpdates["professor"] = false
                childUpdates["codigo"] = "naoqualificado"
                childUpdates["questionario/religiao"] = quest1
                childUpdates["questionario/temporel"] = quest2
                childUpdates["questionario/desevanl"] = naoevan
                childUpdates["questionario/nome"] = user?.displayName ?: ""
                childUpdates["questionario/email"] = user?.email ?: ""

                utilizadorref?.updateChildren(childUpdates)
                // The value 2 distinguishes this early exit from the send routes' 1 and the
                // qualified 0.
                prefsEditor!!.putInt("salqualificado",2).apply()
                backupManager!!.dataChanged()
                val bundle = Bundle()
                bundle.putString("codigo","naoqualificado")
                bundle.putInt("religiao",quest1)
                bundle.putInt("temporel",quest2)
                firebaseAnalytics.logEvent("salentra", bundle)
            } catch (e: IllegalStateException) {
            }
        }

        /**
         * The preference library has no dialog for the custom PreferencesDate type, so it is
         * handed to DatePreferenceFragment. Setting the target fragment lets that dialog reach
         * this fragment. All other preference types use the default dialogs.
         */
        override fun onDisplayPreferenceDialog(preference: Preference) {
            try {
                if (preference is PreferencesDate) {
                    val dialogFragment = DatePreferenceFragment.newInstance(preference)
                    @Suppress("DEPRECATION") dialogFragment.setTargetFragment(this, 0)
                    @Suppress("DEPRECATION") fragmentManager?.let {
                        // Uses the deprecated fragmentManager. If it is null, no dialog opens.
                        dialogFragment.show(it, "androidx.preference.PreferenceDialogFragmentCompat")
                    }

                } else {
                    super.onDisplayPreferenceDialog(preference)
                }
            }catch (e: IllegalStateException){
            }
        }
    }
}
