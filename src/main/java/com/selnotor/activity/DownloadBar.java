/*
 * Shows one app's download status as a 30dp-high strip: status text at top left, remaining-size
 * text at top right, and a progress bar along the bottom. The child views are built once in the
 * constructor, so every setter can be called right after construction. Callers either pass a whole
 * AppInfo to setDownloadStatus, which sets the total size, status text, visibility and progress
 * together, or drive the bar directly with setTotalFileSize, setMax and setProgress. The remaining
 * size is always derived from the stored total size and the current progress, so the total size
 * must be set before progress updates for the text to be non-zero.
 */
package com.selnotor.activity;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotor.other.AppInfo;
import com.selnotor.other.AppInstallStates;
import com.selnotor.other.DensityUtil;
import com.selnotor.other.Logger;
import com.selnotor.other.TextViewFactory;
import com.selnotor.ui.widget.CustomProgressBar;

public class DownloadBar extends RelativeLayout {
    /**
     * Total size used to derive the remaining-size text. It stays 0 until setTotalFileSize or
     * setDownloadStatus is called, so the remaining text reads as zero until then.
     */
    private long totalSize;
    private BarColor barStyle;

    private TextView statusView;
    private TextView remainView;

    private CustomProgressBar progressBar;

    public enum BarColor {
        BLUE, BROWN, PINK, ORANGE
    }

    /**
     * Upper bound that setProgress clamps to and divides by. setMax ignores negative values.
     */
    private int max = 100;

    private float progress;

    public DownloadBar(Context context, BarColor style) {
        super(context);
        this.barStyle = style;
        Logger.debug("DownloadBar", "DownloadBar=" + style);
        buildLayout();
    }

    private void buildLayout() {
        RelativeLayout container = createContainer();
        statusView = createStatusText();
        progressBar = createProgressBar();
        remainView = createRemainText();
        container.addView(statusView);
        container.addView(remainView);
        container.addView(progressBar);
        addView(container);
    }

    /**
     * The three listed states hide both the bar and the remaining text, and every other state
     * shows them. The remaining size assumes progress is a percentage from 0 to 100 and does not
     * use max. For example, a total size of 2,000,000 at progress 25 gives (long)(2,000,000 * 75 /
     * 100) = 1,500,000 before formatting.
     */
    private void updateProgressView(AppInstallStates.AppInstallState currentProgressState,
                                    float progress, int totalSize) {
        if (currentProgressState == AppInstallStates.AppInstallState.APP_NOT_INSTALLED
                || currentProgressState == AppInstallStates.AppInstallState.APP_CAN_UPDATE
                || currentProgressState == AppInstallStates.AppInstallState.APP_INSTALLED) {

            progressBar.setVisibility(View.GONE);
            remainView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            remainView.setVisibility(View.VISIBLE);
            remainView.setText("剩余:"
                    + DensityUtil.formatSize(
                    getContext(), (long) (totalSize * (100.0f - progress) / 100.0f)));

            progressBar.setProgress(progress);
        }
    }

    private RelativeLayout createContainer() {
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dipToPx(getContext(), 30.0f));
        RelativeLayout relayout = new RelativeLayout(getContext());
        relayout.setLayoutParams(parentParams);
        return relayout;
    }

    private CustomProgressBar createProgressBar() {
        CustomProgressBar bar = null;
        // A null style falls back to BLUE, so the bar always gets a colour.
        if (barStyle != null) {
            bar = new CustomProgressBar(getContext(), barStyle);
        } else {
            bar = new CustomProgressBar(getContext(), BarColor.BLUE);
        }
        int height = DensityUtil.dipToPx(getContext(), 12.0f);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        // Pinning the 12dp bar to the bottom of the 30dp container leaves the top row for the two
        // text views.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.setLayoutParams(params);
        return bar;
    }

    private TextView createStatusText() {
        TextView statusText = TextViewFactory
                .createView(TextViewFactory.ViewType.APPSUMMARY);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        statusText.setLayoutParams(params);
        statusText.setText("下载中");

        return statusText;
    }

    private TextView createRemainText() {
        TextView remainText = TextViewFactory
                .createView(TextViewFactory.ViewType.REMAIN_FILE_SIZE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        remainText.setLayoutParams(params);
        return remainText;
    }

    /**
     * Only the pause, downloaded, downloading and waiting states show a status label. Every other
     * state removes the label with GONE, so it takes no space.
     */
    private void setDownloadProgressState(AppInstallStates.AppInstallState currentProgressState) {
        switch (currentProgressState) {
            case APP_DOWNLOAD_PAUSE:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("暂停");
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("下载完成");
                break;
            case APP_DOWNLOADING:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("下载中");
                break;
            case APP_DOWNLOAD_WAITING:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("等待下载");
                break;
            default:
                statusView.setVisibility(View.GONE);
        }
    }

    public CustomProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * The total size is stored first so that later setProgress calls can compute the remaining
     * size. The label is then set before the bar and remaining text are shown or hidden.
     */
    public void setDownloadStatus(AppInfo info) {
        setTotalFileSize(info.getSize());

        setDownloadProgressState(info.getAppInstallState());
        updateProgressView(info.getAppInstallState(), info.getProgress(), info.getSize());

    }

    /**
     * Set the maximum progress value. The default value is 100.
     *
     * @param max max value of the progressBar
     */
    public void setMax(int max) {
        if (max >= 0) {
            this.max = max;
        }
    }

    /**
     * Set the current progress to the specified value.
     *
     * @param progress current progress value
     */
    public synchronized void setProgress(float progress) {
        // The value is clamped to [0, max] before it is stored. For example, with max 100, an
        // input of -5 becomes 0 and 150 becomes 100, which gives a remaining size of 0.
        if (progress < 0.0f) {
            this.progress = 0.0f;
        } else if (progress > max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }
        progressBar.setProgress(this.progress);

        // Remaining size = total * (max - progress) / max, truncated to a long. For example, a
        // total of 1,000 with max 200 and progress 50 gives 1,000 * 150 / 200 = 750.
        long size = (long) (totalSize * (max - this.progress) / max);
        remainView.setText("剩余:" + DensityUtil.formatSize(getContext(), size));
    }

    public void setTextColor(int color) {
        remainView.setTextColor(color);
        statusView.setTextColor(color);
    }

    /**
     * Set the total size of the app, used with the progress to compute the
     * remaining size text.
     *
     * @param size total file size
     */
    public void setTotalFileSize(long size) {
        this.totalSize = size;
    }

}
