/*
 * Calls refresh(1) on its ProgressMonitor about once a second until the monitor's stopped flag
 * reads true; an interrupt during sleep is printed and the loop goes on.
 */
package com.selnotor.other;

class PollingThread extends Thread {

    PollingThread(ProgressMonitor monitor) {
        this.target = monitor;
    }

    @Override
    public void run() {
        super.run();
        while (!target.stopped) {
            try {
                target.refresh(1);
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    final ProgressMonitor target;
}
