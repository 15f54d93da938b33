/*
 * Robolectric tests check ZipUtils on archives built in a temporary folder, checking that each
 * reading call closes the archive, that folder entries are handled, and that entry names and
 * comments come back as stored. They also check that the two date helpers read an instant the same
 * whatever its offset, and that PointsToast adds its view to the window manager on show and
 * removes it on dismiss.
 */
package com.cyrotec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** ZipUtils (the region download's archive), the server-time conversions and the points toast. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An archive holding the given entries, each name followed by its text ("d/" alone makes a folder entry). */
	private File zip(String... namesAndTexts) throws IOException {
		File f = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			// Reads the arguments in pairs, name then text: ("a", "x", "b", "y") makes entries a
			// and b.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return f;
	}

	/** Whether this process still holds the file open (Linux's /proc/self/fd). */
	private static boolean isOpen(File f) throws IOException {
		// The canonical path, since descriptor links point at resolved paths.
		Path path = f.getCanonicalFile().toPath();
		// Each entry in /proc/self/fd is a link to a file this process holds open.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).equals(path)) return true;
				} catch (IOException gone) {
					// the stream's own descriptor, closed meanwhile
				}
			}
		}
		return false;
	}

	@Test
	public void eachCallClosesTheArchive() throws IOException {
		File zip = zip("cities.json", "[]");
		// The returned text ends in a newline: "[]" is read back as "[]\n".
		assertEquals("[]\n", ZipUtils.unzipFirstEntry(zip, tmp.newFolder().getPath()));
		assertFalse(isOpen(zip));
		// The single entry's name holds "json", so one file is extracted.
		assertEquals(1, ZipUtils.extractEntriesContaining(zip, tmp.newFolder().getPath(), "json").size());
		assertFalse(isOpen(zip));
		assertEquals("cities.json", ZipUtils.listEntryNames(zip).get(0));
		assertFalse(isOpen(zip));
	}

	@Test
	public void folderEntriesBecomeFolders() throws IOException {
		File zip = zip("d/", "", "d/a.json", "[1]");
		File dest = tmp.newFolder();
		// An empty filter matches every name, yet only one file is counted: the folder entry is
		// made as a folder, not extracted as a file.
		assertEquals(1, ZipUtils.extractEntriesContaining(zip, dest.getPath(), "").size());
		assertEquals("[1]\n", ZipUtils.readFileText(new File(dest, "d/a.json").getPath()));
		// The first entry read is the file, not the folder entry before it.
		assertEquals("[1]\n", ZipUtils.unzipFirstEntry(zip, tmp.newFolder().getPath()));
	}

	@Test
	public void listedNamesAreConvertedOnce() throws IOException {
		File zip = zip("北京.json", "[]");
		ZipEntry entry = (ZipEntry) ZipUtils.getEntries(zip).nextElement();
		// A non-ASCII name must come out of listEntryNames as it does from getEntryName, not
		// converted a second time.
		assertEquals(ZipUtils.getEntryName(entry), ZipUtils.listEntryNames(zip).get(0));
	}

	@Test
	public void entryWithoutCommentHasNone() throws IOException {
		assertNull(ZipUtils.getEntryComment(new ZipEntry("a.json")));
	}

	/** The server sends "+08:00" times: the same instant reads the same whatever its offset. */
	@Test
	public void serverTimesKeepTheirOffset() {
		// 02:00 at +00:00 and 10:00 at +08:00 are the same instant, so both helpers must give
		// equal results.
		assertEquals(DateUtils.toLocalDateTime("2016-05-13T02:00:00+00:00"),
				DateUtils.toLocalDateTime("2016-05-13T10:00:00+08:00"));
		assertEquals(DateUtil.GTMToLocal("2016-05-13T02:00:00+00:00"),
				DateUtil.GTMToLocal("2016-05-13T10:00:00+08:00"));
	}

	@Test
	public void dismissedToastLeavesTheWindowAndShowsAgain() {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow window manager lists the views currently added.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		PointsToast toast = PointsToast.create(app, "5", PointsToast.FLAG_TRUE);
		toast.show();
		assertEquals(1, wm.getViews().size());
		toast.dismiss();
		assertEquals(0, wm.getViews().size());
		// Showing again after dismissal adds the view back.
		toast.show();
		assertEquals(1, wm.getViews().size());
		// Dismissed at the end so no view stays in the window manager.
		toast.dismiss();
	}
}
