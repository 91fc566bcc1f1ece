/*
 * Static Int helpers; firstValue and secondValue are read from IntValueSource again on every
 * access.
 */
package util

class IntUtils {
    companion object {
        @JvmStatic
        fun identity(x: Int): Int = x
        @JvmStatic
        fun intEquals(x: Int, y: Int): Boolean = x == y

        val firstValue: Int get() = IntValueSource.firstValue()
        val secondValue: Int get() = IntValueSource.secondValue()
    }
}
