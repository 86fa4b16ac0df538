/*
 * Callback contract with three hooks: a download starting, stopping and completing.
 */
package com.selnotor.other;

public interface DownloadCallbacks {
	public void onStart();
	
	public void onStop();
	
	public void onComplete();
}
