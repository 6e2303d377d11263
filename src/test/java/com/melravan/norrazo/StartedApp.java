package com.melravan.norrazo;

import android.content.Context;

import standin.StandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests that reach the screens from the start: the stand-in servers run for the class,
 * and each test finds the app's data in place under a fresh folder (Screens.install).
 */
public abstract class StartedApp {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, since the field is static.
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Before
	public void installApp() throws Exception {
		// Rules run around @Before, so tmp already exists here.
		context = Screens.install(tmp.getRoot());
	}
}
