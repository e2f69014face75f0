/* Stand-in for the ad SDK's banner positions. */
package com.appgo.lib.ads;

public enum AdBannerType {
	CENTER_BOTTOM
}
