package com.example.nfcalcad1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String MODULE = "IP:5.42.192.7\nMASK:255.255.0.0\nGTWY:10.0.0.1\nMAC:00:1A:2B:3C:4D:5E\nHW:1.0\nFW:2.3";

	/** Sets the device's NFC as Android would find it: "on", "off" or "none". */
	static NfcAdapter nfc(String state) {
		Context app = RuntimeEnvironment.getApplication();
		ShadowNfcAdapter.setNfcHardwareExists(!state.equals("none"));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, !state.equals("none"));
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
		if (adapter != null) shadowOf(adapter).setEnabled(state.equals("on"));
		return adapter;
	}

	/** The intent Android hands over when a tag holding this text is touched. */
	static Intent tag(String text) {
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
	}

	static ActivityController<MainActivity> start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String page(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.mywebView)).getLastLoadedUrl();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void tick(MainActivity activity) {
		activity.new NFCDetectionTimerTask().run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsNfcStatusAsTheDeviceHasIt() {
		nfc("on");
		MainActivity on = start(null).get();
		assertEquals(string(R.string.nfc_active), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(on, R.id.textNFCActiveOrNot));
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
		assertEquals("carrusel", first.getSharedPreferences("MisPreferencias", 0).getString("efecto", null));
		assertEquals("file:///android_asset/ejemplo.html", page(first));

		first.getSharedPreferences("MisPreferencias", 0).edit().putString("efecto", "puntitos").commit();
		assertEquals("file:///android_asset/efecto3.html", page(start(null).get()));

		first.getSharedPreferences("MisPreferencias", 0).edit().putString("efecto", "other").commit();
		assertEquals("file:///android_asset/ejemplo.html", page(start(null).get()));
	}
}
