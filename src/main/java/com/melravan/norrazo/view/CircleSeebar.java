/*
 * Draws a white ring centred in the view and, when progress is above zero, an arc in the
 * configured colour over that ring. The arc starts at the top and sweeps clockwise by
 * progress/maxProgress of a full turn. The constructor reads radius, stroke width and colour once.
 * initPaint must run after initAttributes because the paint copies the stroke width and colour.
 * setProgress stores the value and requests a redraw, and onDraw reads it.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melravan.norrazo.R;

/**
 * 圆形进度条
 */

public class CircleSeebar extends View {
    private int maxProgress = 100;
    private int progress;

    private int color;
    private int centerX, centerY;

    private Paint paint;
    private float outerRadius;

    private float radius;
    private float strokeWidth;

    public CircleSeebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaint();
    }

    /**
     * 初始化xml中的参数
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.CircleSeebar, 0, 0);

        // Styleable entries are read by position. Defaults are an 80 px radius, a 10 px stroke and
        // colour -1, which as an ARGB int is 0xFFFFFFFF.
        radius = typedArray.getDimension(2, 80);
        strokeWidth = typedArray.getDimension(0, 10);
        color = typedArray.getColor(1, -1);

        // The stroke is centred on the radius, so half of it lies outside. With the defaults this
        // is 80 + 10 / 2 = 85.
        outerRadius = radius + strokeWidth / 2;
    }

    /**
     * 初始化画笔参数
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        /**
         * 画外圆
         */
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        /**
         * 画进度圆弧
         */
        if (progress > 0) {
            /**
             * 画圆弧
             */
            RectF rectF = new RectF();
            rectF.left = centerX - outerRadius;//左边
            rectF.top = centerY - outerRadius;//上边
            // This equals centerX + outerRadius, so the box is the square bounding the outer
            // circle.
            rectF.right = outerRadius * 2 + (centerX - outerRadius);//右边
            rectF.bottom = outerRadius * 2 + (centerY - outerRadius);//下边

            /**
             * 画园弧
             */
            paint.setColor(color);
            // -90 degrees puts the start at twelve o'clock. Progress 25 of 100 gives a sweep of
            // 0.25 * 360 = 90 degrees, a quarter turn.
            canvas.drawArc(rectF, -90, ((float) progress / (float) maxProgress) * 360, false, paint);
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may be called off the UI thread; onDraw then runs later with the new
        // value.
        postInvalidate();
    }
}
