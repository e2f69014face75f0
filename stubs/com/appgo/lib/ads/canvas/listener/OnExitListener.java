package com.appgo.lib.ads.canvas.listener;

/** Stand-in for the ad SDK's exit dialog callback. */
public interface OnExitListener {
	void onExitEvent();
}
