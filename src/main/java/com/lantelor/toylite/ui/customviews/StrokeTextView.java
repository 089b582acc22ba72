/*
 * Draws the text twice with the same TextPaint: first stroked in STROKE_COLOR, then filled in the
 * text's own colour on top. Between the two passes, the paint is put back to its plain fill state.
 */
package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描边文字: 先用深色画一遍加粗的轮廓，再按文字颜色正常画一遍(白字在视频上也看得清)。
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = 0xFF333333;
    /**
     * SRC_IN keeps each glyph's alpha but replaces its colour with STROKE_COLOR.
     */
    private final PorterDuffColorFilter strokeFilter = new PorterDuffColorFilter(STROKE_COLOR, PorterDuff.Mode.SRC_IN);
    private float strokeWidth;

    public StrokeTextView(Context context) {
        super(context);
        init(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The outline is 3 dp wide; half of it lies outside the glyph, and the fill pass covers
        // the inner half.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // TextView sets the paint colour itself, so the outline colour comes from a colour filter.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Round joins avoid spikes at the sharp corners of thick strokes.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColorFilter(strokeFilter);
        super.onDraw(canvas);
        // The fill pass must come second so the text colour sits on top of the outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColorFilter(null);
        super.onDraw(canvas);
    }
}
