// Plain stand-in for the umeng social SDK's single-sign-on handler (sign-in/share service, not served here).
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Receives the result of a sign-in activity; the stand-in has no platform to pass it to.
 */
public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
