/*
 * Sets every app in the AppManager's download list that is downloading or waiting to the paused
 * state; apps in other states keep theirs, and the runnable stops no transfer itself.
 */
package com.selnotor.other;

class PauseDownloadsRunnable implements Runnable {

    PauseDownloadsRunnable(AppManager nzhaoyangAppDownloadManager) {
        downloadManager = nzhaoyangAppDownloadManager;
    }

    public void run() {
        for (AppInfo nzhaoyangApp : downloadManager.mDownloadList)
            if (nzhaoyangApp.getAppInstallState() == AppInstallStates.AppInstallState.APP_DOWNLOADING
                            || nzhaoyangApp.getAppInstallState() == AppInstallStates.AppInstallState.APP_DOWNLOAD_WAITING)
                nzhaoyangApp
                                .setAppInstallState(AppInstallStates.AppInstallState.APP_DOWNLOAD_PAUSE);

    }

    final AppManager downloadManager;
}
