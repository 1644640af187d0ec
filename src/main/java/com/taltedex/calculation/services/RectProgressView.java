/*
 * Draws a square rounded tile centered in the view, with a round hole cut through it and a pie
 * wedge inside the hole that shrinks as progress grows. onMeasure computes the square, hole and
 * wedge bounds from the measured size, and onDraw draws nothing until those bounds are non-empty.
 * Progress comes first from the XML attribute and later from setProgress, which requests a redraw.
 */
package com.taltedex.calculation.services;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taltedex.calculation.R;

public class RectProgressView extends View {

    private Paint paint;
    private RectF layerBounds;
    private RectF arcBounds;
    private float progress;
    private float sweepAngle;
    private float centerX;
    private float centerY;
    private float radius;
    private PorterDuffXfermode xfermode;

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The attribute indexes follow the order of the entries in R.styleable.RectProgressView.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectProgressView);
        // index 0: progress, index 1: color
        progress = a.getFloat(0, 0);
        int rectProgressColor = a.getColor(1, 0xee888888);
        a.recycle();
        this.sweepAngle = progress * 360;
        this.layerBounds = new RectF();
        this.arcBounds = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(rectProgressColor);
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.layerBounds.isEmpty()) {
            // The offscreen layer limits the XOR circle to the tile: where the circle overlaps the
            // tile inside the layer, both are cleared, leaving a hole instead of erasing whatever
            // lies behind the view.
            canvas.saveLayer(this.layerBounds, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawRoundRect(this.layerBounds, this.getHeight() / 8.0f,this.getHeight() / 8.0f, paint);
            this.paint.setXfermode(this.xfermode);
            canvas.drawCircle(this.centerX,this.centerY,this.radius,this.paint);
            // Resetting the xfermode matters because the arc below uses the same paint and would
            // otherwise be XORed too.
            this.paint.setXfermode(null);
            canvas.restore();
            this.sweepAngle = this.progress * 360;
            // The wedge starts progress of a turn past 12 o'clock and runs clockwise back to it.
            // For example, progress 0.25 gives sweepAngle 90, so the wedge spans 0° to 270° and
            // the first quarter stays open; progress 1 draws nothing.
            canvas.drawArc(this.arcBounds,-90 + this.sweepAngle, 360 - this.sweepAngle,true,this.paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0) {
            float r;
            if (width > height) {
                // Example: 200 x 100 gives layerBounds (50, 0, 150, 100), hole radius 40, wedge
                // radius 30 and arcBounds (70, 20, 130, 80), centered on (100, 50).
                this.layerBounds.set((width - height) / 2.0f,0,(width+ height) / 2.0f,height);
                this.radius = 0.4f * height;
                r = 0.3f * height;
            } else {
                this.layerBounds.set(0,(height - width) / 2.0f,width,(width+ height) / 2.0f);
                this.radius = 0.4f * width;
                r = 0.3f * width;
            }
            this.centerX = width / 2.0f;
            this.centerY = height / 2.0f;
            this.arcBounds.set(this.centerX - r,this.centerY - r,this.centerX + r,this.centerY + r);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

}
