/*
 * Draws a horizontal strip of page titles taken from a ViewPagerAdapter and reports taps on them.
 * setViewPager reads the adapter and its titles and picks a starting index. updatePosition then
 * changes currentIndex and a horizontal shift, and each onDraw rebuilds the visible window of
 * titles from those two values. onMeasure derives the slot width that both drawing and tap mapping
 * rely on, so titles can only be placed after a measure pass. Two titles get a fixed two-slot
 * layout; any other count gets a wrapping window whose third slot is highlighted with the arrow
 * bitmap.
 */
package com.selnotor.activity.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.selnotor.other.DensityUtil;
import com.selnotor.other.Logger;
import com.selnotor.other.ViewPagerAdapter;

public class ViewPagerTitleIndicator extends View {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private String[] titles;

    /**
     * Number of titles that fit across the width. The drawn window is two larger, and each title
     * gets a slot two itemWidths wide.
     */
    private int visibleTitleCount = 3;
    /**
     * Equal to itemWidth after measuring; subtracting it pushes the first drawn slot half a slot
     * past the left edge.
     */
    private int leftOffset = 0;
    private int itemWidth = 0;
    /**
     * Extra horizontal shift added to every title in the wrapping layout and taken back out when a
     * tap is mapped to a title.
     */
    private int centerX = 0;
    /**
     * Anchor index into titles. setViewPager may leave it at titles.length or above, which the
     * modulo in buildVisibleTitles and in the tap mapping absorbs.
     */
    private int currentIndex = 0;

    private float normalTextSize;
    private float selectedTextSize;
    private int selectedColor;
    private int normalColor;

    private Bitmap arrowBitmap;


    /**
     * When false, no slot in the wrapping layout gets the selected color or the arrow; the
     * two-title layout ignores it.
     */
    private boolean highlightCurrent = true;
    private OnItemClickListener itemClickListener;

    private float downX;
    private float downY;

    /**
     * arrowDrawable must be a BitmapDrawable, since only its bitmap is kept. Both text sizes start
     * at 16dp, so by default a selected title differs from the others only in color.
     */
    public ViewPagerTitleIndicator(Context context, Drawable arrowDrawable, int selectedColor) {
        super(context);

        arrowBitmap = ((BitmapDrawable) arrowDrawable).getBitmap();

        this.selectedColor = selectedColor;
        this.normalColor = Color.parseColor("#3c404b");

        // 设置默认选中的字体的大小
        normalTextSize = DensityUtil.dipToPx(context, 16.0F);
        selectedTextSize = DensityUtil.dipToPx(context, 16.0F);

    }

    /**
     * 计算出要显示的标题
     */
    private String[] buildVisibleTitles(int currentIndex) {

        if (titles == null)
            return null;

        // The window starts one title before currentIndex and wraps modulo titles.length; e.g.
        // five titles, three visible and currentIndex 0 give titles 4, 0, 1, 2, 3.
        String[] visibleTitles = new String[visibleTitleCount + 2];// 多缓存两个,避免反复向前加载.向后加载
        // startIndex currentIndex-1
        int startIndex = currentIndex - 1;
        for (int i = 0; i < visibleTitles.length; i++) {
            // With currentIndex at 0 only slot 0 goes negative, and it wraps to the last title.
            if (startIndex + i < 0) {
                // 标题列表的最后一个
                visibleTitles[0] = titles[titles.length - 1];
            } else {
                visibleTitles[i] = titles[(startIndex + i) % titles.length];
            }
        }
        return visibleTitles;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * 测量本身View的宽度
     */
    private int measureWidth(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int width = View.MeasureSpec.getSize(measureSpec);

        if (mode != View.MeasureSpec.EXACTLY) {
            // 最小显示标题的宽度
            int minWidth = getPaddingLeft() + getPaddingRight();
            if (mode == View.MeasureSpec.AT_MOST) {
                width = Math.min(minWidth, width);
            } else {
                width = minWidth;
            }
        }
        // Integer division drops the remainder; e.g. 720 px with three visible titles gives
        // itemWidth 120 and a 240 px slot per title.
        itemWidth = width / (visibleTitleCount * 2);
        leftOffset = itemWidth;
        return width;
    }

    /**
     * 测量本身View的高度
     */
    private int measureHeight(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int height = View.MeasureSpec.getSize(measureSpec);

        if (mode != View.MeasureSpec.EXACTLY) {
            // 最小显示标题的高度
            int minHeight = (int) (getPaddingTop() + getPaddingBottom()
                    + Math.max(normalTextSize, selectedTextSize) + 1);
            if (mode == View.MeasureSpec.AT_MOST) {
                height = Math.min(minHeight, height);
            } else {
                height = minHeight;
            }
        }
        return height;
    }

    /**
     * E.g. position 4 of 5 with offset 300 and three visible titles gives currentIndex (4 + 2) % 5
     * = 1 and centerX 100. With two titles the result is position % 2, which picks the highlighted
     * title. Without an adapter only centerX changes.
     */
    public void updatePosition(int position, int offset) {

        position = position + 2; // 2是为了调到集合的中部

        centerX = offset / visibleTitleCount;

        if (adapter != null) {
            this.currentIndex = position % adapter.getCount();
        }

        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        //先获取 adapter
        try {
            // A null adapter casts without error and leaves adapter null. An adapter of another
            // type is caught, so no titles are read and updatePosition stops changing
            // currentIndex.
            adapter = (ViewPagerAdapter) viewPager.getAdapter();
        } catch (Exception e) {
            // 如果adapter不满足适配器的要求, 就会抛出类型强制转换异常
            Logger.error("ViwePagerTitleIndicator", "adapter 不合法");
            adapter = null;
        }

        if (adapter != null) {
            titles = adapter.getTitles();
        }

        if (titles != null && titles.length > 2) {
            // The value is not reduced here; buildVisibleTitles wraps it when drawing.
            currentIndex = this.viewPager.getCurrentItem() + 2;
        } else {
            currentIndex = 0; // 只有两个元素的频道列表
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        String[] visibleTitles = buildVisibleTitles(currentIndex);

        if (visibleTitles == null)
            return;

        // 画标题
        Paint paint = new Paint();
        paint.setTextSize(normalTextSize);
        paint.setAntiAlias(true);

        // Two titles use fixed slots centered at itemWidth * (2i + 1), i.e. 120 and 360 px for
        // itemWidth 120, and ignore centerX.
        if (titles.length == 2) { // 只有两个频道

            for (int i = 0; i < 2; i++) {

                float titleWidth = paint.measureText(titles[i]);
                float startX = itemWidth * (i + 1) * 2 - titleWidth / 2
                        - leftOffset;

                if (i == currentIndex) {
                    paint.setColor(selectedColor);
                    paint.setTextSize(selectedTextSize);
                    // 绘制选中的箭头, 在标题左边
                    canvas.drawBitmap(arrowBitmap, startX - arrowBitmap.getWidth() - 10, (getHeight() / 2 - arrowBitmap.getHeight() / 2), paint);

                } else {
                    paint.setColor(normalColor);
                    paint.setTextSize(normalTextSize);
                }

                // The baseline is normalTextSize plus half the height left after the larger text
                // size, which centers one line vertically.
                canvas.drawText(titles[i], startX, normalTextSize + (getHeight() - Math.max(selectedTextSize, normalTextSize)) / 2.0f, paint);
            }


        } else {
            for (int i = 0; i < visibleTitleCount + 2; i++) { // 多画两个, 目的是滚动时, 不至于太突兀
                // 0 1 2 3 4 currentIndex = 2
                float titleWidth = paint.measureText(visibleTitles[i]);
                // Slot i is centered at centerX + itemWidth * (2i - 1). With itemWidth 120 and
                // centerX 0 the five centers are -120, 120, 360, 600 and 840 px, so slot 2 sits at
                // the middle of a 720 px view and slots 0 and 4 fall off screen.
                float startX = centerX - titleWidth / 2 - leftOffset + itemWidth * i * 2;
                // Slot 2 shows visibleTitles[2], which is titles[currentIndex + 1] after wrapping.
                if (i == 2 && highlightCurrent) {
                    paint.setColor(selectedColor);
                    paint.setTextSize(selectedTextSize);
                    // 绘制选中的箭头, 在标题左边(箭头锚点跟随焦点移动)
                    canvas.drawBitmap(arrowBitmap, startX - arrowBitmap.getWidth() - 10, (getHeight() / 2 - arrowBitmap.getHeight() / 2), paint);

                } else {
                    paint.setColor(normalColor);
                    paint.setTextSize(normalTextSize);
                }

                canvas.drawText(visibleTitles[i], startX, normalTextSize + (getHeight() - Math.max(selectedTextSize, normalTextSize)) / 2.0f, paint);
            }
        }
    }


    /**
     * Always returns true, so the view keeps receiving MOVE and UP after DOWN. A tap is an UP with
     * under 10 px of movement on each axis and at most 10 MOVE events since DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveDx = 0;
                moveDy = 0;
                moveCount = 0;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveCount++;
                moveDx = Math.abs(event.getX() - downX);
                moveDy = Math.abs(event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:

                if (moveDx < 10 && moveDy < 10 && moveCount <= 10) {
                    if (itemClickListener != null && titles != null) {
                        // 响应点击事件
                        int currentItem = (int) (downX / itemWidth / 2.0f);
                        if (titles.length > 2) {
                            // 点中的位置画的是 visibleTitles[第几格 + 1], 滚动时整体偏移 centerX
                            currentItem = (currentIndex + (int) Math.floor((downX - centerX) / itemWidth / 2.0f) + titles.length) % titles.length;
                        }
                        if (currentItem < titles.length) { // 两个标题时, 右边空白处没有标题
                            itemClickListener.onItemClick(currentItem, titles[currentItem]);
                        }
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Reset on each DOWN. moveDx and moveDy hold the distance of the latest MOVE from the down
     * point, not the largest distance seen.
     */
    private float moveCount = 0;
    private float moveDx = 0;
    private float moveDy = 0;

    public interface OnItemClickListener {
        /**
         * 选框条目点击事件
         */
        void onItemClick(int position, String title);

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置一页显示的条目
     */
    public void setVisibleTitleCount(int num) {
        // onMeasure and onDraw read this value, but no relayout is requested here, so it should be
        // set before the view is measured. The highlighted slot stays at index 2 whatever the
        // count.
        this.visibleTitleCount = num;
    }

}
