package mirorio.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * The questions left in the AI chat. BibliaAiActivity sets the total (prefs "totalai", else Remote
 * Config "totalai"); the chat screen takes one per question sent and gives the total back after a
 * rewarded ad. Compose state, so the screen recomposes when it changes.
 */
object QuestionCounter {
    private var left by mutableIntStateOf(0)

    fun setTotal(total: Int) {
        left = total
    }

    fun remaining(): Int = left

    fun setRemaining(count: Int) {
        left = count
    }
}
