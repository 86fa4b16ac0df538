/*
 * Builds a pull-to-refresh header entirely in code and switches its arrow, spinner and status text
 * between three states. initView nests a bottom-gravity container holding a fixed 60dp
 * RelativeLayout, with a centered text column and an arrow and progress bar placed to its left.
 * The owning list reveals the header by calling setVisibleHeight and reads it back with
 * getVisibleHeight. setState compares the new state with the stored one to pick which arrow
 * rotation to play, so the state should only change through it.
 */
package com.selnotor.ui.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotor.other.AssetDrawableLoader;
import com.selnotor.other.DensityUtil;

public class XListViewHeader extends LinearLayout {
    public LinearLayout container;
    RelativeLayout headerContent;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView stateText;

    /** 上次更新时间字符显示控件 */
    TextView timeText;

    /**
     * Holds STATE_NORMAL, STATE_READY or STATE_REFRESHING; it starts at NORMAL to match the
     * visible arrow and the default text set in initView.
     */
    private int state = STATE_NORMAL;

    /** 向上旋转 */
    private Animation rotateUpAnimation;

    /** 向下旋转 */
    private Animation rotateDownAnimation;

    /** 默认headerview状态 */
    private final static int STATE_NORMAL = 0;

    /** 下拉刷新的准备状态 */
    private final static int STATE_READY = 1;

    /** 刷新中的状态 */
    final static int STATE_REFRESHING = 2;

    /** 添加动画，动画时间 */
    private final int rotateDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /** 初始化，添加下拉刷新的头部区域内容 */
    private void initView(Context context) {
        // 下拉刷新的头部整体控件
        LayoutParams containerParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // The container starts at height 0, so the header is hidden until setVisibleHeight grows
        // it.
        container = new LinearLayout(context);

        container.setBackgroundColor(Color.rgb(230,235,239));

        container.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity on both the container and this view pins the 60dp content to the bottom,
        // so when the visible height is smaller, the content is revealed from its lower edge and
        // its top is clipped.
        container.setGravity(Gravity.BOTTOM);
        addView(container,containerParams);
        setGravity(Gravity.BOTTOM);

        // Converts 60dp to pixels, for example 120px at density 2.0; after layout,
        // getContentHeight reports this fixed height.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        LayoutParams headerContentParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        headerContent = new RelativeLayout(context);
        headerContent.setLayoutParams(headerContentParams);

        LinearLayout content = new LinearLayout(context);
            // The arrow and progress bar reference id 20001 through ALIGN_LEFT rules, so any
            // change to it here must be made in both of those rules too.
            content.setId(20001);
             content.setGravity(Gravity.CENTER);
        content.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.setLayoutParams(layoutParams);
        headerContent.addView(content);

        // 下拉刷新下面state文字对应控件
        stateText = new TextView(context);
        stateText.setText("\u4e0b\u62c9\u5373\u53ef\u66f4\u65b0");// 默认是下拉刷新文字
        LayoutParams stateTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        content.addView(stateText,stateTextParams);

        // 显示上次更新时间
        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams timeTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeTextParams.topMargin = DensityUtil.dipToPx(context, 3);
        timeText.setLayoutParams(timeTextParams);
        content.addView(timeText);

        arrowImage = new ImageView(context);
        Drawable arrowDrawable = AssetDrawableLoader.loadDrawable(context, "dianjin_xlistview_arrow.png");
        arrowImage.setBackgroundDrawable(arrowDrawable);

        int arrowWidth = DensityUtil.dipToPx(context, 15);
        int arrowHeight = DensityUtil.dipToPx(context, 33);
        // 下拉刷新下面图标控件
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL); // 作用是居中
        // Aligning to the text column's left edge and adding a negative margin moves the arrow
        // 55dp to the left of that column, outside it.
        int margin = DensityUtil.dipToPx(context, -55);
        arrowLayoutParams.setMargins(margin,0,0,0);
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,20001);
        arrowImage.setLayoutParams(arrowLayoutParams);
        headerContent.addView(arrowImage);

        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(context, 30), DensityUtil.dipToPx(context, 30));
        progressLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL); // 作用是居中
        // The progress bar is 30dp wide with a -50dp margin, which puts it roughly where the arrow
        // sits.
        int progressMargin = DensityUtil.dipToPx(context, -50);
        progressLayoutParams.setMargins(progressMargin,0,0,0);
        progressLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,20001);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE); // 默认不可见
        progressBar.setLayoutParams(progressLayoutParams);
        headerContent.addView(progressBar);

        container.addView(headerContent);

        // 箭头旋转动画
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    /** 是否处于指定的xListview状态 */
    public boolean isState(int state) {
        return state == this.state;
    }

    /** 获得下拉刷新控件的布局高度 */
    public int getContentHeight() {
        // Returns the measured height, which stays 0 until the first layout pass.
        return headerContent.getHeight();
    }

    /** 获取下拉刷新控件显示容量的高度 */
    public int getVisibleHeight() {
        // Reads the layout-param height set by setVisibleHeight, not the measured height, so it
        // is current even before a relayout.
        return container.getLayoutParams().height;
    }

    /** 设置下拉刷新布局的可见性 */
    public void setContentViewVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    /** xListview状态转换 */
    public void setState(int state) {

        // Returning when the state is unchanged keeps repeated calls during a drag from restarting
        // the rotation.
        if (state == this.state) {
            return;
        }

        if (state == STATE_REFRESHING) { // 显示进度
            // Clearing the fill-after rotation means the arrow is unrotated when it is shown again
            // later.
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else { // 显示箭头图片
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // Coming from READY, the arrow is flipped, so it rotates back down; coming from
                // REFRESHING, it only needs its leftover animation cleared.
                if (this.state == STATE_READY) { // 返回初始状态
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (this.state == STATE_REFRESHING) {
                    arrowImage.clearAnimation();
                }
                stateText.setText("\u4e0b\u62c9\u5373\u53ef\u66f4\u65b0");
                break;
            case STATE_READY:
                if (this.state != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                    stateText.setText("\u677e\u5f00\u7acb\u5373\u5237\u65b0");
                }
                break;
            case STATE_REFRESHING:
                stateText.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                break;
            default:
                break;
        }
        // The new state is stored only after the switch, because each case reads the previous
        // state.
        this.state = state;
    }

    /** 设置上次更新时间 */
    public void setUpdateTime(String time){
        timeText.setText(time);
    }

    /** 设置下拉刷新控件的可见高度 */
    public void setVisibleHeight(int height) {
        // Clamps negative heights, so -20 becomes 0; there is no upper bound, and a height above
        // the content height shows the container background above the content.
        if (height < 0) {
            height = 0;
        }
        // The cast is valid because the container was added to this LinearLayout with
        // LinearLayout.LayoutParams; setLayoutParams triggers the relayout.
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }
}
