/* Stand-in for the ad SDK's native ad shapes. */
package com.appgo.lib.ads;

public enum AdNativeType {
	SQUARE
}
