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
}
