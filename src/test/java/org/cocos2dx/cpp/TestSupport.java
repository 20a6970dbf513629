package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests share: the device's part, the game server stand-in and waiting for the app's threads. */
public final class TestSupport {

	/**
	 * Servers from the latest serve(); null once stopped.
	 */
	private static List<HttpServer> s_oServers;

	// Permissions granted and external storage mounted, as on a device.
	public static Application device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return app;
	}

	// Serves stubs/server/, with the given files (path to content) laid over it, on the game server's ports.
	@SuppressWarnings("unchecked")
	public static void serve(Map<String, String> files) throws Exception {
		// A fresh copy per call, so the overrides never touch stubs/server.
		Path root = Files.createTempDirectory("server");
		// Files.walk lists a directory before its contents, so each parent exists before its files
		// are copied.
		try (java.util.stream.Stream<Path> oFiles = Files.walk(Path.of("stubs/server"))) {
			for (Path oFile : (Iterable<Path>) oFiles::iterator) {
				Path oTarget = root.resolve(Path.of("stubs/server").relativize(oFile).toString());
				if (Files.isDirectory(oFile)) Files.createDirectories(oTarget); else Files.copy(oFile, oTarget);
			}
		}
		for (Map.Entry<String, String> oFile : files.entrySet()) {
			// Keys are paths under the root, like SplashActivityTest.UPGRADE. They are written
			// after the copy, so they replace stub files.
			Path oTarget = root.resolve(oFile.getKey());
			Files.createDirectories(oTarget.getParent());
			Files.write(oTarget, oFile.getValue().getBytes(StandardCharsets.UTF_8));
		}
		// This replaces any earlier list, so servers from an earlier call that was not stopped are
		// no longer stopped by stopServer.
		s_oServers = (List<HttpServer>) Class.forName("GameServer").getMethod("start", Path.class).invoke(null, root);
	}

	public static void stopServer() {
		if (s_oServers != null) {
			for (HttpServer oServer : s_oServers) oServer.stop(0);
			s_oServers = null;
		}
	}

	// Runs the main looper until the condition holds, while the app's threads work, then once more for what they posted.
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 15000;
		boolean bDone;
		// Idling runs what the app's threads posted; the sleep gives those threads time.
		while (!(bDone = condition.getAsBoolean()) && System.currentTimeMillis() < lEnd) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", bDone);
		// Runs what was posted together with the awaited change, such as a dialog after a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
