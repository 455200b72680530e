/*
 * Draws text in the span's color with its alpha replaced by mAlpha times 255, keeping red, green
 * and blue. updateDrawState reads mAlpha on every redraw, so calling setAlpha and then redrawing
 * fades the text.
 */
package com.melvolia.southmoney.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A foreground color span whose alpha (0 to 1) can be changed.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {
    /**
     * Starts at 0, so the text is fully transparent until setAlpha is called. For example, 0.5
     * gives alpha 127 after the int cast.
     */
    private float mAlpha;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int color = getForegroundColor();
        ds.setColor(Color.argb((int) (mAlpha * 255), Color.red(color), Color.green(color),
                Color.blue(color)));
    }
}
