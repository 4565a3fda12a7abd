package com.jp.protection.priv;

import com.jp.protection.priv.products.DigestBuildConfig;

import java.util.EventListener;

/**
 * Receives digest build progress; buildFinished comes after buildStarted even when the build
 * throws.
 */
public interface DigestBuilderListener extends EventListener {

	/**
	 * Sent before the build starts; if it throws, no buildFinished follows.
	 */
	public void buildStarted(DigestBuilder aDigestBuilder, DigestBuildConfig aBuildConfig);

	public void buildFinished(DigestBuilder aDigestBuilder, DigestBuildConfig aBuildConfig, boolean isSuccess);

	public void onError(DigestBuilder aDigestBuilder, String aMessage);

	/**
	 * Sent for an IOException or IllegalStateException before it is rethrown.
	 */
	public void onError(DigestBuilder aDigestBuilder, Throwable anException);
}
