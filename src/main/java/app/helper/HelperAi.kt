/*
 * Provides Compose pieces for a three-dot loading indicator, plus helpers that turn a
 * "|"-separated reference string into display text or into its parts. LoadingAnimation composes
 * three AnimatedDot instances, each of which runs its own endless alpha animation. formatReference
 * and splitReference split the same input format: the first part is a book key, which
 * formatReference resolves through ThemeUtils.getBookIndex into the given names array.
 * splitReference fills in missing parts with "1" and uses parseChapter for the third part.
 */
package app.helper

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import app.adapters2.ThemeUtils

class HelperAi {

    /**
     * The alpha cycles back and forth between initialAlpha and targetAlpha, taking durationMillis
     * in each direction.
     */
    @Composable
    fun AnimatedDot(
        modifier: Modifier = Modifier,
        initialAlpha: Float = 0f,
        targetAlpha: Float = 1f,
        durationMillis: Int = 750,
        color: Color
    ) {
        // Remembered, so the animation state survives recomposition instead of restarting at
        // initialAlpha.
        val alpha = remember { Animatable(initialAlpha) }

        // Keyed on Unit, so the animation starts once when the dot enters composition and is
        // cancelled when it leaves.
        LaunchedEffect(Unit) {
            alpha.animateTo(
                targetValue = targetAlpha,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis),
                    repeatMode = RepeatMode.Reverse
                )
            )
        }
        // Reading value during composition causes the dot to recompose on every animation frame.
        val alphaValue = alpha.value
        Spacer(
            modifier = modifier
                .size(8.dp)
                .graphicsLayer { this.alpha = alphaValue }
                .background(color, shape = CircleShape)
        )
    }

    @Composable
    fun LoadingAnimation(
        modifier: Modifier = Modifier
    ) {
        // Starting alphas are 0, 0.25 and 0.5, and all three reach 1 over the same 750 ms. They
        // therefore pulse in step and differ only in how dim each one gets.
        Row(
            modifier = modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val color = MaterialTheme.colorScheme.primary
            AnimatedDot(
                modifier = Modifier.padding(end = 2.dp),
                color = color
            )
            AnimatedDot(
                modifier = Modifier.padding(end = 2.dp),
                initialAlpha = 0.25f,
                color = color
            )
            AnimatedDot(
                modifier = Modifier.padding(end = 2.dp),
                initialAlpha = 0.5f,
                color = color
            )
        }
    }

    /**
     * Example: "k|3|16" becomes "<livros[index of k]> 3:16", and "k|3" becomes "<name> 3". Input
     * with more than three parts returns "".
     */
    fun formatReference(titulo: String, livros: Array<String>): String {

        val listReference = titulo.split("|")
        var formattedReference = ""

        if(listReference.size == 1) {
            formattedReference = livros[ThemeUtils.getBookIndex(listReference[0])]
        } else if(listReference.size == 2) {
            formattedReference = livros[ThemeUtils.getBookIndex(listReference[0])] + " " + listReference[1]
        } else if(listReference.size == 3) {
            formattedReference = livros[ThemeUtils.getBookIndex(listReference[0])] + " " + listReference[1] + ":" + listReference[2]
        }

        return formattedReference
    }

    /**
     * For one to three parts the result always has three entries. For example, "k" gives [k, 1, 1]
     * and "k|3" gives [k, 3, 1]. Input with more than three parts gives an empty list.
     */
    fun splitReference(titulo: String): List<String> {

        val listReference = mutableListOf<String>()
        val listSmallReference = titulo.split("|")

        if(listSmallReference.size == 1) {
            listReference.add(listSmallReference[0])
            listReference.add("1")
            listReference.add("1")
        } else if(listSmallReference.size == 2) {
            listReference.add(listSmallReference[0])
            listReference.add(listSmallReference[1])
            listReference.add("1")
        } else if(listSmallReference.size == 3) {
            listReference.add(listSmallReference[0])
            listReference.add(listSmallReference[1])
            // Only the leading digits of the third part are kept, so "16b" becomes "16".
            listReference.add(parseChapter(listSmallReference[2]).toString())
        }

        return listReference
    }

    /**
     * Returns the run of digits at the very start of the text as an Int, or null when the text
     * does not begin with a digit.
     */
    fun parseChapter(text: String): Int? {
        val regex = Regex("^\\d+") // Matches digits at the start of the string
        val matchResult = regex.find(text)
        return matchResult?.value?.toInt()
    }
}
