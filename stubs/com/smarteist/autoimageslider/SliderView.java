// Stand-in for autoimageslider 1.3.x's SliderView: the library is not served here. A FrameLayout
// that shows one page of its adapter at a time (a holder made and bound for that position), with
// dots for the pages in the indicator colours, and that moves to the next page every scroll time
// once startAutoCycle is called (a main-thread Handler, paused while the view is off the window).
// Direction 1 (left) goes backwards, any other value forwards; animations are not played.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                setCurrentPagePosition((currentPosition + (direction == 1 ? count - 1 : 1)) % count);
            }
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    private SliderViewAdapter<?> adapter;
    private int currentPosition;
    private int direction;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;

    public SliderView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null) this.adapter.setObserver(null);
        this.adapter = adapter;
        adapter.setObserver(() -> setCurrentPagePosition(currentPosition));
        setCurrentPagePosition(0);
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        // Not animated here.
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        // Not animated here.
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = Math.max(1, seconds);
        if (autoCycle) startAutoCycle();
    }

    public void startAutoCycle() {
        autoCycle = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    /** For tests: the adapter shown. */
    public SliderViewAdapter<?> getSliderAdapter() {
        return adapter;
    }

    /** For tests: the position of the page shown (0 when the adapter is empty). */
    public int getCurrentPagePosition() {
        return currentPosition;
    }

    /** For tests: whether startAutoCycle was called. */
    public boolean isAutoCycle() {
        return autoCycle;
    }

    /** Shows the page at that position, made afresh from the adapter; an empty adapter shows none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setCurrentPagePosition(int position) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        currentPosition = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
        if (count > 0) {
            SliderViewAdapter raw = adapter;
            SliderViewAdapter.ViewHolder holder = raw.onCreateViewHolder(this);
            raw.onBindViewHolder(holder, currentPosition);
            addView(holder.itemView);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) return;
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        float startX = getWidth() / 2f - gap * (count - 1) / 2f;
        float y = getHeight() - 12 * density;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPosition ? selectedColor : unselectedColor);
            canvas.drawCircle(startX + i * gap, y, radius, paint);
        }
    }
}
