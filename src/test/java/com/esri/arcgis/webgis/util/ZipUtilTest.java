/*
 * Tests ZipUtil on a small folder tree that has a top-level file, a file two levels deep and an
 * empty folder. It checks zipping from a relative path, packaging into a backup folder, zipping an
 * empty folder, and that unzip refuses an entry that would land outside the destination.
 */
package com.esri.arcgis.webgis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File source;

	@Before
	public void createSource() throws IOException {
		source = folder.newFolder("site");
		Files.writeString(new File(source, "a.txt").toPath(), "a");
		new File(source, "nested/deeper").mkdirs();
		Files.writeString(new File(source, "nested/deeper/b.txt").toPath(), "b");
		new File(source, "empty").mkdir();
	}

	/**
	 * Unzips into a new folder and checks that both file contents and the empty folder come back.
	 */
	private void assertRestored(String zipFile) throws Exception {
		File restored = folder.newFolder();
		ZipUtil.unzip(zipFile, restored.getPath());
		assertEquals("a", Files.readString(new File(restored, "a.txt").toPath()));
		assertEquals("b", Files.readString(new File(restored, "nested/deeper/b.txt").toPath()));
		assertTrue(new File(restored, "empty").isDirectory());
	}

	@Test
	public void zipsRelativeFolderAndUnzipsIt() throws Exception {
		// Builds a path relative to the working directory, so zip must resolve it correctly.
		String relativeSource = Paths.get("").toAbsolutePath().relativize(source.toPath()).toString();
		String zipFile = new File(folder.getRoot(), "site.zip").getPath();
		ZipUtil.zip(relativeSource, zipFile);
		assertRestored(zipFile);
	}

	@Test
	public void packagesFolderToZip() throws Exception {
		String backupFolder = folder.newFolder("backups").getPath();
		String zipFile = ZipUtil.packageToZip(backupFolder, source.getPath(), "backup");
		// The returned zip path is inside the backup folder and starts with the given name
		// "backup".
		assertTrue(zipFile.startsWith(backupFolder + File.separator + "backup"));
		assertRestored(zipFile);
	}

	@Test
	public void zipsEmptyFolder() throws Exception {
		File zipFile = new File(folder.getRoot(), "empty.zip");
		ZipUtil.zip(new File(source, "empty").getAbsolutePath(), zipFile.getPath());
		File restored = folder.newFolder();
		ZipUtil.unzip(zipFile.getPath(), restored.getPath());
		// Zipping the empty folder itself gives an archive that unpacks to nothing.
		assertEquals(0, restored.list().length);
	}

	@Test
	public void refusesEntryOutsideDestination() throws Exception {
		File zipFile = folder.newFile("evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			// The entry name climbs one level above the destination folder.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write('x');
		}
		File destination = folder.newFolder("destination");
		assertThrows(IOException.class, () -> ZipUtil.unzip(zipFile.getPath(), destination.getPath()));
		// The file must not appear next to the destination folder, so unzip has to fail before it
		// writes the entry.
		assertFalse(new File(folder.getRoot(), "evil.txt").exists());
	}
}
