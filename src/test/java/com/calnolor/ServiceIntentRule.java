/*
 * Shadows the context's service-intent check so an implicit intent passes unless the app targets
 * API 21 or higher, which lets the tests that stop the plug-in service by its action run.
 */
package com.calnolor;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host configuration: Android refuses an implicit service intent only from target SDK 21 on,
 * where Robolectric refuses it whatever the target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceIntentRule extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent intent) {
		// Below LOLLIPOP the check is skipped; from LOLLIPOP on, the normal check runs.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		}
	}
}
