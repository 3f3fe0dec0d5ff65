/*
 * Drives MainActivity under Robolectric against the test backend. One test checks the five tab
 * labels, the navigation and the home tile on start. The other clicks every tab twice and then
 * expects the Volley thread count to settle at one queue more than before the activity started.
 */
package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends BackendTest {

	@Test
	public void startsWithFiveTabsAndTheHomeFragment() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] texts = { R.id.home_text, R.id.one_text, R.id.two_text, R.id.three_text, R.id.four_text };
		for (int id : texts) {
			assertTrue(((TextView) activity.findViewById(id)).isShown());
		}
		assertEquals(0xffb96400, ((TextView) activity.findViewById(R.id.home_text)).getCurrentTextColor());
		assertNotNull(activity.findViewById(R.id.navigation));
		assertTrue(activity.findViewById(R.id.chongZ).isShown());
	}

	@Test
	public void tabsStopTheRequestQueueOfATabThatWasClosed() {
		// Logging in before sampling puts any threads started by the login into the baseline.
		logIn("13800138000", "123456");
		long before = volleyThreads();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = { R.id.one_layout, R.id.two_layout, R.id.three_layout, R.id.four_layout, R.id.home_layout };
		for (int round = 0; round < 2; round++) {
			for (int tab : tabs) {
				main.findViewById(tab).performClick();
				// The condition is true at once, so any pause between clicks comes from waitFor
				// itself rather than from a state check.
				waitFor(() -> true);
			}
		}
		// only the home tab's queue is left
		waitFor(() -> volleyThreads() == before + 5);
	}
}
