/*
 * Tests the checks in ValidationUtil: file and folder checks, site info checks, rules for backup
 * and restore modes and base timestamps, matching of current and incoming components, URL helpers,
 * and storage JSON errors. Failures are compared by their exact Messages text through assertFails,
 * which PropertyUtilTest also imports.
 */
package com.esri.arcgis.webgis.util;

import static com.esri.arcgis.webgis.BackupRestoreMode.FULL;
import static com.esri.arcgis.webgis.BackupRestoreMode.INCREMENTAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.WebGISRequestType;
import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Server;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class ValidationUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Passes only if the call throws WebGISException with exactly this message.
	 */
	static void assertFails(String message, ThrowingRunnable call) {
		assertEquals(message, assertThrows(WebGISException.class, call).getMessage());
	}

	@Test
	public void validatesFoldersAndFiles() throws Exception {
		String dir = folder.newFolder("dir").getPath();
		String file = folder.newFile("file").getPath();
		String missing = new File(folder.getRoot(), "missing").getPath();
		ValidationUtil.validateDirectory(dir);
		ValidationUtil.validateFile(file);
		assertFails(Messages.FOLDER_EMPTY.getMessage(), () -> ValidationUtil.validateDirectory(""));
		assertFails(Messages.FOLDER_NOT_EXISTS.getMessage(missing), () -> ValidationUtil.validateDirectory(missing));
		assertFails(Messages.NOT_FOLDER.getMessage(file), () -> ValidationUtil.validateDirectory(file));
		assertFails(Messages.FILE_EMPTY.getMessage(), () -> ValidationUtil.validateFile(""));
		assertFails(Messages.FILE_NOT_EXISTS.getMessage(missing), () -> ValidationUtil.validateFile(missing));
		assertFails(Messages.NOT_FILE.getMessage(dir), () -> ValidationUtil.validateFile(dir));
	}

	@Test
	public void webGISInfoNeedsPortal() throws Exception {
		ValidationUtil.validateWebGISInfo(new JSONObject("{\"portals\": [{}]}"));
		// When the "portals" key is absent, the message uses the JSON key "portals".
		assertFails(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()),
				() -> ValidationUtil.validateWebGISInfo(new JSONObject("{}")));
		// When an entry in the list is not an object, the message uses the readable name "Portal".
		assertFails(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getName()),
				() -> ValidationUtil.validateWebGISInfo(new JSONObject("{\"portals\": [1]}")));
		// One incoming portal checked against an empty current list gives an empty result.
		assertEquals(0, ValidationUtil.getValidatedPortals(new JSONArray("[{}]"), new JSONArray()).length());
	}

	@Test
	public void backupRestoreRules() {
		ValidationUtil.validateBackupRestore("Site", FULL, FULL, 0, 0);
		ValidationUtil.validateBackupRestore("Site", INCREMENTAL, INCREMENTAL, 5, 5);
		// A null third mode is accepted here when the first mode is incremental.
		ValidationUtil.validateBackupRestore("Site", INCREMENTAL, null, 5, 0);
		assertFails(Messages.NO_BACKUP_RESTORE_MODE.getMessage("Site"),
				() -> ValidationUtil.validateBackupRestore("Site", null, FULL, 0, 0));
		// The expected message places the third argument (INCREMENTAL) as the backup mode and the
		// second (FULL) as the site's mode.
		assertFails(Messages.INVALID_BACKUP_FILE.getMessage("INCREMENTAL", "FULL", "Site"),
				() -> ValidationUtil.validateBackupRestore("Site", FULL, INCREMENTAL, 0, 0));
		// When both modes are incremental, the timestamps decide the result. 0 and 0 means no full
		// backup exists yet, 0 and 5 means no full restore exists yet, and equal values such as 5
		// and 5 pass.
		assertFails(Messages.FULL_BACKUP_REQUIRED.getMessage("Site"),
				() -> ValidationUtil.validateBackupRestore("Site", INCREMENTAL, INCREMENTAL, 0, 0));
		assertFails(Messages.FULL_RESTORE_REQUIRED.getMessage("Site"),
				() -> ValidationUtil.validateBackupRestore("Site", INCREMENTAL, INCREMENTAL, 0, 5));
		// For 5 and 6, the message shows the fifth argument (6) as the backup's base and the
		// fourth (5) as the current base, each formatted as a local date.
		assertFails(Messages.INVALID_BASE_TIMESTAMP.getMessage("Site", WebGISUtil.getlocalizedDate(new Date(6)),
				WebGISUtil.getlocalizedDate(new Date(5))), () -> ValidationUtil.validateBackupRestore("Site", INCREMENTAL, INCREMENTAL, 5, 6));
	}

	@Test
	public void componentBackupRestoreRules() {
		// An incremental request needs a nonzero timestamp, while a full one may have 0. With 0,
		// an export fails asking for a full backup and an import fails asking for a full restore.
		ValidationUtil.validateComponentBackupRestore(WebGISRequestType.EXPORT, "Server", INCREMENTAL, 5);
		ValidationUtil.validateComponentBackupRestore(WebGISRequestType.EXPORT, "Server", FULL, 0);
		assertFails(Messages.FULL_BACKUP_REQUIRED.getMessage("Server"),
				() -> ValidationUtil.validateComponentBackupRestore(WebGISRequestType.EXPORT, "Server", INCREMENTAL, 0));
		assertFails(Messages.FULL_RESTORE_REQUIRED.getMessage("Server"),
				() -> ValidationUtil.validateComponentBackupRestore(WebGISRequestType.IMPORT, "Server", INCREMENTAL, 0));
	}

	@Test
	public void componentMissingFromCurrentSiteGivesNull() throws Exception {
		List<WebGISComponent> current = Collections.singletonList(Server.fromJSONString(
				"{\"adminUrl\": \"http://localhost:6443/admin\", \"mappingUrl\": \"http://localhost:6443/server\"}", ""));
		String incomingServer = "{\"adminUrl\": \"http://other:6443/admin\", \"mappingUrl\": \"http://other:6443/server\"}";
		List<WebGISComponent> incoming = Arrays.asList(Server.fromJSONString(incomingServer, ""),
				DataStore.fromJSONString("{\"adminUrl\": \"http://other:2443/admin\", \"storeTypes\": [\"relational\"]}", incomingServer, ""));
		// The incoming server's host "other" matches no current server, so no validated list is
		// returned.
		assertNull(ValidationUtil.getValidatedComponents(current, incoming, ComponentType.SERVER, FULL));
		// With no current component, the result is null.
		assertNull(ValidationUtil.getValidatedComponent(null, new JSONObject(), ComponentType.SERVER, FULL));
	}

	@Test
	public void checksUrls() throws Exception {
		// An empty URL names the given component in its message. A URL with a space in it is
		// rejected as not valid.
		assertFails(Messages.URL_EMPTY.getMessage("host"), () -> ValidationUtil.validateURLPort("", 80, 443, "host"));
		assertFails(Messages.INVALID_URL.getMessage("http://host/a b"), () -> ValidationUtil.validateURLPort("http://host/a b", 80, 443, "host"));
		assertFails(Messages.INVALID_URL.getMessage("no url"), () -> ValidationUtil.isHttps("no url"));
		// isHttps throws for text that is not a URL but returns false for an empty string.
		assertFalse(ValidationUtil.isHttps(""));
		assertEquals("host", ValidationUtil.getHostName("https://host:7443/admin"));
		assertNull(ValidationUtil.getHostName(""));
		// Hosts are compared without regard to case. In this example the ports (7443 and none) and
		// the paths (/a and /b) differ, and the URLs still match.
		assertTrue(ValidationUtil.isSameUrl("https://Host:7443/a", "https://host/b"));
		assertFalse(ValidationUtil.isSameUrl("https://host/a", "https://other/a"));
		assertFalse(ValidationUtil.isSameUrl("", "https://host/a"));
	}

	@Test
	public void storageJSONErrors() {
		// Text that is not JSON, or an empty storage object, gives a WebGISException.
		assertThrows(WebGISException.class, () -> ValidationUtil.encryptStorageJson("not json"));
		assertThrows(WebGISException.class, () -> ValidationUtil.decryptStorageJson("not json"));
		assertThrows(WebGISException.class, () -> ValidationUtil.validateStorageJson(new JSONObject()));
	}
}
