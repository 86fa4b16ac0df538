/*
 * Declares one callback that receives an offer-wall state code.
 */
package com.selnotor.listener;

/**
 * 积分墙状态监听：打开时 1，关闭时 0
 */
public interface OfferWallStateListener {

	public void onOfferWallState(int state);
}
