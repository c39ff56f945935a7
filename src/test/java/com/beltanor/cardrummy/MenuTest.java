package com.beltanor.cardrummy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void menuOpensOptions() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.RelativeLayout2).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(opciones1.class.getName(), i.getComponent().getClassName());
		assertEquals(View.GONE, a.findViewById(R.id.TVGrab).getVisibility());
	}
}
