/*
 * Holds fixed ARGB color values for a set of named palettes and a few neutral and purple tones.
 * Each value is built once through Colors.argb when the object is first used. The primary, primary
 * dark and accent of every palette, plus the neutrals, are exposed as Long getters. A caller picks
 * a palette by using its matching getters, for example getTealPrimary with getTealPrimaryDark and
 * getTealAccent. The object has no other state and nothing changes its values. Many literals
 * repeat across palettes, so several getters return equal values, but editing one literal changes
 * only the field it sets.
 */
package theme

import graphics.Colors

// Each palette group: primary, primary dark, primary light, accent, primary text, secondary text, icons, divider.
object ColorScheme {
    /**
     * These six tones do not follow the eight-field palette layout: there are three light tones
     * and three dark tones. Every literal here is a Long because it is larger than Int's maximum.
     */
    private val lightPurple = Colors.argb(4291869951L)
    private val lightPurpleGrey = Colors.argb(4291609308L)
    private val lightPink = Colors.argb(4293900488L)
    private val darkPurple = Colors.argb(4284895396L)
    private val darkPurpleGrey = Colors.argb(4284636017L)
    private val darkPink = Colors.argb(4286403168L)
    /**
     * white uses the same literal as the icons field of every palette.
     */
    private val white = Colors.argb(4294967295L)
    private val black = Colors.argb(4278190080L)
    private val navy = Colors.argb(4278399343L)
    /**
     * blackSecondary and blackTertiary use the same literal as black, so getBlack,
     * getBlackSecondary and getBlackTertiary return equal values.
     */
    private val blackSecondary = Colors.argb(4278190080L)
    private val blackTertiary = Colors.argb(4278190080L)
    /**
     * navySecondary repeats navy's literal, so getNavy and getNavySecondary return equal values.
     */
    private val navySecondary = Colors.argb(4278399343L)
    /**
     * Every palette from red through blueGrey follows one pattern. Its accent is the same literal
     * as its primary dark. Its primary text, secondary text, icons and divider literals are shared
     * by all of these palettes.
     */
    private val redPrimary = Colors.argb(4294198070L)
    private val redPrimaryDark = Colors.argb(4292030255L)
    private val redPrimaryLight = Colors.argb(4294954450L)
    /**
     * This is the same literal as redPrimaryDark, so getRedAccent equals getRedPrimaryDark, yet
     * editing one leaves the other unchanged.
     */
    private val redAccent = Colors.argb(4292030255L)
    private val redPrimaryText = Colors.argb(4280361249L)
    private val redSecondaryText = Colors.argb(4285887861L)
    /**
     * Every palette, night included, uses the white literal for icons.
     */
    private val redIcons = Colors.argb(4294967295L)
    /**
     * Every palette, night included, uses the same divider literal.
     */
    private val redDivider = Colors.argb(4290624957L)
    private val pinkPrimary = Colors.argb(4293467747L)
    private val pinkPrimaryDark = Colors.argb(4290910299L)
    private val pinkPrimaryLight = Colors.argb(4294491088L)
    private val pinkAccent = Colors.argb(4290910299L)
    private val pinkPrimaryText = Colors.argb(4280361249L)
    private val pinkSecondaryText = Colors.argb(4285887861L)
    private val pinkIcons = Colors.argb(4294967295L)
    private val pinkDivider = Colors.argb(4290624957L)
    private val purplePrimary = Colors.argb(4288423856L)
    private val purplePrimaryDark = Colors.argb(4286259106L)
    private val purplePrimaryLight = Colors.argb(4292984551L)
    private val purpleAccent = Colors.argb(4286259106L)
    private val purplePrimaryText = Colors.argb(4280361249L)
    private val purpleSecondaryText = Colors.argb(4285887861L)
    private val purpleIcons = Colors.argb(4294967295L)
    private val purpleDivider = Colors.argb(4290624957L)
    /**
     * The deepPurple fields are separate from the darkPurple tones above, and their literals
     * differ.
     */
    private val deepPurplePrimary = Colors.argb(4284955319L)
    private val deepPurplePrimaryDark = Colors.argb(4283510184L)
    private val deepPurplePrimaryLight = Colors.argb(4291937513L)
    private val deepPurpleAccent = Colors.argb(4283510184L)
    private val deepPurplePrimaryText = Colors.argb(4280361249L)
    private val deepPurpleSecondaryText = Colors.argb(4285887861L)
    private val deepPurpleIcons = Colors.argb(4294967295L)
    private val deepPurpleDivider = Colors.argb(4290624957L)
    private val indigoPrimary = Colors.argb(4282339765L)
    private val indigoPrimaryDark = Colors.argb(4281352095L)
    private val indigoPrimaryLight = Colors.argb(4291152617L)
    private val indigoAccent = Colors.argb(4281352095L)
    private val indigoPrimaryText = Colors.argb(4280361249L)
    private val indigoSecondaryText = Colors.argb(4285887861L)
    private val indigoIcons = Colors.argb(4294967295L)
    private val indigoDivider = Colors.argb(4290624957L)
    private val bluePrimary = Colors.argb(4280391411L)
    private val bluePrimaryDark = Colors.argb(4279858898L)
    private val bluePrimaryLight = Colors.argb(4290502395L)
    private val blueAccent = Colors.argb(4279858898L)
    private val bluePrimaryText = Colors.argb(4280361249L)
    private val blueSecondaryText = Colors.argb(4285887861L)
    private val blueIcons = Colors.argb(4294967295L)
    private val blueDivider = Colors.argb(4290624957L)
    /**
     * lightBlue is its own palette: its primary, primary dark, primary light and accent literals
     * all differ from blue's. Only the shared text, icon and divider values are the same.
     */
    private val lightBluePrimary = Colors.argb(4278430196L)
    private val lightBluePrimaryDark = Colors.argb(4278356177L)
    private val lightBluePrimaryLight = Colors.argb(4289979900L)
    private val lightBlueAccent = Colors.argb(4278356177L)
    private val lightBluePrimaryText = Colors.argb(4280361249L)
    private val lightBlueSecondaryText = Colors.argb(4285887861L)
    private val lightBlueIcons = Colors.argb(4294967295L)
    private val lightBlueDivider = Colors.argb(4290624957L)
    private val cyanPrimary = Colors.argb(4278238420L)
    private val cyanPrimaryDark = Colors.argb(4278228903L)
    private val cyanPrimaryLight = Colors.argb(4289915890L)
    private val cyanAccent = Colors.argb(4278228903L)
    private val cyanPrimaryText = Colors.argb(4280361249L)
    private val cyanSecondaryText = Colors.argb(4285887861L)
    private val cyanIcons = Colors.argb(4294967295L)
    private val cyanDivider = Colors.argb(4290624957L)
    private val tealPrimary = Colors.argb(4278228616L)
    private val tealPrimaryDark = Colors.argb(4278221163L)
    private val tealPrimaryLight = Colors.argb(4289912795L)
    private val tealAccent = Colors.argb(4278221163L)
    private val tealPrimaryText = Colors.argb(4280361249L)
    private val tealSecondaryText = Colors.argb(4285887861L)
    private val tealIcons = Colors.argb(4294967295L)
    private val tealDivider = Colors.argb(4290624957L)
    private val greenPrimary = Colors.argb(4283215696L)
    private val greenPrimaryDark = Colors.argb(4281896508L)
    private val greenPrimaryLight = Colors.argb(4291356361L)
    private val greenAccent = Colors.argb(4281896508L)
    private val greenPrimaryText = Colors.argb(4280361249L)
    private val greenSecondaryText = Colors.argb(4285887861L)
    private val greenIcons = Colors.argb(4294967295L)
    private val greenDivider = Colors.argb(4290624957L)
    private val deepOrangePrimary = Colors.argb(4294924066L)
    private val deepOrangePrimaryDark = Colors.argb(4293282329L)
    private val deepOrangePrimaryLight = Colors.argb(4294954172L)
    private val deepOrangeAccent = Colors.argb(4293282329L)
    private val deepOrangePrimaryText = Colors.argb(4280361249L)
    private val deepOrangeSecondaryText = Colors.argb(4285887861L)
    private val deepOrangeIcons = Colors.argb(4294967295L)
    private val deepOrangeDivider = Colors.argb(4290624957L)
    private val brownPrimary = Colors.argb(4286141768L)
    private val brownPrimaryDark = Colors.argb(4284301367L)
    private val brownPrimaryLight = Colors.argb(4292332744L)
    private val brownAccent = Colors.argb(4284301367L)
    private val brownPrimaryText = Colors.argb(4280361249L)
    private val brownSecondaryText = Colors.argb(4285887861L)
    private val brownIcons = Colors.argb(4294967295L)
    private val brownDivider = Colors.argb(4290624957L)
    /**
     * blueGrey is the last palette that follows the shared pattern.
     */
    private val blueGreyPrimary = Colors.argb(4284513675L)
    private val blueGreyPrimaryDark = Colors.argb(4282735204L)
    private val blueGreyPrimaryLight = Colors.argb(4291811548L)
    private val blueGreyAccent = Colors.argb(4282735204L)
    private val blueGreyPrimaryText = Colors.argb(4280361249L)
    private val blueGreySecondaryText = Colors.argb(4285887861L)
    private val blueGreyIcons = Colors.argb(4294967295L)
    private val blueGreyDivider = Colors.argb(4290624957L)
    /**
     * The night palette departs from that pattern. Its accent differs from its primary dark, and
     * its text colors are its own.
     */
    private val nightPrimary = Colors.argb(4279769371L)
    private val nightPrimaryDark = Colors.argb(4278913804L)
    /**
     * nightPrimaryLight, nightPrimaryText and nightSecondaryText share one literal.
     */
    private val nightPrimaryLight = Colors.argb(4293060072L)
    /**
     * Unlike every other palette, here getNightAccent and getNightPrimaryDark return different
     * values.
     */
    private val nightAccent = Colors.argb(4294951175L)
    private val nightPrimaryText = Colors.argb(4293060072L)
    private val nightSecondaryText = Colors.argb(4293060072L)
    private val nightIcons = Colors.argb(4294967295L)
    private val nightDivider = Colors.argb(4290624957L)

    /**
     * The primary dark getters for all fourteen palettes follow. Each returns its stored field
     * unchanged, and that field is set once when the object initializes, so repeated calls give
     * the same Long.
     */
    fun getBlueGreyPrimaryDark(): Long {
        return blueGreyPrimaryDark
    }

    fun getNightPrimaryDark(): Long {
        return nightPrimaryDark
    }

    fun getBluePrimaryDark(): Long {
        return bluePrimaryDark
    }

    fun getBrownPrimaryDark(): Long {
        return brownPrimaryDark
    }

    fun getCyanPrimaryDark(): Long {
        return cyanPrimaryDark
    }

    fun getDeepPurplePrimaryDark(): Long {
        return deepPurplePrimaryDark
    }

    fun getGreenPrimaryDark(): Long {
        return greenPrimaryDark
    }

    fun getIndigoPrimaryDark(): Long {
        return indigoPrimaryDark
    }

    fun getLightBluePrimaryDark(): Long {
        return lightBluePrimaryDark
    }

    fun getDeepOrangePrimaryDark(): Long {
        return deepOrangePrimaryDark
    }

    fun getPinkPrimaryDark(): Long {
        return pinkPrimaryDark
    }

    fun getPurplePrimaryDark(): Long {
        return purplePrimaryDark
    }

    fun getRedPrimaryDark(): Long {
        return redPrimaryDark
    }

    fun getTealPrimaryDark(): Long {
        return tealPrimaryDark
    }

    /**
     * The primary getters are split in two. Eight are here, and the other six (blueGrey, night,
     * blue, brown, cyan, deepPurple) come further down.
     */
    fun getGreenPrimary(): Long {
        return greenPrimary
    }

    fun getIndigoPrimary(): Long {
        return indigoPrimary
    }

    fun getLightBluePrimary(): Long {
        return lightBluePrimary
    }

    fun getDeepOrangePrimary(): Long {
        return deepOrangePrimary
    }

    fun getPinkPrimary(): Long {
        return pinkPrimary
    }

    fun getPurplePrimary(): Long {
        return purplePrimary
    }

    fun getRedPrimary(): Long {
        return redPrimary
    }

    fun getTealPrimary(): Long {
        return tealPrimary
    }

    /**
     * For every palette except night, each accent getter returns the same value as the matching
     * primary dark getter.
     */
    fun getBlueGreyAccent(): Long {
        return blueGreyAccent
    }

    fun getNightAccent(): Long {
        return nightAccent
    }

    fun getBlueAccent(): Long {
        return blueAccent
    }

    fun getBrownAccent(): Long {
        return brownAccent
    }

    fun getCyanAccent(): Long {
        return cyanAccent
    }

    fun getDeepPurpleAccent(): Long {
        return deepPurpleAccent
    }

    fun getGreenAccent(): Long {
        return greenAccent
    }

    fun getIndigoAccent(): Long {
        return indigoAccent
    }

    fun getLightBlueAccent(): Long {
        return lightBlueAccent
    }

    fun getDeepOrangeAccent(): Long {
        return deepOrangeAccent
    }

    fun getPinkAccent(): Long {
        return pinkAccent
    }

    fun getPurpleAccent(): Long {
        return purpleAccent
    }

    fun getRedAccent(): Long {
        return redAccent
    }

    fun getTealAccent(): Long {
        return tealAccent
    }

    /**
     * Among the neutral getters, getNavySecondary equals getNavy, and getBlackSecondary and
     * getBlackTertiary equal getBlack.
     */
    fun getNavySecondary(): Long {
        return navySecondary
    }

    fun getNavy(): Long {
        return navy
    }

    fun getBlackSecondary(): Long {
        return blackSecondary
    }

    /**
     * Returns the literal that every palette also uses for icons.
     */
    fun getWhite(): Long {
        return white
    }

    fun getBlackTertiary(): Long {
        return blackTertiary
    }

    fun getBlack(): Long {
        return black
    }

    /**
     * These are the remaining six primary getters.
     */
    fun getBlueGreyPrimary(): Long {
        return blueGreyPrimary
    }

    fun getNightPrimary(): Long {
        return nightPrimary
    }

    fun getBluePrimary(): Long {
        return bluePrimary
    }

    fun getBrownPrimary(): Long {
        return brownPrimary
    }

    fun getCyanPrimary(): Long {
        return cyanPrimary
    }

    fun getDeepPurplePrimary(): Long {
        return deepPurplePrimary
    }
}
