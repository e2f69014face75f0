package com.appgo.lib.ads;

/** Stand-in for the ad SDK's native ad shapes. */
public enum AdNativeType {
	SQUARE
}
