// Plain stand-in for the umeng social SDK's service configuration (sign-in/share service, not served here).
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * No single-sign-on platform is set up, so no request code has a handler.
 */
public class SocialConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
