package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;

/**
 * A slider over whole steps with a label under each step (the feedback screen's sound and
 * vibration levels). configBuilder collects the settings and applyToTarget copies them here:
 * translationX is the lowest value, maxHeight the highest, scale the position; cacheCount colours
 * the part up to the thumb, thumbColor the thumb, endIndex the rest of the track, minHeight is the
 * track's height and leftPadding the thumb's radius.
 */
public class ProgressSlider extends View {
    public ViewStateCopier pendingState;
    public ProgressListener progressListener;

    public float translationX;
    public float translationY;
    public float scale;
    public boolean clipToBounds;
    public int leftPadding;
    public int rightPadding;
    public int topPadding;
    public int bottomPadding;
    public int minWidth;
    public int minHeight;
    public int maxWidth;
    public float maxHeight;
    public boolean fadeEnabled;
    public boolean measureEnabled;
    public boolean clickable;
    public int startIndex;
    public int endIndex;
    public int currentIndex;
    public int pendingIndex;
    public boolean dirty;
    public int cacheSize;
    public int cacheCount;
    public boolean loading;
    public long timestamp;
    public boolean visibleNow;
    public boolean enabled;
    public String[] candidateItems;
    public boolean hasCandidateItems;
    public float candidatesHeightRatio;
    public float candidatesHeightRatioLandscape;
    public boolean candidatesVisible;
    public String hintText;
    public boolean animateEnabled;
    public NumberFormat numberFormat;
    public int topInset;
    public int bottomInset;
    public int sideInset;
    public boolean hasCandidates;
    public int labelSize;
    public int keyMode;
    public int labelColor;
    public int minValue;
    public int maxValue;
    public boolean autoRotate;
    public int orientation;
    public int gravity;
    public boolean flipped;
    public int thumbColor;
    public int markerColor;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressSlider(Context context) {
        super(context);
    }

    /** A new set of settings; applyToTarget on it makes them this slider's. */
    public ViewStateCopier getConfigBuilder() {
        pendingState = new ViewStateCopier(this);
        return pendingState;
    }

    public void updateCandidates() {
        if (!hasCandidateItems) candidateItems = new String[0];
    }

    public void updateInputs() {
        scale = Math.max(translationX, Math.min(maxHeight, scale));
    }

    public void updateAppearance() {
        trackPaint.setStrokeWidth(Math.max(1, minHeight));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(startIndex > 0 ? startIndex : 24);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(endIndex);
    }

    public int getProgress() {
        return Math.round(scale);
    }

    public float getProgressFloat() {
        return scale;
    }

    public void setProgress(int progress) {
        scale = Math.max(translationX, Math.min(maxHeight, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(ProgressListener listener) {
        progressListener = listener;
    }

    private float trackStart() {
        return getPaddingLeft() + leftPadding + 1;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - leftPadding - 1;
    }

    private float xOf(float value) {
        float range = maxHeight - translationX;
        return trackStart() + (range <= 0 ? 0 : (value - translationX) / range * (trackEnd() - trackStart()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = topPadding + 2 * leftPadding + (int) (2.5f * textPaint.getTextSize()) + bottomPadding;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = topPadding + leftPadding;
        trackPaint.setColor(endIndex);
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        trackPaint.setColor(isEnabled() ? cacheCount : endIndex);
        canvas.drawLine(trackStart(), y, xOf(scale), y, trackPaint);
        for (int i = 0; candidatesVisible && i < candidateItems.length; i++) {
            float value = translationX + i * (maxHeight - translationX) / Math.max(1, candidateItems.length - 1);
            canvas.drawText(candidateItems[i], xOf(value), y + leftPadding + 1.5f * textPaint.getTextSize(), textPaint);
        }
        trackPaint.setColor(isEnabled() ? thumbColor : endIndex);
        canvas.drawCircle(xOf(scale), y, leftPadding, trackPaint);
    }

    /** A touch moves the thumb to the nearest step; lifting the finger reports that step. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float range = trackEnd() - trackStart();
        float value = translationX + (range <= 0 ? 0 : (event.getX() - trackStart()) / range * (maxHeight - translationX));
        setProgress(Math.round(value));
        if (progressListener == null) return true;
        progressListener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            progressListener.getProgressOnActionUp(this, getProgress(), getProgressFloat());
            progressListener.getProgressOnFinally(this, getProgress(), getProgressFloat(), true);
        }
        return true;
    }
}
