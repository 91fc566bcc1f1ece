/*
 * Draws a filled circle of a given colour with a white, bold, centred string on top, as a letter
 * tile; alpha and colour filters change only the text.
 */
package app.adapters2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;

public class LetterTileDrawable extends ColorDrawable {

    private final Paint textPaint;
    private final Paint circlePaint;

    private final Paint backgroundPaint;
  private final String letter;
    public LetterTileDrawable(String letra, int color) {
        // A zero base colour is fully transparent, so super.draw paints nothing beneath the
        // circle.
        super(0);
        this.letter = letra;
        textPaint = new Paint();
        circlePaint = new Paint();
        backgroundPaint= new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextAlign(Align.CENTER);

        circlePaint.setColor(color);
        circlePaint.setStyle(Style.FILL);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        backgroundPaint.setColor(Color.WHITE);
       backgroundPaint.setStyle(Style.FILL);


    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Draw the background circle
        canvas.drawCircle(  getBounds().width() / 2,  getBounds().height() / 2,
                getBounds().width() / 2, circlePaint);


        int width = canvas.getWidth();
        int height = canvas.getHeight();
        textPaint.setTextSize(height / 2.5f);
        // Subtracting half of ascent plus descent centres the glyphs vertically: with height 100
        // the text size is 40, and with ascent -37 and descent 10 the baseline is 50 + 13.5 =
        // 63.5.
        canvas.drawText(letter, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle stays unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }



}
