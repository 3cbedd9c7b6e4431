/*
 * Starts MainActivity with extras from system properties. Then, for 150 rounds about 20 ms apart,
 * it prints each new broadcast and each started activity. A started screen is built so its visible
 * text can be printed, and for an intent without a component it prints the size of the file it
 * points at.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.PortalTest;
import com.calnolor.app.main.MainActivity;
import com.calnolor.cj.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import portal.PortalStub;

/**
 * Stand-in for the calling app: starts the plug-in's MainActivity under Robolectric (its host
 * here) against the portal stand-in, and prints what the plug-in did: the broadcasts to the
 * caller, the screens it opened and what they show. Settings come from -D properties: content,
 * node, permission (1 own player, 2 the caller plays), pollInterval (1 lists my orders),
 * encryption (true or false) and catalog (the portal's catalog file).
 */
public class AppHost extends PortalTest {

	@Test
	public void run() throws Exception {
		if (System.getProperty("catalog") != null) {
			portal.stop();
			portal = new PortalStub(System.getProperty("catalog"));
			portal.configure();
		}
		AppConfig.permissionCode = Integer.parseInt(System.getProperty("permission", "1"));
		AppConfig.pollIntervalSec = Integer.parseInt(System.getProperty("pollInterval", "0"));
		AppConfig.encryptionEnabled = Boolean.parseBoolean(System.getProperty("encryption", "true"));
		Intent start = new Intent(context(), MainActivity.class);
		start.putExtra("Cmv_ContentID", System.getProperty("content", "1001"));
		start.putExtra("Cmv_NodeID", System.getProperty("node", "500"));
		System.out.println("start: " + describe(start));
		Robolectric.buildActivity(MainActivity.class, start).setup();

		int shown = 0;
		for (int i = 0; i < 150; i++) {
			await(() -> true);
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			for (; shown < sent.size(); shown++) {
				System.out.println("broadcast to the caller: " + describe(sent.get(shown)));
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				show(next);
			}
			Thread.sleep(20);
		}
	}

	private static void show(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			File file = new File(intent.getData().getPath());
			System.out.println("opened: " + describe(intent) + ", file of " + file.length() + " bytes");
			return;
		}
		System.out.println("opened: " + describe(intent));
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		await(() -> true);
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			System.out.println("it shows:");
			print(content);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.getComponent() != null
				? intent.getComponent().getShortClassName() : intent.getAction());
		if (intent.getData() != null) {
			text.append(' ').append(intent.getDataString()).append(' ').append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				text.append(", ").append(key).append('=').append(extras.get(key));
			}
		}
		return text.toString();
	}
}
