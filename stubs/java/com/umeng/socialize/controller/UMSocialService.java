// Plain stand-in for the umeng social SDK's social service (sign-in/share service, not served here).
package com.umeng.socialize.controller;

/**
 * The social service; its configuration holds no sign-in handlers.
 */
public class UMSocialService {
	private final SocialConfig config = new SocialConfig();

	public SocialConfig getConfig() {
		return config;
	}
}
