package app.adapters2

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_pt_ra.R
import java.text.Normalizer
import java.util.Calendar
import java.util.Date

/**
 * The app's shared helpers: theme per "modo", book codes ("01O".."66N") and names per version,
 * chapter counts, marker and reader colours, version languages, base URLs, links, sharing, push
 * topics, plan kinds and day arithmetic. Book indexes are 0-based (Genesis = 0), as in the
 * "cores_<index>_<chapter>_<verse>" preference keys.
 */
object ThemeUtils {

    /** Remote Config key of the server root that downloads are built on (set it in the settings file). */
    const val HOST_KEY = "host"
    private const val DEFAULT_HOST = "https://app.example"

    private val CHAPTERS = intArrayOf(
        50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8, 66, 52,
        5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4,
        28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22
    )
    private const val OLD_TESTAMENT = 39

    private val PORTUGUESE = setOf("acf", "arc", "ara", "ntlh", "nvt", "kja", "naa", "nbv", "nvi", "apostolica")
    private val SPANISH = setOf("nvies", "rvr")
    private val OLD_ALMEIDA = setOf("acf", "arc")

    // Book names as written in links and pushes (accents, spaces and case are ignored).
    private val NAMES_PT = ("genesis exodo levitico numeros deuteronomio josue juizes rute 1samuel 2samuel 1reis 2reis " +
        "1cronicas 2cronicas esdras neemias ester jo salmos proverbios eclesiastes canticos isaias jeremias " +
        "lamentacoes ezequiel daniel oseias joel amos obadias jonas miqueias naum habacuque sofonias ageu zacarias " +
        "malaquias mateus marcos lucas joao atos romanos 1corintios 2corintios galatas efesios filipenses colossenses " +
        "1tessalonicenses 2tessalonicenses 1timoteo 2timoteo tito filemom hebreus tiago 1pedro 2pedro 1joao 2joao " +
        "3joao judas apocalipse").split(" ")
    private val NAMES_EN = ("genesis exodus leviticus numbers deuteronomy joshua judges ruth 1samuel 2samuel 1kings 2kings " +
        "1chronicles 2chronicles ezra nehemiah esther job psalms proverbs ecclesiastes songofsolomon isaiah jeremiah " +
        "lamentations ezekiel daniel hosea joel amos obadiah jonah micah nahum habakkuk zephaniah haggai zechariah " +
        "malachi matthew mark luke john acts romans 1corinthians 2corinthians galatians ephesians philippians colossians " +
        "1thessalonians 2thessalonians 1timothy 2timothy titus philemon hebrews james 1peter 2peter 1john 2john " +
        "3john jude revelation").split(" ")

    // ---- themes ----

    /** Activity theme for the "modo" preference; every screen sets its own Toolbar, so both [solidBars] values give a no-action-bar theme. */
    @JvmStatic
    fun getThemeForMode(mode: Int?, solidBars: Boolean?): Int = when {
        isDarkMode(mode) -> R.style.AppTheme_Dark
        (mode ?: 0) >= 1 -> R.style.AppTheme_Colored
        else -> R.style.AppTheme_Light
    }

    /** Theme of the screens shown as dialogs. */
    @JvmStatic
    fun dialogThemeForMode(mode: Int?, solidBars: Boolean?): Int =
        if (isDarkMode(mode)) R.style.AppTheme_Dialog_Dark else R.style.AppTheme_Dialog_Light

    /** Modes 1 and 15 are the dark modes. */
    @JvmStatic
    fun isDarkMode(mode: Int?): Boolean = mode == 1 || mode == 15

    /** Every chosen theme (mode >= 1) has a dark or coloured toolbar, so its icons and title are tinted white. */
    @JvmStatic
    fun usesWhiteToolbarIcons(mode: Int?): Boolean = (mode ?: 0) >= 1

    /** The default theme, whose light toolbar takes dark icons. */
    @JvmStatic
    fun isLightTheme(mode: Int?): Boolean = !usesWhiteToolbarIcons(mode)

    // ---- colours ----

    @JvmStatic
    fun getColorFromAttr(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return Color.TRANSPARENT
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** Background of a highlighted verse: a named marker, a custom colour saved as hex without "#", or none. */
    @JvmStatic
    fun getMarkerColor(marker: String?, context: Context): Int {
        val res = when (marker) {
            "amarelo" -> R.color.verseYellow
            "vermelho" -> R.color.verseRed
            "verde" -> R.color.verseGreen
            "azul" -> R.color.verseBlue
            "laranja" -> R.color.verseOrange
            "rosa" -> R.color.verseRosa
            "roxo" -> R.color.versePurple
            "cinza" -> R.color.greyA
            else -> 0
        }
        if (res != 0) return ContextCompat.getColor(context, res)
        return try {
            Color.parseColor("#" + marker)
        } catch (e: Exception) {
            Color.TRANSPARENT
        }
    }

    /** Text colour on a marker: the reader's colour when unmarked, else black or white, whichever reads on it. */
    @JvmStatic
    fun getMarkerTextColor(marker: String?, context: Context, mode: Int?): Int {
        val background = getMarkerColor(marker, context)
        if (Color.alpha(background) == 0) return getTextColor(context, mode)
        return if (ColorUtils.calculateLuminance(background) > 0.4) Color.BLACK else Color.WHITE
    }

    @JvmStatic
    fun getBackgroundColor(context: Context, mode: Int?): Int = ContextCompat.getColor(context,
        if (isDarkMode(mode)) R.color.reader_background_dark else R.color.reader_background_light)

    @JvmStatic
    fun getPanelColor(context: Context, mode: Int?): Int = ContextCompat.getColor(context, getNotesBackground(context, mode))

    @JvmStatic
    fun getNotesBackground(context: Context, mode: Int?): Int =
        if (isDarkMode(mode)) R.color.reader_panel_dark else R.color.reader_panel_light

    @JvmStatic
    fun getTextColor(context: Context, mode: Int?): Int = ContextCompat.getColor(context,
        if (isDarkMode(mode)) R.color.reader_text_dark else R.color.reader_text_light)

    /** The words of Jesus as an HTML colour, e.g. "#C62828". */
    @JvmStatic
    fun getRedLetterColor(context: Context, mode: Int?): String = String.format("#%06X", 0xFFFFFF and
        ContextCompat.getColor(context, if (isDarkMode(mode)) R.color.reader_red_letter_dark else R.color.reader_red_letter_light))

    // ---- books ----

    /** 0-based index to book code: 0 -> "01O", 39 -> "40N". */
    @JvmStatic
    fun getBookCode(index: Int?): String {
        val i = (index ?: 0).coerceIn(0, CHAPTERS.size - 1)
        return String.format("%02d%s", i + 1, if (i < OLD_TESTAMENT) "O" else "N")
    }

    /** Book code to 0-based index: "01O" -> 0, "66N" -> 65; anything else is read by [toBookCode]. */
    @JvmStatic
    fun getBookIndex(code: String?): Int = toBookCode(code).substring(0, 2).toInt() - 1

    /** A book code, a 1-based number, or a book name or slug (e.g. "joao", "1-corintios", "John 3:16") to its code. */
    @JvmStatic
    fun toBookCode(text: String?): String {
        val s = text?.trim() ?: ""
        if (Regex("\\d{2}[ONon]").matches(s)) return s.uppercase()
        s.toIntOrNull()?.let { return getBookCode(it - 1) }
        val key = Normalizer.normalize(s.replace(Regex("\\s+\\d+([:.,].*)?$"), ""), Normalizer.Form.NFD)
            .replace(Regex("[^A-Za-z0-9]"), "").lowercase()
        val i = NAMES_PT.indexOf(key).takeIf { it >= 0 } ?: NAMES_EN.indexOf(key)
        return getBookCode(if (i >= 0) i else 0)
    }

    @JvmStatic
    fun getChapterCount(code: String?): Int = CHAPTERS[getBookIndex(code)]

    /** The book-name array of the version's language. */
    @JvmStatic
    fun getBookNamesResource(version: String?): Int = when {
        isSpanishVersion(version) -> R.array.livros_es
        isEnglishVersion(version) -> R.array.livros_en
        else -> R.array.livros_pt
    }

    @JvmStatic
    fun getBookNames(version: String?, context: Context): Array<String> =
        context.resources.getStringArray(getBookNamesResource(version))

    @JvmStatic
    fun getBookAbbreviations(version: String?, context: Context): Array<String> = context.resources.getStringArray(
        if (isPortugueseVersion(version)) R.array.array_bookshortnames_pt else R.array.array_bookshortnames_en)

    // ---- versions ----

    @JvmStatic
    fun isSpanishVersion(version: String?): Boolean = version in SPANISH

    @JvmStatic
    fun isPortugueseVersion(version: String?): Boolean = version in PORTUGUESE

    @JvmStatic
    fun isEnglishVersion(version: String?): Boolean = !isPortugueseVersion(version) && !isSpanishVersion(version)

    /** True when the version is [key] itself or is in language [key] ("pt", "en", "es"). */
    @JvmStatic
    fun checkLingua(version: String?, key: String?): Boolean = version == key || key == when {
        isPortugueseVersion(version) -> "pt"
        isSpanishVersion(version) -> "es"
        else -> "en"
    }

    /** Course tree node for a language: "aulas" in Portuguese, else e.g. "aulas_en". */
    @JvmStatic
    fun checkLinguaGEP(version: String?, language: String?, node: String): String =
        if (language == "pt" || (language == null && isPortugueseVersion(version))) node else node + "_" + (language ?: "en")

    /** The Almeida Corrigida family, with the old book divisions, titles and abbreviations. */
    @JvmStatic
    fun isAlternateVersion(version: String?): Boolean = version in OLD_ALMEIDA

    @JvmStatic
    fun getVersionName(code: String?): String = when (code) {
        null -> ""
        "apostolica" -> "Apostólica"
        "nvies" -> "NVI"
        else -> code.removePrefix("sqlite_").uppercase()
    }

    /** Versions whose audio also comes with background music (folder "sfundo"). */
    @JvmStatic
    fun getVersionsWithBackground(): List<String> = listOf("acf")

    @JvmStatic
    fun getCopyright(version: String?, context: Context): String =
        context.getString(R.string.copyright_format, getVersionName(version))

    @JvmStatic
    fun getAudioCopyright(version: String?, context: Context): String =
        context.getString(R.string.audio_copyright_format, getVersionName(version))

    // ---- access ----

    /** Apostólica notes and studies open only with the purchase flag "compra_apostolica" that the purchase screens save. */
    @JvmStatic
    fun hasApostolicaAccess(bookId: String?, purchased: Boolean?): Boolean = purchased == true

    // ---- server ----

    /** Fetches and activates Remote Config at start-up, so later reads (the base URL, campaigns, plans) see the latest values. */
    @JvmStatic
    fun initialize() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /** Root of downloads (audio, images, JSON, databases): Remote Config [HOST_KEY], else the default host. */
    @JvmStatic
    fun getBaseUrl(): String {
        val host = FirebaseRemoteConfig.getInstance().getString(HOST_KEY)
        return (if (host.isNullOrEmpty()) DEFAULT_HOST else host).trimEnd('/')
    }

    /** Root of the resource files (images under "/drawable/"). */
    @JvmStatic
    fun getMediaBaseUrl(): String = getBaseUrl() + "/res"

    @JvmStatic
    fun getTermsUrl(): String = getBaseUrl() + "/terms"

    @JvmStatic
    fun getPrivacyUrl(): String = getBaseUrl() + "/privacy"

    /** Link that opens the plan in the app (route "/plano/?codplano="). */
    @JvmStatic
    fun getPlanShareText(planKey: String?): String = getBaseUrl() + "/plano/?codplano=" + planKey

    // ---- links and sharing ----

    /** Opens [url] in another app, through a chooser titled [title]. */
    @JvmStatic
    fun openLink(context: Context, url: String?, title: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: ""))
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @JvmStatic
    fun sharePlainText(context: Context, text: String?, title: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // ---- push topics ----

    /** Push topic of the daily verse at [hour] (0-23). */
    @JvmStatic
    fun dailyVerseTime(hour: Int): String = "verseday" + hour.coerceIn(0, 23)

    @JvmStatic
    fun scheduleDailyVerse(topic: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
    }

    @JvmStatic
    fun cancelDailyVerse() {
        for (hour in 0..23) FirebaseMessaging.getInstance().unsubscribeFromTopic(dailyVerseTime(hour))
    }

    /** Re-applies the push topics of the saved push flags (1 = on) for language [lang] ("pt" or other). */
    @JvmStatic
    fun syncPushSettings(context: Context, lang: String?, apostolica: Boolean?, sunday: Int, dates: Int, plan: Int,
                         news: Int, day: Int, dayFlag: Int) {
        val messaging = FirebaseMessaging.getInstance()
        val on = if (lang == "pt") "PT" else "EN"
        val off = if (lang == "pt") "EN" else "PT"
        if (apostolica == true) messaging.subscribeToTopic("PTapostolica")
        for ((flag, topic) in listOf(sunday to "domingo", dates to "data", plan to "plano", news to "news")) {
            messaging.unsubscribeFromTopic(off + topic)
            if (flag == 1) messaging.subscribeToTopic(on + topic) else messaging.unsubscribeFromTopic(on + topic)
        }
        if (day == 1 || dayFlag == 1) {
            cancelDailyVerse()
            val hour = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("NEW_verseday_times", "14")?.toIntOrNull() ?: 14
            scheduleDailyVerse(dailyVerseTime(hour))
        } else {
            cancelDailyVerse()
        }
    }

    // ---- reading plans ----

    /** Plans with a devotional text every day ("devocional_<code>" array). */
    @JvmStatic
    fun hasDailyDevotional(code: String?): Boolean = code?.startsWith("dev_") == true

    /** Plans with an opening devotional on the first day. */
    @JvmStatic
    fun hasFirstDayDevotional(code: String?): Boolean = code?.startsWith("devintro_") == true

    /** Plans with one devotional text a week. */
    @JvmStatic
    fun hasWeeklyDevotional(code: String?): Boolean = code?.startsWith("devsem_") == true

    /** Apostólica plans ("apo_") have their own catalogue and stay out of the general one. */
    @JvmStatic
    fun isPlanHidden(code: String?): Boolean = code?.startsWith("apo_") == true

    /**
     * A plan reading "BOOK_CH[_V1[_V2]]" as "Name 3", "Name 3:16" or "Name 3:16-18", with the
     * given book names; any other count of parts gives null.
     */
    @JvmStatic
    fun getReadingName(reading: String, bookNames: Array<String>): String? {
        val part = reading.split("_")
        if (part.size !in 2..4) return null
        return bookNames[getBookIndex(part[0])] + " " + part[1] +
                (if (part.size > 2) ":" + part[2] else "") + (if (part.size > 3) "-" + part[3] else "")
    }

    /** The plan's days, from the array named by the plan code, as HTML lines "<b>1</b> Name 3, Name 4:1-5". */
    @JvmStatic
    fun getPlanInfoHtml(planKey: String?, context: Context): String {
        val id = context.resources.getIdentifier(planKey ?: "", "array", context.packageName)
        if (id == 0) return ""
        val bookNames = getBookNames(context.getSharedPreferences("Options", Context.MODE_PRIVATE)
            .getString("versaob", context.getString(R.string.default_version)), context)
        return context.resources.getStringArray(id).withIndex().joinToString("<br>") { day ->
            "<b>" + (day.index + 1) + "</b> " + day.value.split(";").joinToString(", ") { getReadingName(it, bookNames) ?: it }
        }
    }

    /** Song lyrics with escaped line breaks ("\n" as text) turned into real ones. */
    @JvmStatic
    fun formatVerses(text: String?): String = (text ?: "").replace("\\n", "\n").trim()

    // ---- days ----

    @JvmStatic
    fun addDays(date: Date?, days: Int?): Date {
        val c = toCalendar(date ?: Date())
        c.add(Calendar.DAY_OF_YEAR, days ?: 0)
        return c.time
    }

    @JvmStatic
    fun startOfDay(date: Date?): Date = toCalendar(date).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    private const val DAY_MS = 86_400_000L

    private fun zoneOffset(c: Calendar): Long = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)).toLong()

    /** Days since 1970-01-01 in the calendar's own time zone. */
    private fun dayNumber(c: Calendar): Long = Math.floorDiv(c.timeInMillis + zoneOffset(c), DAY_MS)

    @JvmStatic
    fun toCalendar(date: Date?): Calendar = Calendar.getInstance().apply { time = date ?: Date() }

    @JvmStatic
    fun toCalendar(calendar: Calendar?): Calendar = toCalendar(calendar?.time)

    /** Whole calendar days from [from] to [to] (negative when [to] is earlier). */
    @JvmStatic
    fun daysBetween(from: Date?, to: Date?): Int = daysBetween(toCalendar(from), toCalendar(to))

    @JvmStatic
    fun daysBetween(from: Calendar?, to: Calendar?): Int = (dayNumber(toCalendar(to)) - dayNumber(toCalendar(from))).toInt()

    @JvmStatic
    fun isSameDay(a: Date?, b: Date?): Boolean = daysBetween(a, b) == 0

    @JvmStatic
    fun isSameMonth(a: Date?, b: Date?): Boolean {
        val x = toCalendar(a); val y = toCalendar(b)
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.MONTH) == y.get(Calendar.MONTH)
    }
}
