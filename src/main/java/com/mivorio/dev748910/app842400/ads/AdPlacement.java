/*
 * Names where an ad goes; AdBanner.loadAd takes it, and CONTENT is its only value.
 */
package com.mivorio.dev748910.app842400.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement {
	CONTENT
}
