/*
 * Checks how the plug-in recovers when the portal stub no longer accepts the sign-in token it
 * holds: the tests read the token cached in AppConfig.cachedAccount and count the queryToken.msp
 * requests the stub recorded.
 */
package com.calnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.calnolor.cj.config.AppConfig;

import org.junit.Test;

/** J2: a stale token is answered 2002, and the start fetches a new one. */
public class TokenTest extends PortalTest {

	/**
	 * Copying the synchronized list with toArray takes its lock, so the count is not disturbed by
	 * the server thread adding requests meanwhile.
	 */
	private int tokenRequests() {
		int n = 0;
		for (String target : portal.requests.toArray(new String[0])) {
			n += target.startsWith("wlan/queryToken.msp") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void staleTokenGetsANewOneAfterTheActivationSms() throws Exception {
		portal.issueToken(caller());
		start("1001");
		String token = await(() -> "".equals(AppConfig.cachedAccount) ? null : AppConfig.cachedAccount);
		assertEquals(portal.tokenOf(caller()), token);
		assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("10658423", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void refusedTokenIsRetriedThreeTimesThenOneFreshRoundStops() throws Exception {
		portal.issueToken(caller());
		portal.setRefuseTokens(true);
		start("1001");
		await(() -> tokenRequests() == 8);
		// After the count reaches 8, this pause must pass with no further token request.
		Thread.sleep(1500);
		await(() -> true);
		assertEquals(8, tokenRequests());
		assertEquals("", AppConfig.cachedAccount);
	}
}
