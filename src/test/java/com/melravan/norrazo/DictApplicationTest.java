/*
 * Checks that the application starts WorkService exactly one second after it is created: nothing
 * has started at 999 ms, and the service has started at 1000 ms.
 */
package com.melravan.norrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melravan.norrazo.service.WorkService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DictApplicationTest {

	@Test
	public void startsWorkServiceOneSecondAfterCreate() {
		ShadowApplication app = shadowOf((DictApplication) RuntimeEnvironment.getApplication());
		// Moves the main looper's clock just short of the delay, so the delayed start must still
		// be waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(app.getNextStartedService());
		// One more millisecond reaches 1000 ms. If nothing started, started is null and
		// getComponent throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent started = app.getNextStartedService();
		assertEquals(WorkService.class.getName(), started.getComponent().getClassName());
	}
}
