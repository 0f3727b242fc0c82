/*
 * Robolectric tests drive the AirplaneModeSwitch activity through launch, click and broadcast,
 * then check what it wrote to Settings, which broadcasts and activities it started, which toasts
 * it showed and whether it finished. Each test gets a new DownloadCountService on a free local
 * port, created in setUp and stopped in tearDown, and launch() routes the activity's counter
 * client to it. Broadcasts and posted work only run once the main looper is idled, so the tests
 * call idle() after each broadcast or poll with idleUntil.
 */
package com.telvera.airplanmooode;

import static android.provider.Settings.System.AIRPLANE_MODE_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AirplaneModeSwitchTest {

	private DownloadCountService service;
	private ContentResolver resolver;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system choose a free port, which launch() reads back through
		// service.port().
		service = new DownloadCountService(0);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** Starts the app as Android does, its counter pointed at the stand-in. */
	private AirplaneModeSwitch launch() {
		ActivityController<AirplaneModeSwitch> c = Robolectric.buildActivity(AirplaneModeSwitch.class);
		// The proxy is set before setup() because the lifecycle that setup() runs can already post
		// the counter, as onlyFirstStartPostsCounter expects.
		c.get().client_downloadcount.setProxy("127.0.0.1", service.port());
		return c.setup().get();
	}

	private AirplaneModeSwitch launchAndClick() {
		AirplaneModeSwitch activity = launch();
		activity.findViewById(R.id.onoff).performClick();
		return activity;
	}

	private static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked first, so the loop returns at once if it already holds.
		// Otherwise it sleeps 20 ms and runs queued main-looper tasks until the condition holds or
		// millis pass; it never fails by itself, so the caller's assertion decides.
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void screenOpens() {
		assertTrue(launch().findViewById(R.id.onoff).isShown());
	}

	@Test
	public void closeBroadcastFinishes() {
		AirplaneModeSwitch activity = launch();
		activity.sendBroadcast(new Intent(AirplaneModeSwitch.ACTION_CLOSE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		activity.onDestroy();
	}

	@Test
	public void onlyFirstStartPostsCounter() throws InterruptedException {
		AirplaneModeSwitch first = launch();
		idleUntil(() -> first.success == 1, 10000);
		assertEquals(1, first.success);
		launch();
		// This waits up to 1 s for a second post; a count still at 1 after the wait shows that the
		// second launch sent nothing in that time.
		idleUntil(() -> service.count("com.telvera.airplanmooode") > 1, 1000);
		assertEquals(1, service.count("com.telvera.airplanmooode"));
	}

	@Test
	public void api16ClickTogglesOnAndToastsOnce() {
		// Forcing SDK_INT to 16 selects the path where a click writes AIRPLANE_MODE_ON and
		// broadcasts the change itself, as the assertions below expect.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		Settings.System.putInt(resolver, AIRPLANE_MODE_ON, 0);
		AirplaneModeSwitch activity = launchAndClick();
		assertEquals(1, Settings.System.getInt(resolver, AIRPLANE_MODE_ON, -1));
		Intent changed = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, changed.getAction());
		assertTrue(changed.getBooleanExtra("state", false));
		assertTrue(activity.isFinishing());
		// Two SERVICE_STATE broadcasts still give one toast, because AirplaneModeReceiver
		// unregisters itself after the first.
		for (int i = 0; i < 2; i++) {
			activity.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Airplane mode : OFF->ON", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void api16ClickTogglesOffOrWritesNothingWithoutSetting() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		// With no stored setting, the message shows null for the change and the click writes
		// nothing, so the key stays absent.
		assertEquals("Airplane mode : null", AirplaneModeSwitch.getStatusMessage(launchAndClick()));
		assertNull(Settings.System.getString(resolver, AIRPLANE_MODE_ON));
		Settings.System.putInt(resolver, AIRPLANE_MODE_ON, 1);
		AirplaneModeSwitch off = launchAndClick();
		// Destroying this activity drops its close receiver; the first activity from this test is
		// never destroyed, so its receiver is still counted.
		off.onDestroy();
		assertEquals("Airplane mode : ON->OFF", AirplaneModeSwitch.getStatusMessage(off));
		assertEquals(0, Settings.System.getInt(resolver, AIRPLANE_MODE_ON, -1));
		// only the first one's close receiver
		assertEquals(1, shadowOf(off.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void clickOpensSettingsScreenOrFinishesUnavailable() {
		// With SDK_INT left at its default and nothing resolving ACTION_AIRPLANE_MODE_SETTINGS,
		// the click finishes with the unavailable message. Registering a ResolveInfo below makes
		// the next click start that settings screen and stay open instead.
		AirplaneModeSwitch unavailable = launchAndClick();
		assertTrue(unavailable.isFinishing());
		assertEquals("Airplane mode unavailable", AirplaneModeSwitch.getStatusMessage(unavailable));
		shadowOf(unavailable.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), new ResolveInfo());
		AirplaneModeSwitch opened = launchAndClick();
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(opened).getNextStartedActivity().getAction());
		assertFalse(opened.isFinishing());
	}
}
