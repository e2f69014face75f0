/* Stand-in for the ad SDK's exit dialog callback. */
package com.appgo.lib.ads.canvas.listener;

public interface OnExitListener {
	void onExitEvent();
}
