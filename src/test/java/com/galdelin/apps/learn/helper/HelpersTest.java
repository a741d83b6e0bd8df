/*
 * Exercises the helper classes under Robolectric. The first test covers file reads and writes on
 * internal and external storage while it switches the shadow storage state, so its later asserts
 * depend on the earlier state changes. Other tests run downloads against a local HTTP server
 * serving the stubs/learnapps data, then cover day comparison, minute conversion, package lookup
 * and the phrase lock rule.
 */
package com.galdelin.apps.learn.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.galdelin.apps.learn.CategoryActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;

import learnapps.LearnAppsServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Context _context = RuntimeEnvironment.getApplication();

	@Test
	public void fileHelperReadsWhatItWrites() throws Exception {
		assertTrue(FileHelper.writeFileToInternalStorage(_context, "notes.txt", "a\nb"));
		// The read ends every line with a newline, so "a\nb" comes back as "a\nb\n"; a file that
		// does not exist reads as the empty string, not null.
		assertEquals("a\nb\n", FileHelper.readFileFromInternalStorage(_context, "notes.txt"));
		// Checks that the write and the read closed their streams: no descriptor of this process
		// still points at the file.
		assertEquals(0, openHandles(_context.getFileStreamPath("notes.txt")));
		assertEquals("", FileHelper.readFileFromInternalStorage(_context, "missing.txt"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileHelper.isStorageWriteable());
		assertTrue(FileHelper.writeFileToSDCard(_context, "card.txt", "on card"));
		assertEquals("on card\n", FileHelper.readFileToSDCard(_context, "card.txt"));
		// The file written through the context is expected in the app's external files folder,
		// which getExternalFilesDir(null) gives.
		File card = new File(_context.getExternalFilesDir(null), "card.txt");
		assertEquals(0, openHandles(card));
		String path = card.getAbsolutePath();
		assertEquals("on card\n", FileHelper.readFileFromSDCard(path));
		assertEquals(0, openHandles(card));
		assertTrue(FileHelper.isFileExist(path));
		assertNotNull(FileHelper.getModifyDate(path));
		assertNull(FileHelper.getModifyDate(path + ".gone"));

		// A leading slash must make no difference, the result must be the storage root plus
		// "/learn", and the folder, nested ones such as books/french included, must exist once the
		// call returns.
		String dir = FileHelper.getStorageAbsolutePath("learn");
		assertEquals(dir, FileHelper.getStorageAbsolutePath("/learn"));
		assertEquals(FileHelper.getStorageAbsolutePath() + "/learn", dir);
		assertTrue(new File(dir).isDirectory());
		assertTrue(new File(FileHelper.getStorageAbsolutePath("books/french")).isDirectory());

		// read-only media: readable, but neither written nor read through the app's card folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(FileHelper.isStorageWriteable());
		assertTrue(FileHelper.isStorageAvailable());
		assertFalse(FileHelper.writeFileToSDCard(_context, "card.txt", "changed"));
		assertEquals("", FileHelper.readFileToSDCard(_context, "card.txt"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(FileHelper.isStorageAvailable());
	}

	/** Descriptors of this process that are still open on the file */
	private static int openHandles(File file) throws IOException {
		int open = 0;
		// Links under /proc/self/fd resolve to canonical paths, so the file is made canonical
		// first, or a relative or symlinked File would never match.
		Path target = file.getCanonicalFile().toPath();
		// Depends on /proc/self/fd, so this count works only where the system provides that
		// folder, as Linux does.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				// A descriptor can close between the listing and the link read; that read then
				// throws, and the entry is skipped.
				if (Files.readSymbolicLink(fd.toPath()).equals(target))
					open++;
			} catch (IOException gone) {}
		return open;
	}

	@Test
	public void downloadHelperFetchesTextFilesAndImages() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read back from getAddress() on
		// the next line.
		HttpServer server = LearnAppsServer.start(0, new File("stubs/learnapps"));
		try {
			String base = "http://localhost:" + server.getAddress().getPort() + "/learnapps/";
			assertTrue(DownloadHelper.dowloadFileFromUrl(base + "api?service=our_apps&market=google")
					.contains("\"package\": \"com.galdelin.apps.learnitalian\""));
			// The server answers an unknown service with status 400, and the helper must then give
			// the empty string; a missing icon (404) must likewise give an empty array.
			assertEquals("", DownloadHelper.dowloadFileFromUrl(base + "api?service=unknown"));

			byte[] icon = Files.readAllBytes(new File("stubs/learnapps/icons/learn_french.png").toPath());
			assertArrayEquals(icon, DownloadHelper.downloadImageFromUrl(base + "icons/learn_french.png"));
			assertEquals(0, DownloadHelper.downloadImageFromUrl(base + "icons/none.png").length);

			File dest = new File(_context.getCacheDir(), "icon.png");
			assertTrue(DownloadHelper.dowloadFileFromUrl(base + "icons/learn_french.png", dest.getPath()));
			assertArrayEquals(icon, Files.readAllBytes(dest.toPath()));
			// getTotal must hold the byte count of the last download, here the icon's full length.
			assertEquals(icon.length, DownloadHelper.getTotal());

			// a download that breaks off part way is reported and leaves no partial file
			server.createContext("/broken", exchange -> {
				// A length of 0 means chunked transfer with no declared size, so no header tells
				// the client the body is short; the exception after the flush cuts the stream off.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(icon);
				exchange.getResponseBody().flush();
				throw new IOException("connection lost");
			});
			File broken = new File(_context.getCacheDir(), "broken.png");
			// Replacing "learnapps/" turns the base into .../broken, the context registered above.
			assertFalse(DownloadHelper.dowloadFileFromUrl(base.replace("learnapps/", "broken"), broken.getPath()));
			assertFalse(broken.exists());

			// Both the downloaded file and the raw bytes must decode to a bitmap; a missing path
			// and null bytes must give null.
			assertNotNull(DrawableHelper.getBitmapFromFile(dest.getPath()));
			assertNotNull(DrawableHelper.getBitmapFromDatabase(icon));
			assertNull(DrawableHelper.getBitmapFromFile(dest.getPath() + ".gone"));
			assertNull(DrawableHelper.getBitmapFromDatabase(null));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void dateHelperComparesDaysAndCountsWholeMinutes() {
		// GregorianCalendar months are zero-based; morning and evening fall on the same day, and
		// nextDay is one hour past the following midnight.
		Calendar morning = new GregorianCalendar(2026, 0, 5, 8, 0);
		Calendar evening = new GregorianCalendar(2026, 0, 5, 22, 0);
		Calendar nextDay = new GregorianCalendar(2026, 0, 6, 1, 0);
		assertEquals(0, DateHelper.compareToDay(morning.getTime(), evening.getTime()));
		assertTrue(DateHelper.compareToDay(evening.getTime(), nextDay.getTime()) < 0);
		assertTrue(DateHelper.compareToDay(nextDay.getTime(), morning.getTime()) > 0);
		// A null first date compares as equal to any date (0).
		assertEquals(0, DateHelper.compareToDay(null, morning.getTime()));

		// whole minutes, not the minutes of the hour, so the list's refresh age of a day can pass
		assertEquals(87840, DateHelper.convertMillisecondsToMinutes(61L * 24 * 60 * 60 * 1000));
	}

	@Test
	public void packagesAreFoundByName() {
		// The app's own package is installed under Robolectric; the pro package is not.
		assertTrue(ToolHelper.isPackageExists(_context, "com.galdelin.apps.learn"));
		assertFalse(ToolHelper.isPackageExists(_context, "com.galdelin.apps.learnpro"));

		// ActionBarHelper takes an activity, so a CategoryActivity is built and set up first.
		Activity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ActionBarHelper helper = new ActionBarHelper(activity);
		String[] packages = { "com.galdelin.apps.learnspanish", "com.galdelin.apps.learn", "com.galdelin.apps.learnitalian" };
		assertEquals(1, helper.getIndexFromPackageName(packages, "com.galdelin.apps.learn"));
		// An unknown package gives 0, the same index as the first entry, not -1.
		assertEquals(0, helper.getIndexFromPackageName(packages, "com.galdelin.apps.learnpro"));
	}

	@Test
	public void onlyStatusZeroAndTwoAreLockedInTheLiteEdition() {
		// Statuses 0 and 2 must be inactive (locked) and 1 and 3 active.
		PhraseHelper phrases = new PhraseHelper(_context);
		assertFalse(phrases.isActive(0));
		assertFalse(phrases.isActive(2));
		assertTrue(phrases.isActive(1));
		assertTrue(phrases.isActive(3));
	}
}
