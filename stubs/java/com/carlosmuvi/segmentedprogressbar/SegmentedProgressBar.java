// Stand-in for SegmentedProgressBar (com.carlosmuvi): a row of segments, the completed ones filled;
// the playing segment is not animated.
package com.carlosmuvi.segmentedprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SegmentedProgressBar extends View {
    private final Paint paint = new Paint();
    private int segmentCount = 1;
    private int completedSegments;
    private int fillColor = Color.WHITE;

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = Math.max(1, segmentCount);
        invalidate();
    }

    public void setCompletedSegments(int completedSegments) {
        this.completedSegments = completedSegments;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    /** Starts the next segment, which would fill over this many milliseconds. */
    public void playSegment(long durationMs) {
    }

    /**
     * This is empty here, as is playSegment, since no segment animates, while the library's pause
     * and resume stop and continue the running segment's fill.
     */
    public void pause() {
    }

    public void resume() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 4f;
        float width = (getWidth() - gap * (segmentCount - 1)) / segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            paint.setColor(i < completedSegments ? fillColor : 0x80FFFFFF);
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
