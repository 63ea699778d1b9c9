/*
 * Holds a snapshot of ProgressSlider settings. applyToTarget writes the snapshot onto the target
 * slider, refreshes it, notifies its progress listener and requests layout. Most values come from
 * this object's own fields, but the candidate group is read from target.pendingState, which may be
 * a different instance. That field must therefore be non-null when applyToTarget runs. Applying
 * ends by clearing pendingState, so each pending snapshot is applied only once.
 */
package unnamed;

import java.text.NumberFormat;

/**
 * 视图状态
 * 将保存的状态应用到目标 ProgressSlider
 */
@SuppressWarnings("all")
public final class ViewStateCopier {
    /**
     * The slider that applyToTarget writes to, fixed at construction.
     */
    public final ProgressSlider target;
    public int topInset;//顶部内边距
    public int bottomInset;//底部内边距
    public int sideInset;//侧边内边距
    /**
     * Copied as-is to target.hasCandidates and not recomputed from candidates.
     */
    public boolean hasCandidates;
    /**
     * applyToTarget reads the candidate fields, hintText, numberFormat and animateEnabled from
     * target.pendingState, not from this object.
     */
    public String[] candidates;
    public float candidatesHeightRatio;
    public float candidatesHeightRatioLandscape;
    public boolean candidatesVisible;
    public String hintText;
    public int keyMode;
    public int labelSize;
    public int labelColor;
    public int minValue;
    public int maxValue;
    public int orientation;
    public boolean autoRotate;
    public boolean flipped;
    public int gravity;
    public NumberFormat numberFormat;
    public boolean animateEnabled;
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
    public int thumbColor;
    public int markerColor;
    public ViewStateCopier(ProgressSlider target) {
        this.target = target;
    }
    /**
     * 将保存的状态应用到目标View
     */
    public final void applyToTarget() {
        // Must be non-null: a null value throws at the first candidate read, after steps 1 and 2
        // have already been copied.
        ViewStateCopier state = target.pendingState;
        //1. 复制视图属性
        target.translationX = translationX;
        target.translationY = translationY;
        target.scale = scale;
        target.clipToBounds = clipToBounds;
        target.leftPadding = leftPadding;
        target.rightPadding = rightPadding;
        target.topPadding = topPadding;
        target.bottomPadding = bottomPadding;
        target.minWidth = minWidth;
        target.minHeight = minHeight;
        target.maxWidth = maxWidth;
        target.maxHeight = maxHeight;
        target.fadeEnabled = fadeEnabled;
        target.measureEnabled = measureEnabled;
        target.clickable = clickable;
        //2. 复制组件属性
        target.startIndex = startIndex;
        target.endIndex = endIndex;
        target.currentIndex = currentIndex;
        target.pendingIndex = pendingIndex;
        target.dirty = dirty;
        target.cacheSize = cacheSize;
        target.cacheCount = cacheCount;
        target.loading = loading;
        target.timestamp = timestamp;
        target.visibleNow = visibleNow;
        target.enabled = enabled;
        target.thumbColor = thumbColor;
        target.markerColor = markerColor;
        //3. 复制目标待应用状态中的候选数据
        target.candidateItems = state.candidates;
        // Derived rather than copied: true only for a non-null array with at least one element, so
        // an empty array gives false.
        target.hasCandidateItems = state.candidates != null && state.candidates.length > 0;
        target.candidatesHeightRatio = state.candidatesHeightRatio;
        target.candidatesHeightRatioLandscape = state.candidatesHeightRatioLandscape;
        target.candidatesVisible = state.candidatesVisible;
        target.hintText = state.hintText;
        target.animateEnabled = state.animateEnabled;
        target.numberFormat = state.numberFormat;
        //4. 复制自身属性
        target.topInset = topInset;
        target.bottomInset = bottomInset;
        target.sideInset = sideInset;
        target.hasCandidates = hasCandidates;
        target.labelSize = labelSize;
        target.keyMode = keyMode;
        target.labelColor = labelColor;
        target.minValue = minValue;
        target.maxValue = maxValue;
        target.autoRotate = autoRotate;
        target.orientation = orientation;
        target.gravity = gravity;
        target.flipped = flipped;
        //5. 刷新视图
        target.updateCandidates();
        target.updateInputs();
        target.updateAppearance();
        //6. 通知状态变化
        if (target.progressListener != null) {
            // Both callbacks receive the same progress values and false as the last argument;
            // nothing is notified when no listener is set.
            target.progressListener.onProgressChanged(target, target.getProgress(), target.getProgressFloat(), false);
            target.progressListener.getProgressOnFinally(target, target.getProgress(), target.getProgressFloat(), false);
        }
        //7. 清理并请求布局
        target.pendingState = null;
        // Layout is requested last, after all values are set and refreshes have run.
        target.requestLayout();
    }
}
