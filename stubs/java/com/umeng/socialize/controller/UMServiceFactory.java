// Plain stand-in for the umeng social SDK's service factory (sign-in/share service, not served here).
package com.umeng.socialize.controller;

/**
 * Hands out the social service for a descriptor.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
