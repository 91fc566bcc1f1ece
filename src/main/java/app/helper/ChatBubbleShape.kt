package app.helper

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * A chat bubble: a rectangle with rounded corners and, on the START or END edge, a tail of tailSize
 * at its bottom, pointing at the sender's side (TOP and BOTTOM: no tail).
 */
class ChatBubbleShape(private val cornerRadius: Dp, private val tailSize: Dp, private val edge: EdgePosition) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val r = CornerRadius(with(density) { cornerRadius.toPx() })
        val t = if (edge == EdgePosition.START || edge == EdgePosition.END) with(density) { tailSize.toPx() } else 0f
        val left = (edge == EdgePosition.START) == (layoutDirection == LayoutDirection.Ltr)
        val body = if (left) RoundRect(t, 0f, size.width, size.height, r, r, r, CornerRadius.Zero)
        else RoundRect(0f, 0f, size.width - t, size.height, r, r, CornerRadius.Zero, r)
        val path = Path().apply {
            addRoundRect(body)
            if (t > 0f) {
                val side = if (left) t else size.width - t
                moveTo(side, size.height - t)
                lineTo(if (left) 0f else size.width, size.height)
                lineTo(side, size.height)
                close()
            }
        }
        return Outline.Generic(path)
    }
}
