package com.example.nfcalcad1;

import static com.example.nfcalcad1.MainActivityTest.nfc;
import static com.example.nfcalcad1.MainActivityTest.page;
import static com.example.nfcalcad1.MainActivityTest.start;
import static com.example.nfcalcad1.MainActivityTest.tag;
import static com.example.nfcalcad1.MainActivityTest.text;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Does Android's part for a user: sets the device's NFC (-Dnfc=on, off or none), starts MainActivity
 * from the launcher or from the first tag file (-Dtags=a.txt,b.txt), hands each further tag to the
 * running activity, and prints what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		nfc(System.getProperty("nfc", "on"));
		String tags = System.getProperty("tags", "");
		ActivityController<MainActivity> app = null;
		for (String file : tags.isEmpty() ? new String[] {""} : tags.split(",")) {
			Intent intent = file.isEmpty()
					? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					: tag(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
			if (app == null) app = start(intent);
			else app.newIntent(intent);
			MainActivity a = app.get();
			System.out.println("== " + (file.isEmpty() ? "started from the launcher" : "tag " + file));
			System.out.println("NFC status: '" + text(a, R.id.textNFCActiveOrNot) + "', switch "
					+ (a.interruptorButton.isPressed() ? "on" : "off"));
			System.out.println("IP: " + text(a, R.id.textIP2) + "\nMASK: " + text(a, R.id.textMASK2)
					+ "\nGTWY: " + text(a, R.id.textGTWY2) + "\nMAC: " + text(a, R.id.textMAC2)
					+ "\nHW: " + text(a, R.id.textHW2).trim() + "\nFW: " + text(a, R.id.textFW2).trim());
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			System.out.println("effect: " + page(a));
		}
	}
}
