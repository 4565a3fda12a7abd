/*
 * Callbacks a ProtectionLauncherConfigBuilder makes during build, each given the builder as
 * source: buildStarted before any work, buildFinished afterwards even on failure, and onError for
 * reported failures.
 */
package com.jp.protection.priv;

import com.jp.protection.priv.products.ProtectionLauncherBuildConfig;

import java.util.EventListener;

public interface ProtectionLauncherConfigBuilderListener extends EventListener {
	
	public void buildStarted(ProtectionLauncherConfigBuilder aProtectionLauncherConfigBuilder, 
			ProtectionLauncherBuildConfig aBuildConfig);
	
	/**
	 * isSuccess is false after an exception or an unrecognized target type.
	 */
	public void buildFinished(ProtectionLauncherConfigBuilder aProtectionLauncherConfigBuilder, 
			  				ProtectionLauncherBuildConfig aBuildConfig, boolean isSuccess);
	
	public void onError(ProtectionLauncherConfigBuilder aProtectionLauncherConfigBuilder, 
			  				String aMessage);
    
	public void onError(ProtectionLauncherConfigBuilder aProtectionLauncherConfigBuilder, 
					   Throwable anException);

}
