/*
 * Base class for tests that talk HTTP to a StubApiServer. Before each test it starts a fresh
 * server on a free local port, points the static DDConstants.API_HOST at it and resets
 * SeekhelpUtil.OPEN_PAGE_COUNT; after the test it stops the server. Subclasses sign a member in,
 * wait with waitUntil for background work to reach the main thread, and build image bytes with
 * png.
 */
package com.alsavo.app.mc2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alsavo.commons.constants.DDConstants;
import com.alsavo.stubs.StubApiServer;
import com.alsavo.stubs.StubSignIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stub API server, points the app at it and signs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTestBase {
	protected StubApiServer server;

	@Before
	public void startServer() throws IOException {
		server = new StubApiServer();
		DDConstants.API_HOST = server.start();
		SeekhelpUtil.OPEN_PAGE_COUNT = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void signIn(StubApiServer.Member member) {
		StubSignIn.signIn(server, member);
	}

	/** Runs the main looper (and its clock) until the condition holds, five seconds at most. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The real sleep gives the server and worker threads time to run. idleFor then runs
		// main-looper tasks that are due within the next 10 ms, for up to 500 rounds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// The condition is checked once more, so one that becomes true during the last round still
		// passes.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	protected static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
