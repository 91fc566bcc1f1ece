package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import app.adapters2.ThemeUtils

/** The Compose theme of the AI chat: Material 3's dark colours in the app's dark modes, else its light ones. */
object ComposeTheme {
    @Composable
    fun AppTheme(mode: Int, content: @Composable () -> Unit) {
        MaterialTheme(colorScheme = if (ThemeUtils.isDarkMode(mode)) darkColorScheme() else lightColorScheme(), content = content)
    }
}
