/*
 * Builds a single TypeScale once, on first use of the object, and hands it out through
 * getDefaults. Its paragraph style uses the default system font family at regular weight, size 16,
 * line height 24 and letter spacing 0.5.
 */
package theme

import font.FontFamilies
import font.SystemFamily
import font.Weight

import styles.TypeScale

import units.TextUnits

import text.TextSpec

object ThemeDefaults {
    private val defaults: TypeScale

    init {
        val fontFamily: SystemFamily = FontFamilies.shared.defaultFamily()
        val fontWeight: Weight = Weight.shared.regular()
        val fontSize = TextUnits.ofInt(16)
        val lineHeight = TextUnits.ofInt(24)
        val letterSpacing = TextUnits.ofDouble(0.5)

        // Every other parameter keeps its default value.
        val paragraphStyle: TextSpec = TextSpec(fontSize = fontSize, fontWeight = fontWeight, fontFamily = fontFamily, letterSpacing = letterSpacing, lineHeight = lineHeight)

        this.defaults = TypeScale(paragraphStyle = paragraphStyle)
    }

    /**
     * Returns the same instance on every call.
     */
    fun getDefaults(): TypeScale {
        return defaults
    }
}
