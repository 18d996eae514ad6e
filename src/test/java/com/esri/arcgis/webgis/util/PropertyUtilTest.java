/*
 * Tests PropertyUtil reading, writing and encrypting values in a properties file in a temporary
 * folder. Its failures are checked by message through the shared assertFails helper.
 */
package com.esri.arcgis.webgis.util;

import static com.esri.arcgis.webgis.util.ValidationUtilTest.assertFails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.arcgis.webgis.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile fails if the file already exists, so each test may call this only
	 * once.
	 */
	private String propertyFile(String content) throws IOException {
		File file = folder.newFile("backup.properties");
		Files.writeString(file.toPath(), content);
		return file.getPath();
	}

	@Test
	public void readsAndWritesProperties() throws IOException {
		String file = propertyFile("name = value \n");
		assertEquals("value", PropertyUtil.getProperty(file, "name", true));
		PropertyUtil.setProperty(file, "name", "other");
		assertEquals("other", PropertyUtil.getProperty(file, "name", true));
		// When the last argument is false, a missing property gives null instead of an error.
		assertNull(PropertyUtil.getProperty(file, "missing", false));
	}

	@Test
	public void refusesMissingFileAndProperty() throws IOException {
		String file = propertyFile("empty =\n");
		String missingFile = new File(folder.getRoot(), "missing.properties").getPath();
		assertFails(Messages.FILE_NOT_EXISTS.getMessage(missingFile), () -> PropertyUtil.getProperty(missingFile, "name", true));
		assertFails(Messages.FILE_NOT_EXISTS.getMessage(missingFile), () -> PropertyUtil.setProperty(missingFile, "name", "value"));
		assertFails(Messages.PROPERTY_NOT_FOUND.getMessage("name", file), () -> PropertyUtil.getProperty(file, "name", true));
		// An empty value counts as a failure when the property is required.
		assertFails(Messages.EMPTY_PROPERTY_VALUE.getMessage("empty"), () -> PropertyUtil.getProperty(file, "empty", true));
	}

	@Test
	public void decryptedPropertyIsStoredEncrypted() throws Exception {
		String file = propertyFile("password = secret\n");
		// A plain value is returned as it is, and the file is rewritten with an encrypted form
		// that Cryptographer can decrypt back to "secret".
		assertEquals("secret", PropertyUtil.getDecryptedProperty(file, "password", "password.encrypted", false));
		String stored = PropertyUtil.getProperty(file, "password", true);
		assertNotEquals("secret", stored);
		assertEquals("secret", new Cryptographer().decrypt(stored));
	}
}
