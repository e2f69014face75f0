/* Stand-in for the ad SDK's rewarded video callback. */
package com.appgo.lib;

public interface RewardListener {
	void reward();
}
