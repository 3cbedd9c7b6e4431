/*
 * Runs the start flow from MainActivity against the portal. Free content opens the player, or goes
 * to the caller as a broadcast under permission code 2, and content to buy opens the order screen
 * with its fees. A portal error code is passed on to the caller, and a time change sends the play
 * request again. The last test checks that requests go out encrypted yet reach the portal as
 * readable paths.
 */
package com.calnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnolor.cj.activity.NewOrderActivity;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.player.playeractivity;
import com.calnolor.net.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1 start and play, J14 request protocol. */
public class StartTest extends PortalTest {

	@Test
	public void freeContentOpensThePlayerOrGoesToTheCaller() throws Exception {
		// Encryption off keeps requests plain; only the last test keeps it on.
		AppConfig.encryptionEnabled = false;
		start("1001");
		Intent player = nextStarted();
		assertEquals(playeractivity.class.getName(), player.getComponent().getClassName());
		assertEquals(portal.baseUrl() + "media/1001.3gp", player.getStringExtra("PLAYERURL"));

		// The same content under permission code 2 broadcasts the play URL instead of opening the
		// player.
		AppConfig.permissionCode = 2;
		start("1001");
		assertEquals(portal.baseUrl() + "media/1001.3gp", broadcast("PLAYERURL").getStringExtra("PLAYERURL"));
	}

	@Test
	public void contentToBuyOpensTheOrderScreenWithItsFees() throws Exception {
		AppConfig.encryptionEnabled = false;
		start("1002");
		Intent order = nextStarted();
		assertEquals(NewOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1002", order.getStringExtra("Cmv_ContentID"));
		NewOrderActivity screen = Robolectric.buildActivity(NewOrderActivity.class, order).setup().get();
		RadioGroup fees = screen.findViewById(R.id.order_radio_group);
		assertEquals(2, fees.getChildCount());
		assertEquals("单片点播:2元", ((RadioButton) fees.getChildAt(0)).getText().toString());
		assertEquals("影视包月:15元", ((RadioButton) fees.getChildAt(1)).getText().toString());
	}

	@Test
	public void portalErrorCodeGoesToTheCaller() throws Exception {
		AppConfig.encryptionEnabled = false;
		start("1003");
		// For content 1003 the portal answers with an error that the caller receives as
		// codeCancel.
		assertEquals(AppConfig.codeCancel, broadcast("Cmv_ErrorCode").getIntExtra("Cmv_ErrorCode", -1));
	}

	@Test
	public void timeChangeSendsThePlayRequestAgain() throws Exception {
		AppConfig.encryptionEnabled = false;
		start("1001");
		nextStarted();
		// Requests 0 and 1 are the version check and the play request; the time change adds a
		// second play request at index 2.
		context().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		await(() -> portal.requests.size() == 3 && portal.requests.get(2).contains("playUrl.jsp"));
	}

	@Test
	public void requestsGoEncryptedAndAnswersComeBackDecrypted() throws Exception {
		start("1001");
		Intent player = nextStarted();
		assertEquals(portal.baseUrl() + "media/1001.3gp", player.getStringExtra("PLAYERURL"));
		assertTrue(portal.requests.get(0).startsWith("ophoneV2/login.ophone?version=01"));
		assertTrue(portal.requests.get(1).startsWith("data/sdk/playUrl.jsp?nodeId=500&contentId=1001"));

		// A path with characters of several bytes each.
		start("\u5f71\u7247");
		// The second start adds two more requests, so index 3 is its play request.
		await(() -> portal.requests.size() == 4);
		assertTrue(portal.requests.get(3).startsWith("data/sdk/playUrl.jsp?nodeId=500&contentId=\u5f71\u7247"));
	}
}
