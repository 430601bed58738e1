/*
 * Checks that each of Info's three link views starts a VIEW intent for a fixed site, two of them
 * for the same carrier address.
 */
package com.galrolio.fightsong.spiders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	private static void assertOpens(Info info, int id, String url) {
		info.findViewById(id).performClick();
		// Takes the next started intent, so each click must start one activity for this check to
		// see its own intent rather than an earlier one.
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void linksOpenTheCarrierAndStudioSites() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		assertOpens(info, R.id.btn_galrolio, "http://www.carrier.example/");
		assertOpens(info, R.id.aboutdetailsattribution, "http://www.carrier.example/");
		assertOpens(info, R.id.btnwta, "http://www.studio.example/");
	}
}
