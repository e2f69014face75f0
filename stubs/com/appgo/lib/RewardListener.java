package com.appgo.lib;

/** Stand-in for the ad SDK's rewarded video callback. */
public interface RewardListener {
	void reward();
}
