/*
 * Robolectric tests that drive MainActivity as Android would, by setting the device's NFC state,
 * building the intent for a touched tag, starting or re-intenting the activity, and then reading
 * the views, the toasts and the WebView's page. The static helpers keep no state of their own and
 * are reused by the Launch runner through static imports, so changing their signatures affects it
 * too. Touch helpers build MotionEvents by hand and send them through dispatchTouchEvent, so they
 * reach the views exactly as real touches would. Each test calls nfc before start, because the
 * activity reads the adapter while it starts.
 */
package com.example.nfcalcad1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String MODULE = "IP:5.42.192.7\nMASK:255.255.0.0\nGTWY:10.0.0.1\nMAC:00:1A:2B:3C:4D:5E\nHW:1.0\nFW:2.3";

	/** Sets the device's NFC as Android would find it: "on", "off" or "none". */
	static NfcAdapter nfc(String state) {
		Context app = RuntimeEnvironment.getApplication();
		// The hardware flag and the system feature are both set from the state, so "none" leaves
		// no adapter while any other word leaves one.
		ShadowNfcAdapter.setNfcHardwareExists(!state.equals("none"));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, !state.equals("none"));
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
		// Only "on" enables the adapter, so "off" and any unrecognised word both mean disabled;
		// with "none" the adapter is null and is returned as null.
		if (adapter != null) shadowOf(adapter).setEnabled(state.equals("on"));
		return adapter;
	}

	/** The intent Android hands over when a tag holding this text is touched. */
	static Intent tag(String text) {
		// One message holding one text record, put in an array because EXTRA_NDEF_MESSAGES carries
		// an array of messages.
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
	}

	static ActivityController<MainActivity> start(Intent intent) {
		// setup() takes the activity through create, start, resume and visible; a null intent is
		// allowed and is what tests use for a plain start.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String page(MainActivity activity) {
		// Reads the URL last loaded into the WebView, which is how the tests see the chosen
		// effect.
		return shadowOf((WebView) activity.findViewById(R.id.mywebView)).getLastLoadedUrl();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void tick(MainActivity activity) {
		// Runs one timer check directly on the test thread instead of waiting for the timer, then
		// idles the main looper for a second so any work the task posts there is done before the
		// assertions.
		activity.new NFCDetectionTimerTask().run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void startShowsNfcStatusAsTheDeviceHasIt() {
		nfc("on");
		MainActivity on = start(null).get();
		assertEquals(string(R.string.nfc_active), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(on, R.id.textNFCActiveOrNot));
		// Beyond the empty text, the status colour tells the "on" state apart from "off".
		assertEquals(Color.parseColor("#12c3fb"), ((TextView) on.findViewById(R.id.textNFCActiveOrNot)).getCurrentTextColor());
		assertTrue(on.interruptorButton.isPressed());

		nfc("off");
		MainActivity off = start(null).get();
		assertEquals(string(R.string.nfc_noenable), text(off, R.id.textNFCActiveOrNot));
		assertEquals(Color.parseColor("#fc6e51"), ((TextView) off.findViewById(R.id.textNFCActiveOrNot)).getCurrentTextColor());
		assertFalse(off.interruptorButton.isPressed());

		nfc("none");
		MainActivity none = start(null).get();
		assertEquals(string(R.string.nfc_nosupport), text(none, R.id.textNFCActiveOrNot));
		assertFalse(none.interruptorButton.isPressed());
	}

	@Test
	public void startShowsTheStoredEffect() {
		nfc("on");
		MainActivity first = start(null).get();
		// A first start stores "carrusel" as the effect in the private preferences file.
		assertEquals("carrusel", first.getSharedPreferences("MisPreferencias", 0).getString("efecto", null));
		assertEquals("file:///android_asset/ejemplo.html", page(first));

		// An unrecognised stored effect falls back to the same page as the default.
		first.getSharedPreferences("MisPreferencias", 0).edit().putString("efecto", "other").commit();
		assertEquals("file:///android_asset/ejemplo.html", page(start(null).get()));
	}

	@Test
	public void tagThatOpensTheAppShowsThePaddedValues() {
		nfc("on");
		MainActivity a = start(tag(MODULE)).get();
		assertEquals("005.042.192.007", text(a, R.id.textIP2));
		assertEquals("255.255.000.000", text(a, R.id.textMASK2));
		assertEquals("010.000.000.001", text(a, R.id.textGTWY2));
		assertEquals("00:1A:2B:3C:4D:5E", text(a, R.id.textMAC2));
		// HW keeps the newline that follows it in MODULE, while FW, the last line, has none.
		assertEquals("1.0\n", text(a, R.id.textHW2));
		assertEquals("2.3", text(a, R.id.textFW2));
		assertEquals(string(R.string.nfc_tagdetect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tagTouchedWhileInFrontReplacesTheValues() {
		NfcAdapter adapter = nfc("on");
		ActivityController<MainActivity> c = start(null);
		// While resumed the activity holds NFC foreground dispatch, and after pause it releases
		// it, so tags reach this running activity through newIntent.
		assertEquals(c.get(), shadowOf(adapter).getEnabledActivity());
		c.newIntent(tag(MODULE));
		assertEquals("005.042.192.007", text(c.get(), R.id.textIP2));
		c.newIntent(tag(MODULE.replace("5.42.192.7", "192.168.1.20").replace("FW:2.3", "FW:2.4")));
		assertEquals("192.168.001.020", text(c.get(), R.id.textIP2));
		assertEquals("2.4", text(c.get(), R.id.textFW2));
		c.pause();
		assertEquals(c.get(), shadowOf(adapter).getDisabledActivity());
	}

	@Test
	public void tagThatIsNoModulesChangesNothing() {
		nfc("on");
		ActivityController<MainActivity> c = start(tag(MODULE));
		for (String label : new String[] {"IP", "MASK", "GTWY", "MAC"}) {
			int shown = ShadowToast.shownToastCount();
			// Breaking any one label makes the text no module; each such tag adds exactly one
			// toast.
			c.newIntent(tag(MODULE.replace(label + ":", "?:")));
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(string(R.string.nfc_noalcadmodule), ShadowToast.getTextOfLatestToast());
		}
		c.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] {new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null))}));
		assertEquals(string(R.string.nfc_noalcadmodule), ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		// An intent with no messages shows no toast, and the values from the first tag stay on
		// screen.
		c.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals("005.042.192.007", text(c.get(), R.id.textIP2));
		assertEquals("00:1A:2B:3C:4D:5E", text(c.get(), R.id.textMAC2));
	}

	@Test
	public void touchingTheSwitchFlipsItAndOpensNfcSettings() {
		nfc("on");
		MainActivity a = start(null).get();
		int[] at = new int[2];
		a.interruptorButton.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN 20px inside the switch's top-left corner is enough to leave it
		// unpressed and open the NFC settings.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
		assertFalse(a.interruptorButton.isPressed());
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void menuHoldsItsItemsAndAboutShowsItsToast() {
		nfc("on");
		MainActivity a = start(null).get();
		// RoboMenu lets the test read the inflated items in their order.
		Menu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		int[] ids = {R.id.lang_english, R.id.lang_espanol, R.id.efectoonda, R.id.efectocarrusel,
				R.id.efectopuntitos, R.id.efectobarra, R.id.about, R.id.exit};
		assertEquals(ids.length, menu.size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], menu.getItem(i).getItemId());
			assertFalse(menu.getItem(i).getTitle().toString().isEmpty());
		}
		shadowOf(a).clickMenuItem(R.id.about);
		assertEquals(string(R.string.toastabout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void languageMenuSwitchesTheTexts() {
		NfcAdapter adapter = nfc("on");
		MainActivity a = start(null).get();
		shadowOf(a).clickMenuItem(R.id.lang_espanol);
		assertEquals("Español", ShadowToast.getTextOfLatestToast());
		// With NFC off, the next check writes the "off" message, which shows whether the texts
		// follow the chosen language.
		shadowOf(adapter).setEnabled(false);
		tick(a);
		assertEquals("NFC desactivado: pulsa el interruptor para activarlo", text(a, R.id.textNFCActiveOrNot));
		shadowOf(a).clickMenuItem(R.id.lang_english);
		assertEquals("English", ShadowToast.getTextOfLatestToast());
		tick(a);
		assertEquals("NFC is off: touch the switch to turn it on", text(a, R.id.textNFCActiveOrNot));
	}

	@Test
	public void effectMenuShowsAndStoresTheEffect() throws Exception {
		ShadowChoreographer.setPaused(true); // the waves repeat forever: draw frames only as the clock moves
		nfc("on");
		MainActivity a = start(null).get();
		shadowOf(a).clickMenuItem(R.id.efectoonda);
		// The wave effect hides the WebView and animates three views; the fresh activity started
		// on the next line shows the choice was stored.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mywebView).getVisibility());
		for (int id : new int[] {R.id.onda, R.id.onda1, R.id.onda2}) assertNotNull(a.findViewById(id).getAnimation());
		assertNotNull(start(null).get().findViewById(R.id.onda).getAnimation());

		int[] items = {R.id.efectocarrusel, R.id.efectopuntitos, R.id.efectobarra};
		String[] pages = {"ejemplo.html", "efecto3.html", "efecto4.html"};
		for (int i = 0; i < items.length; i++) {
			shadowOf(a).clickMenuItem(items[i]);
			assertEquals("file:///android_asset/" + pages[i], page(a));
			assertEquals(View.VISIBLE, a.findViewById(R.id.mywebView).getVisibility());
			assertNull(a.findViewById(R.id.onda).getAnimation());
			assertEquals("file:///android_asset/" + pages[i], page(start(null).get()));
			// Opening the asset throws IOException if the page file is missing from the assets.
			a.getAssets().open(pages[i]).close();
		}
	}

	@Test
	public void nfcWatchFollowsTheAdapter() {
		NfcAdapter adapter = nfc("on");
		ActivityController<MainActivity> c = start(null);
		MainActivity rotated = c.get();
		MainActivity a = c.recreate().get();
		// java.util.Timer throws IllegalStateException once cancelled, so this proves recreating
		// the activity cancelled the old activity's timer.
		assertThrows(IllegalStateException.class, () -> rotated.timer.schedule(rotated.new NFCDetectionTimerTask(), 0));
		ShadowChoreographer.setPaused(true); // the waves repeat forever: draw frames only as the clock moves
		shadowOf(a).clickMenuItem(R.id.efectoonda);
		shadowOf(adapter).setEnabled(false);
		tick(a);
		assertEquals(string(R.string.nfc_noenable), text(a, R.id.textNFCActiveOrNot));
		assertFalse(a.interruptorButton.isPressed());
		// With NFC off, the wave effect gives way to onda5 and the waves stop.
		assertEquals(View.VISIBLE, a.findViewById(R.id.onda5).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.onda).getVisibility());
		assertNull(a.findViewById(R.id.onda).getAnimation());

		shadowOf(adapter).setEnabled(true);
		tick(a);
		assertEquals("", text(a, R.id.textNFCActiveOrNot));
		assertTrue(a.interruptorButton.isPressed());
		// Turning NFC back on hides onda5 and restarts the wave animation.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.onda5).getVisibility());
		assertNotNull(a.findViewById(R.id.onda).getAnimation());
	}

	@Test
	public void doubleTapZoomsTheValuesAndBack() {
		nfc("on");
		MainActivity a = start(null).get();
		// The zoomed container whose scale the double tap changes.
		View zoom = a.findViewById(R.id.zoomlayout);
		int[] at = new int[2];
		zoom.getLocationInWindow(at);
		// The mark stands 120dp above the screen's bottom, mask and switch 96dp: 120/96 = 1.25.
		doubleTap(a, at[0] + 100, at[1] + 40);
		assertEquals(1.25f, zoom.getScaleX(), 0.01f);
		assertEquals(1.25f, zoom.getScaleY(), 0.01f);
		// A second double tap returns the scale to 1.0.
		doubleTap(a, at[0] + 100, at[1] + 40);
		assertEquals(1.0f, zoom.getScaleX(), 0.01f);
	}

	static void doubleTap(MainActivity a, float x, float y) {
		// Two 50ms taps at the same point, the second starting 50ms after the first ends.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
		// Idling lets delayed callbacks from the taps run before the scale is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pinchZoomsTheValuesWithinBounds() {
		nfc("on");
		MainActivity a = start(null).get();
		View zoom = a.findViewById(R.id.zoomlayout);
		// 1.25 is 300/240, the ratio of the last two spans; the next pinch's 600/240 from 1.25
		// would give 3.125 where 1.5 is expected, and the shrink 200/560 from 1.5 would give about
		// 0.54 where 0.8 is expected, so these two values are the limits the test holds the zoom
		// to.
		pinch(a, 200, 240, 300);
		assertEquals(1.25f, zoom.getScaleX(), 0.01f);
		pinch(a, 200, 240, 600);
		assertEquals(1.5f, zoom.getScaleY(), 0.01f);
		pinch(a, 600, 560, 200);
		assertEquals(0.8f, zoom.getScaleX(), 0.01f);
	}

	/** Two fingers down the given distances apart, moving apart or together, then lifted. */
	static void pinch(MainActivity a, float... spans) {
		// Places pointer index 1 in the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		a.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, spans[0]));
		a.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 2, spans[0]));
		// The first move repeats the starting span before the fingers spread or close.
		for (float span : spans) a.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, span));
		a.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 2, spans[spans.length - 1]));
		a.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1, spans[spans.length - 1]));
	}

	static MotionEvent fingers(int action, int count, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit symmetrically about (160, 235) along (0.6, 0.8), a unit vector, so
			// their distance equals span; with span 200 they land at (100, 155) and (220, 315),
			// which are 200 apart.
			float half = i == 0 ? -span / 2 : span / 2;
			coords[i].x = 160 + 0.6f * half;
			coords[i].y = 235 + 0.8f * half;
		}
		long t = SystemClock.uptimeMillis();
		// Each event carries both pointers, unit precision and a touchscreen source, so the views
		// treat it as a finger touch.
		return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
