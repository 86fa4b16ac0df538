package com.selnotor.other;

/**
 * Defines a background task
 * 
 */
public interface BackgroundTask {
    // BackgroundTask runs in background to generate result object
    public Object execute(Object... params);
    
    // After background work completed, BackgroundTask handles the result object
    public void handleResult(Object response, WorkerThread workerThread);
}
