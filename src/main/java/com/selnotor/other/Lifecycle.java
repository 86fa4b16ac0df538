/*
 * Declares start and stop hooks for objects with a lifecycle.
 */
package com.selnotor.other;

/**
 * 生命周期
 */
public interface Lifecycle {
	
	void start();
	
	void stop();
}
