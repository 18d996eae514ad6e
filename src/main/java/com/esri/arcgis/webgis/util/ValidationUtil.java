/*
 * Checks inputs for backup, restore and deployment work: folders and files, portal, server and
 * data store descriptions held as JSON, URLs and ports, and storage-provider settings whose
 * password is encrypted or decrypted in place. Portal and component checks compare a current
 * description with an incoming one and print and log what differs. They then throw
 * WebGISException, return null, or return the current JSON object updated with values copied from
 * the incoming one. getValidatedComponents groups components by mapping URL, reports incoming URLs
 * with no current match, and passes each pair to getValidatedComponent, which uses
 * validateBackupRestore. JSON keys and many message arguments come from the static STRINGS table,
 * which class initialization fills before any method can run.
 */
package com.esri.arcgis.webgis.util;

import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISConfigType;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.WebGISRequestType;
import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Server;
import com.esri.arcgis.webgis.storageservice.ProviderType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationUtil {

	// string table, stored encoded and decoded once when the class is loaded
	private static final String[] STRINGS = decodeAll(new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "" });

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidationUtil.class);

	/**
	 * One shared Cryptographer instance serves both encryptStorageJson and decryptStorageJson.
	 */
	private static final Cryptographer CRYPTOGRAPHER = new Cryptographer();

	/**
	 * Builds a new array of the same length. Character j of each entry is XORed with keyAt(j), so
	 * the key sequence restarts at position 0 for every entry. Because XOR is its own inverse,
	 * applying the same keys to a decoded string would give back the stored form. Results are
	 * interned, so equal decoded entries share one String instance.
	 */
	private static String[] decodeAll(String[] encoded) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ keyAt(j));
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	/**
	 * Returns the key for a character position. Keys repeat with period 5, so positions 0, 5 and
	 * 10 all receive the same key, and positions 3 and 4 share one value. The position is never
	 * negative because it comes from the loop index in decodeAll.
	 */
	private static int keyAt(int position) {
		switch (position % 5) {
		case 0:
			return 86;
		case 1:
			return 12;
		case 2:
			return 104;
		case 3:
			return 86;
		default:
			return 86;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: empty text, then existence, then
	 * directory, then write access through FileUtil. A null path is not handled and fails with
	 * NullPointerException on isEmpty. Each failure is a WebGISException whose message takes the
	 * path as argument, except in the empty case.
	 */
	public static void validateDirectory(String path) throws Exception {
		if (path.isEmpty()) {
			throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
		}

		if (!(new File(path).exists())) {
			throw new WebGISException(Messages.FOLDER_NOT_EXISTS.getMessage(path));
		}

		if (!(new File(path).isDirectory())) {
			throw new WebGISException(Messages.NOT_FOLDER.getMessage(path));
		}
		if (!FileUtil.canWrite(path)) {
			throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(path));
		}
	}

	/**
	 * Same order as validateDirectory but without a write check. A path naming a directory passes
	 * the existence test and then fails at isFile.
	 */
	public static void validateFile(String path) throws Exception {
		if (path.isEmpty()) {
			throw new WebGISException(Messages.FILE_EMPTY.getMessage());
		}

		if (!(new File(path).exists())) {
			throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(path));
		}

		if (!(new File(path).isFile())) {
			throw new WebGISException(Messages.NOT_FILE.getMessage(path));
		}
	}

	/**
	 * Accepts the description only when the array under the portal's JSON name exists, has at
	 * least one entry, and its first entry is a JSON object. For example, an array holding one
	 * string passes the length test but fails at optJSONObject(0). Later entries are not checked.
	 */
	public static void validateWebGISInfo(JSONObject webgis) throws MalformedURLException {
		// valid if it has portal component info
		JSONArray componentInfo = webgis.optJSONArray(ComponentType.PORTAL.getJSONName());
		if (componentInfo == null || componentInfo.length() == 0) {
			LOGGER.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
			throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
		}

		JSONObject jobj = componentInfo.optJSONObject(0);
		if (jobj == null) {
			LOGGER.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
			throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getName()));
		}
	}

	/**
	 * Compares only the first entry of each array. An empty array means there is nothing incoming
	 * to validate. Null means a mismatch has been printed and logged. Otherwise the array holds
	 * the current portal object updated from the incoming one. Errors that cannot be reported this
	 * way throw WebGISException.
	 */
	public static JSONArray getValidatedPortals(JSONArray currentWebGISInfo, JSONArray incomingInfo)
			throws MalformedURLException {
		JSONArray validatedPortals = new JSONArray();
		JSONObject incomingPortal_jobj = incomingInfo.optJSONObject(0);
		JSONObject curPortal_jobj = currentWebGISInfo.optJSONObject(0);
		// An absent, non-object or empty first incoming entry means there is no portal to restore,
		// so an empty array is returned rather than null.
		if (incomingPortal_jobj == null || incomingPortal_jobj.length() <= 0) {
			return validatedPortals;
		}

		String incomingHostName = incomingPortal_jobj.optString(STRINGS[123]);
		String incomingMachineName = incomingPortal_jobj.optString(STRINGS[128]);
		String incomingWebContextURL = incomingPortal_jobj.optString(STRINGS[135]);
		String incomingWebUrl = incomingPortal_jobj.optString(STRINGS[148]);

		// With no current portal, an incoming entry that names no host still yields an empty
		// array. One that names a host yields null because it cannot be matched.
		if (curPortal_jobj == null || curPortal_jobj.length() == 0) {
			System.out.println(Messages.FAIL_GET_INFO.getMessage(STRINGS[133], WebGISConfigType.CURRENT.getName()));
			LOGGER.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[116], WebGISConfigType.CURRENT.getName()));
			if (StringUtils.isEmpty(incomingHostName)) {
				return validatedPortals;
			}
			System.out.println(STRINGS[150] + incomingHostName);
			LOGGER.error(STRINGS[129] + incomingHostName);
			return null;
		}

		String currentMachineName = curPortal_jobj.optString(STRINGS[113]);
		String curWebUrl = curPortal_jobj.optString(STRINGS[122]);

		// An empty incoming machine name is accepted, and a non-empty one must equal the current
		// one ignoring case. For example, incoming "HOSTA" against current "hosta" passes, while
		// "hostb" prints both names and returns null.
		if (!(StringUtils.isEmpty(incomingMachineName)
				|| StringUtils.equalsIgnoreCase(incomingMachineName, currentMachineName))) {
			System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[119], STRINGS[140]));
			LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[120], STRINGS[109]));

			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[118], STRINGS[131], STRINGS[149]));
			LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[153], STRINGS[127], STRINGS[117]));
			System.out.println(incomingMachineName);
			LOGGER.info(incomingMachineName);
			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[143], STRINGS[141],
					WebGISConfigType.CURRENT.getName()));
			LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[146], STRINGS[106],
					WebGISConfigType.CURRENT.getName()));
			if (!currentMachineName.isEmpty()) {
				System.out.println(currentMachineName);
				LOGGER.info(currentMachineName);
			}
			System.out.println();
			return null;
		}

		// When the incoming entry names neither a machine nor a web context URL, the web URL is
		// the only thing left to match. It must then be present and equal to the current one
		// ignoring case.
		if (StringUtils.isEmpty(incomingMachineName) && StringUtils.isEmpty(incomingWebContextURL)) {
			// if it's a relocating case, at least web url is needed!
			if (!StringUtils.isEmpty(incomingWebUrl) && !StringUtils.equalsIgnoreCase(incomingWebUrl, curWebUrl)) {

				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[132], STRINGS[111], STRINGS[144]));
				LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[134], STRINGS[124], STRINGS[142]));
				System.out.println(incomingWebUrl);
				LOGGER.info(incomingWebUrl);
				System.out.println();
				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[125], STRINGS[121],
						WebGISConfigType.CURRENT.getName()));
				LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[115], STRINGS[154],
						WebGISConfigType.CURRENT.getName()));
				if (!curWebUrl.isEmpty()) {
					System.out.println(curWebUrl);
					LOGGER.info(curWebUrl);
				}
				System.out.println();
				System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[107], STRINGS[130]));
				LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[137], STRINGS[147]));
				System.out.println();
				return null;
			}

			// Reached only with a matching or empty web URL. Only the empty case throws; a
			// matching URL falls through to the build-time checks.
			if (StringUtils.isEmpty(incomingWebUrl)) {
				LOGGER.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[126], WebGISConfigType.INCOMING.getName()));
				throw new WebGISException(Messages.FAIL_GET_INFO.getMessage(STRINGS[139],
						WebGISConfigType.INCOMING.getName()));
			}
		}

		// getLong throws JSONException when the key is absent or not numeric, so both entries must
		// carry this value. It is later passed to validateBackupRestore as the base time stamp.
		long curBuildTime = curPortal_jobj.getLong(STRINGS[110]);
		long incomingBuildTime = incomingPortal_jobj.getLong(STRINGS[145]);
		BackupRestoreMode curBackupRestoreMode = null;
		BackupRestoreMode incomingBackupRestoreMode = null;
		String strCurBackupRestoreMode = curPortal_jobj.optString(STRINGS[151]);
		// An empty mode string leaves the mode null. A non-empty one must be an exact
		// BackupRestoreMode constant name, otherwise valueOf throws IllegalArgumentException.
		if (!StringUtils.isEmpty(strCurBackupRestoreMode)) {
			curBackupRestoreMode = BackupRestoreMode.valueOf(strCurBackupRestoreMode);
		}
		String strIncomingBackupRestoreMode = incomingPortal_jobj.optString(STRINGS[108]);
		if (!StringUtils.isEmpty(strIncomingBackupRestoreMode)) {
			incomingBackupRestoreMode = BackupRestoreMode.valueOf(strIncomingBackupRestoreMode);
		}

		// the incoming flag forces full mode on the current portal
		if (incomingPortal_jobj.optBoolean(STRINGS[114])) {
			curBackupRestoreMode = BackupRestoreMode.FULL;
			curPortal_jobj.put(STRINGS[136], curBackupRestoreMode.name());
		}

		// Runs after the possible FULL override, so the comparison uses FULL for the current side
		// whenever the flag is set. For example, an incoming FULL with no stored current mode then
		// passes instead of throwing, and the incremental time stamp checks are skipped.
		validateBackupRestore(STRINGS[112] + incomingHostName, curBackupRestoreMode,
				incomingBackupRestoreMode, curBuildTime, incomingBuildTime);

		// The incoming value is copied even when empty, because optString yields an empty string
		// for a missing key.
		String incomingJobsDirectory = incomingPortal_jobj.optString(STRINGS[152]);
		curPortal_jobj.put(STRINGS[138], incomingJobsDirectory);
		validatedPortals.put(curPortal_jobj);

		return validatedPortals;
	}

	/**
	 * Throws WebGISException on failure and returns normally otherwise. An incoming mode needs a
	 * current mode equal to it, while a null incoming mode passes whatever the current one is.
	 * Time stamp rules apply only when the current mode is INCREMENTAL. productName only feeds the
	 * messages.
	 */
	public static void validateBackupRestore(String productName, BackupRestoreMode currentBackupRestoreMode,
			BackupRestoreMode incomingBackupRestoreMode, long currentBaseBackupTimeStamp,
			long incomingBaseBackupTimeStamp) {
		if (incomingBackupRestoreMode != null && currentBackupRestoreMode == null) {
			LOGGER.error(Messages.NO_BACKUP_RESTORE_MODE.getMessage(productName));
			throw new WebGISException(Messages.NO_BACKUP_RESTORE_MODE.getMessage(productName));
		} else if (incomingBackupRestoreMode != null) {
			if (currentBackupRestoreMode != incomingBackupRestoreMode) {
				LOGGER.error(Messages.INVALID_BACKUP_FILE.getMessage(incomingBackupRestoreMode.name(),
						currentBackupRestoreMode.name(), productName));

				throw new WebGISException(Messages.INVALID_BACKUP_FILE.getMessage(incomingBackupRestoreMode.name(),
						currentBackupRestoreMode.name(), productName));
			}
		}

		/*
		 * validate base time stamps between current and incoming information
		 */
		if (currentBackupRestoreMode != null && currentBackupRestoreMode == BackupRestoreMode.INCREMENTAL) {
			// Zero means no base time stamp. Current 0 with incoming 0 requires a full backup, and
			// current 0 with incoming 500 requires a full restore. Current 1000 passes with
			// incoming 0 or 1000. Current 1000 with incoming 2000 fails, with both dates formatted
			// by WebGISUtil.
			if ((currentBaseBackupTimeStamp == 0) && (incomingBaseBackupTimeStamp == 0)) {
				LOGGER.error(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
				throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
			} else if (currentBaseBackupTimeStamp == 0) {
				LOGGER.error(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
				throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
			} else {
				// current time stamp is set - compare it with a set incoming one
				if ((incomingBaseBackupTimeStamp > 0)
						&& (incomingBaseBackupTimeStamp != currentBaseBackupTimeStamp)) {
					LOGGER.error(Messages.INVALID_BASE_TIMESTAMP.getMessage(productName,
							WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)),
							WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
					throw new WebGISException(Messages.INVALID_BASE_TIMESTAMP.getMessage(productName,
							WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)),
							WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
				}
			}
		}
	}

	/*
	 * an incremental backup or restore of a single component needs a base time stamp
	 */
	public static void validateComponentBackupRestore(WebGISRequestType userRequest, String productName,
			BackupRestoreMode backupRestoreMode, long baseTimeStamp) {

		// Only INCREMENTAL with a zero base time stamp is rejected, and only for EXPORT or IMPORT.
		// Any other request type, a non-zero time stamp or another mode returns without error.
		if (backupRestoreMode != null && backupRestoreMode == BackupRestoreMode.INCREMENTAL) {
			if (baseTimeStamp == 0) {
				if (userRequest == WebGISRequestType.EXPORT) {
					LOGGER.error(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
					throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
				} else if (userRequest == WebGISRequestType.IMPORT) {
					LOGGER.error(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
					throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
				}
			}
		}
	}

	/**
	 * Returns null in three cases: either object is null, the type is neither SERVER nor
	 * DATASTORE, or a data store's incoming store types are not all in the current one. Three
	 * cases throw WebGISException: a machine name mismatch, a server mode or time stamp conflict,
	 * and an ancestor mismatch for an incremental data store. On success the current object itself
	 * is updated and returned.
	 */
	public static JSONObject getValidatedComponent(JSONObject currentWebGISComponent, JSONObject incomingComponent,
			ComponentType type, BackupRestoreMode userSpecifiedBackupRestoreMode) {
		if (currentWebGISComponent == null || incomingComponent == null) {
			return null;
		}

		// compare machine names first
		String curMachineName = currentWebGISComponent.optString(STRINGS[44]);
		String incomingMachineName = incomingComponent.optString(STRINGS[45]);

		// The comparison ignores case and treats two empty names as equal. For the printed report,
		// the name is the current mapping URL cut before the first occurrence of a STRINGS entry.
		// The report is skipped when there is no current mapping URL, but the exception is thrown
		// either way.
		if (!StringUtils.equalsIgnoreCase(incomingMachineName, curMachineName)) {
			String curMappingUrl = currentWebGISComponent.optString(STRINGS[43]);
			if (!StringUtils.isEmpty(curMappingUrl)) {
				String componentName = StringUtils.substringBefore(curMappingUrl, STRINGS[33]);

				if (!StringUtils.isEmpty(curMachineName)) {
					System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[24], componentName,
							STRINGS[32]));
					LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[40], componentName,
							STRINGS[30]));

					System.out.println(" " + curMachineName);
					LOGGER.info(curMachineName);
					System.out.println();
				}

				if (!StringUtils.isEmpty(incomingMachineName)) {
					System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[27], componentName,
							STRINGS[20]));
					LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[29], componentName,
							STRINGS[21]));
					System.out.println(" " + incomingMachineName);
					LOGGER.info(incomingMachineName);
					System.out.println();
				}
			}

			LOGGER.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[22]));

			throw new WebGISException(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[35]));
		}

		// Both objects must contain this numeric value, or getLong throws JSONException.
		long curBuildTime = currentWebGISComponent.getLong(STRINGS[19]);
		long incomingBuildTime = incomingComponent.getLong(STRINGS[16]);
		BackupRestoreMode curBackupRestoreMode = null;
		BackupRestoreMode incomingBackupRestoreMode = null;
		String strCurBackupRestoreMode = currentWebGISComponent.optString(STRINGS[25]);
		if (!StringUtils.isEmpty(strCurBackupRestoreMode)) {
			curBackupRestoreMode = BackupRestoreMode.valueOf(strCurBackupRestoreMode);
		}
		String strIncomingBackupRestoreMode = incomingComponent.optString(STRINGS[42]);
		if (!StringUtils.isEmpty(strIncomingBackupRestoreMode)) {
			incomingBackupRestoreMode = BackupRestoreMode.valueOf(strIncomingBackupRestoreMode);
		}

		// Servers go through the same mode and time stamp rules as portals, then take one value
		// from the incoming object before being returned.
		if (type == ComponentType.SERVER) {
			String serverUrl = currentWebGISComponent.optString(STRINGS[28]);
			String productName = STRINGS[41] + serverUrl;
			validateBackupRestore(productName, curBackupRestoreMode, incomingBackupRestoreMode, curBuildTime,
					incomingBuildTime);
			currentWebGISComponent.put(STRINGS[51], incomingComponent.optString(STRINGS[39]));
			return currentWebGISComponent;
		} else if (type == ComponentType.DATASTORE) {

			// Ancestor lists are checked only when the user asked for INCREMENTAL, and both lists
			// must be non-empty. Entries are compared position by position, ignoring case, over
			// the shorter list only. Incoming [a, b, c] against current [A, B] passes, while [a,
			// x] against [a, b] throws at index 1.
			if (userSpecifiedBackupRestoreMode == BackupRestoreMode.INCREMENTAL) {
				// get ancestors in incoming
				JSONArray incomingAncestors = incomingComponent.optJSONArray(STRINGS[34]);
				if (incomingAncestors == null || incomingAncestors.length() == 0) {
					String name = incomingComponent.optString(STRINGS[23]);
					throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[31], name));
				}
				// get ancestors in current
				JSONArray curAncestors = currentWebGISComponent.optJSONArray(STRINGS[46]);
				if (curAncestors == null || curAncestors.length() == 0) {
					String name = currentWebGISComponent.optString(STRINGS[17]);
					throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[49], name));
				}
				int minLength = Math.min(incomingAncestors.length(), curAncestors.length());
				for (int i = 0; i < minLength; i++) {
					if (!StringUtils.equalsIgnoreCase(incomingAncestors.optString(i), curAncestors.optString(i))) {
						// any mismatch is not valid
						throw new WebGISException(Messages.DATASTORE_BACKUP_NOT_MATCH.getMessage(STRINGS[48],
								userSpecifiedBackupRestoreMode.name(), incomingAncestors.get(i), curAncestors.get(i)));
					}
				}
			}

			// get store types in incoming and current
			JSONArray incomingStoreTypeArr = incomingComponent.optJSONArray(STRINGS[50]);
			JSONArray curStoreTypeArr = currentWebGISComponent.optJSONArray(STRINGS[26]);

			// The set difference keeps incoming store types that the current store lacks, so an
			// empty remainder means the current store covers every incoming type. For example,
			// incoming {x} against current {x, y} passes. Incoming {x, z} against {x} leaves {z},
			// and the method returns null.
			Set<?> incomingStoreTypes = DataStore.fromJSONStoreTypes(incomingStoreTypeArr);
			Set<?> curStoreTypes = DataStore.fromJSONStoreTypes(curStoreTypeArr);

			Set<Object> target = new HashSet<Object>();
			target.addAll(incomingStoreTypes);
			target.removeAll(curStoreTypes);
			if (target.size() == 0) {
				// copy the incoming values onto the current component
				currentWebGISComponent.put(STRINGS[38], incomingComponent.optString(STRINGS[36]));
				currentWebGISComponent.put(STRINGS[47], incomingComponent.optString(STRINGS[37]));
				currentWebGISComponent.put(STRINGS[18], incomingComponent.optJSONArray(STRINGS[52]));
				return currentWebGISComponent;
			}
		}

		return null;
	}

	/**
	 * Returns null when some imported mapping URL has no exact match among current components,
	 * after validateMissingComponents has reported it. Otherwise it returns the validated objects
	 * and drops null results. For example, imported {A, B} against current {A} reports B and
	 * returns null. Imported {A} against current {A, C} proceeds, and only A is examined.
	 */
	public static JSONArray getValidatedComponents(Collection<WebGISComponent> currentComponents,
			Collection<WebGISComponent> importedComponents, ComponentType type,
			BackupRestoreMode userSpecifiedBackupRestoreMode) throws JSONException, Exception {
		JSONArray validatedComponents = new JSONArray();
		// match mapping url here
		Set<String> importedMappingUrls = mappingUrls(importedComponents);
		Set<String> currentDeployedMappingUrls = mappingUrls(currentComponents);
		// mapping urls of imported components that have no current counterpart
		Set<String> mappingUrlsToCompare = new HashSet<String>(importedMappingUrls);
		mappingUrlsToCompare.removeAll(currentDeployedMappingUrls);

		if (mappingUrlsToCompare.size() > 0) {
			validateMissingComponents(mappingUrlsToCompare, importedComponents);
			return null;
		}

		// Every URL here also exists in the current set, so currentComps holds at least one
		// component and get(0) below finds an element.
		for (String mappingUrl : importedMappingUrls) {
			List<WebGISComponent> importedComps = componentsWithMappingUrl(importedComponents, mappingUrl);
			List<WebGISComponent> currentComps = componentsWithMappingUrl(currentComponents, mappingUrl);

			if ((importedComps != null) && (importedComps.size() > 0)) {
				// For servers, only the first imported and the first current component with this
				// URL are compared; further duplicates are not looked at.
				if (type == ComponentType.SERVER) {
					JSONObject incomingComponent = importedComps.get(0).toJSON();
					JSONObject compareComponent = currentComps.get(0).toJSON();
					JSONObject validatedComponent = getValidatedComponent(compareComponent, incomingComponent, type,
							userSpecifiedBackupRestoreMode);
					if (validatedComponent != null) {
						validatedComponents.put(validatedComponent);
					}
				} else if (type == ComponentType.DATASTORE) {
					// Each imported data store is paired with the first current data store whose
					// store types contain all of its own. Current stores are not removed once
					// matched, so one current store may be paired with several imported ones.
					for (WebGISComponent importedComp : importedComps) {
						if ((importedComp == null) || !(importedComp instanceof DataStore)) {
							continue;
						}

						Set<?> importedStoreTypes = ((DataStore) importedComp).getStoreTypes();

						boolean found = false;
						for (WebGISComponent current : currentComps) {
							if ((current instanceof DataStore)) {
								DataStore store = (DataStore) current;
								Set<Object> target = new HashSet<Object>();
								target.addAll(importedStoreTypes);
								target.removeAll(store.getStoreTypes());
								if (target.size() == 0) {
									JSONObject compareComponent = current.toJSON();
									JSONObject validatedComponent = getValidatedComponent(compareComponent,
											importedComp.toJSON(), type, userSpecifiedBackupRestoreMode);
									found = true;
									if (validatedComponent != null) {
										validatedComponents.put(validatedComponent);
									}
									break;
								}
							}
						}
						// With no covering data store, the first current component with this URL
						// is used instead. The result is kept only when getValidatedComponent
						// returns non-null, and it may throw on a machine name or ancestor
						// mismatch.
						if (!found) {
							JSONObject compareComponent = currentComps.get(0).toJSON();
							JSONObject validatedComponent = getValidatedComponent(compareComponent,
									importedComp.toJSON(), type, userSpecifiedBackupRestoreMode);
							if (validatedComponent != null) {
								validatedComponents.put(validatedComponent);
							}
						}
					}
				}
			}
		}

		return validatedComponents;
	}

	/**
	 * Returns true only when every non-null incoming entry has a current entry whose name field
	 * equals its own ignoring case. Null incoming entries are skipped, and an empty incoming array
	 * gives true. At the first unmatched entry it prints and logs the name and returns false
	 * without checking the rest.
	 */
	private static boolean allIncomingMatched(JSONArray currentInfo, JSONArray incomingInfo)
			throws MalformedURLException {
		boolean result = true;
		for (int i = 0; i < incomingInfo.length(); i++) {
			JSONObject incoming_jobj = incomingInfo.optJSONObject(i);
			boolean matched = false;
			if (incoming_jobj != null) {
				String incomingServerName = incoming_jobj.optString(STRINGS[93]);
				for (int j = 0; j < currentInfo.length(); j++) {
					JSONObject cur_jobj = currentInfo.optJSONObject(j);
					if (cur_jobj != null && StringUtils.equalsIgnoreCase(incomingServerName,
							cur_jobj.optString(STRINGS[95]))) {
						matched = true;
						break;
					}
				}

				result = result && matched;

				if (!result) {
					System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[104], STRINGS[100],
							STRINGS[101]));
					LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[98], STRINGS[94], STRINGS[102]));
					if (!incomingServerName.isEmpty()) {
						System.out.println(incomingServerName);
						LOGGER.info(incomingServerName);
					}
					System.out.println();
					System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[103], STRINGS[96]));

					LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[97], incomingServerName,
							STRINGS[99]));
					System.out.println();
					return false;
				}
			}
		}

		return result;
	}

	/**
	 * An empty or unparseable URL throws WebGISException, and a disagreeing port throws
	 * MalformedURLException. When the scheme equals the first STRINGS entry tested, the port must
	 * be httpPort, 80 or absent; getPort returns -1 when no port is written. For the second entry
	 * it must be httpsPort, 443 or absent. A null port skips that scheme's check. With httpPort
	 * 7000, ":7000" and no port pass, while ":8080" is rejected.
	 */
	public static boolean validateURLPort(String url, Integer httpPort, Integer httpsPort, String hostName)
			throws Exception {

		if (StringUtils.isEmpty(url)) {
			throw new WebGISException(Messages.URL_EMPTY.getMessage(hostName));
		}

		URL u = parseUrl(url);
		if (u == null) {
			throw new WebGISException(Messages.INVALID_URL.getMessage(url));
		}

		if ((httpPort != null) && u.getProtocol().equalsIgnoreCase(STRINGS[91])) {
			// Comparing getPort with httpPort unboxes the Integer, which works because the null
			// test above has excluded a null value.
			if (!((u.getPort() == httpPort) || (u.getPort() == 80) || (u.getPort() == -1))) {
				throw new MalformedURLException(
						Messages.INVALID_URL_PORT.getMessage(u.getPort(), hostName + STRINGS[89] + url));
			}
		}

		if ((httpsPort != null) && u.getProtocol().equalsIgnoreCase(STRINGS[92])) {
			if (!((u.getPort() == httpsPort) || (u.getPort() == 443) || (u.getPort() == -1))) {
				throw new MalformedURLException(
						Messages.INVALID_URL_PORT.getMessage(u.getPort(), hostName + STRINGS[90] + url));
			}
		}

		return true;
	}

	/**
	 * An empty or null URL gives false without parsing. A non-empty URL that parseUrl rejects
	 * throws WebGISException. Otherwise the scheme is compared with a STRINGS entry ignoring case.
	 */
	public static boolean isHttps(String url) {
		if (!StringUtils.isEmpty(url)) {
			URL u = parseUrl(url);
			if (u == null) {
				throw new WebGISException(Messages.INVALID_URL.getMessage(url));
			}
			return u.getProtocol().equalsIgnoreCase(STRINGS[105]);
		}
		return false;
	}

	
	/**
	 * waitTime is compared with System.currentTimeMillis(), so it is an absolute deadline in epoch
	 * milliseconds, not a duration. Returns false when the admin URL does not answer in the first
	 * check. Throws when no non-empty token arrives by the deadline, and returns true once one
	 * does.
	 */
	public static boolean isComponentReachable(WebGISComponent component, long waitTime) throws Exception {
		Args.checkForNull(component);
		String token = null;

		try {
			String machineUrl = component.getAdminUrl();
			// The second argument is the current time plus five seconds, an absolute time in the
			// same form as waitTime.
			if (!HttpUtil.isURLAvailable(machineUrl, System.currentTimeMillis() + 5000L)) {
				LOGGER.error(Messages.NOT_RUN.getMessage(component.getProductName(), machineUrl));
				return false;
			}

			// generate token, retrying until it is available or the wait time has passed
			token = component.generateToken(machineUrl);
			// Each round sleeps five seconds before asking again, so the deadline can be overshot
			// by up to one sleep plus one token call. An interrupt skips that round's token
			// request, but the loop keeps checking the deadline and continues.
			while (StringUtils.isEmpty(token)) {
				long current = System.currentTimeMillis();
				if (current > waitTime) {
					LOGGER.error(Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
					throw new WebGISException(
							Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
				}
				try {
					Thread.sleep(5000L);
					// give it another try
					token = component.generateToken(machineUrl);
				} catch (InterruptedException e) {
					// keep waiting until the wait time has passed
				}
			}
		} catch (WebGISException we) {
			// WebGISException passes through unchanged so its message reaches the caller. Any
			// other exception is wrapped with its localized message, and the original is kept as
			// the cause.
			throw we;
		} catch (Exception e) {
			LOGGER.debug(e.getLocalizedMessage(), e);
			throw new WebGISException(e.getLocalizedMessage(), e);
		}

		return true;
	}

	/**
	 * Returns null for empty or null input. A non-empty string that java.net.URL cannot parse
	 * throws MalformedURLException. Otherwise the result is the host part, which is empty for URLs
	 * without an authority.
	 */
	public static String getHostName(String adminURL) throws MalformedURLException {
		String hostname = null; 
		if (!StringUtils.isEmpty(adminURL)) {
			URL adminURL_u = new URL(adminURL);
			if (adminURL_u != null) { 
				hostname = adminURL_u.getHost(); 
			}
		}
		return hostname; 
	}

	public static boolean isSameUrl(String url1, String url2) throws Exception {
		if ((StringUtil.isEmpty(url1)) || (StringUtil.isEmpty(url2)))
			return false;

		try {
			URI uri1 = new URI(url1);
			URI uri2 = new URI(url2);
			if ((uri1 == null) || (uri2 == null))
				return false;

			if (uri1.equals(uri2)) {
				return true;
			}
			if (uri1.getHost().equalsIgnoreCase(uri2.getHost())) {
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}
	
	/*
	 * Decrypt the passwords contained in the JSON string if they are encrypted.
	 */
    public static String decryptStorageJson(final String str)
    {
        // Returns the JSON text with the password value decrypted when the flag says it is
        // encrypted, and otherwise the input re-serialized. Decrypted text that parses as a JSON
        // object is stored as an object, and other text as a string; the flag is then set to
        // false. Every failure reaches the caller as WebGISException.
        JSONObject json = null;
        try
        {
            try
            {
                json = new JSONObject(str);
            }
            catch (final Exception e)
            {
                // A parse failure gets its own message. The outer catch rethrows WebGISException
                // unchanged, so this message is not replaced by the generic one.
                throw new WebGISException(STRINGS[7]);
            }

            boolean passEnc = false;

            if (json.has(STRINGS[13]))
                 passEnc = json.getBoolean(STRINGS[10]);

            // If passEnc is true and the password property is available in the
            // JSON, decrypt the password in the JSON string.
            if (passEnc && json.has(STRINGS[14]))
            {
                final String enc_pass = json.getString(STRINGS[9]);
                // A decryption failure from Cryptographer reaches the outer catch and is wrapped
                // with the generic message.
                final String decrypted_str = CRYPTOGRAPHER.decrypt(enc_pass);

                try
                {
                    // Try to put it as a JSON object
                    json.put(STRINGS[15], new JSONObject(decrypted_str));   
                }
                catch(final Exception e)
                {
                    // Put it as a String(May not be in JSON)
                    json.put(STRINGS[12], decrypted_str);
                }
                // With the flag cleared the value counts as plain text, so passing the result to
                // encryptStorageJson would encrypt it again.
                json.put(STRINGS[11], false);
            }
        }
        catch (final Exception e)
        {
            if (e instanceof WebGISException)
            {
                throw (WebGISException) e;
            }
            else
            {
                throw new WebGISException(STRINGS[8], e);
            }
        }
        // return the string with decrypted password so that we can
        // validate it
        return json.toString();
    }
    
    
    /*
     * Encrypt the passwords contained in the json string
     */
    public static String encryptStorageJson(final String str)
    {
        // When the flag is false or absent and the password key exists, the value is encrypted and
        // the flag set to true. Input with the flag already true comes back unchanged apart from
        // re-serialization. Any failure, including invalid JSON, becomes a WebGISException with
        // one message.
        JSONObject json = null;
        try
        {
            json = new JSONObject(str);
            boolean passEnc = false;

            if (json.has(STRINGS[2]))
                passEnc = json.getBoolean(STRINGS[3]);

            // If passEnc is false and the password property is available
            // in the JSON, encrypt the password in JSON
            if (!passEnc && json.has(STRINGS[5]))
            {
                // Using toString means a nested JSON object is encrypted as its JSON text;
                // decryptStorageJson tries to parse decrypted text back into an object.
                final String password = json.get(STRINGS[1]).toString();
                final String encPass = CRYPTOGRAPHER.encrypt(password);
                json.put(STRINGS[4], encPass);
                json.put(STRINGS[6], true);
            }
        }
        catch (final Exception e)
        {
            throw new WebGISException(STRINGS[0], e);
        }
        return json.toString();
    }

    /**
     * optString returns an empty string for a missing type, so the length test is what rejects it.
     * The type text goes through ProviderType.fromValue. For FileSystem one more property must
     * exist, because getString throws JSONException when it is missing. The same object is
     * returned without changes.
     */
    public static JSONObject validateStorageJson(JSONObject storageJSON) throws Exception {
        String strType = storageJSON.optString(STRINGS[56]);
	        if ((strType == null) || (strType.length() == 0)) {
        	throw new WebGISException(STRINGS[55]);
		}
		if ((strType == null) || (strType.length() == 0))
			throw new WebGISException(STRINGS[54]);
		
		ProviderType type = ProviderType.fromValue(strType);
		if (type == ProviderType.FileSystem) {
			// file system storage requires an additional property
			storageJSON.getString(STRINGS[53]);
		} else if (type == ProviderType.AmazonS3) {
			// nothing more to check
		} 
		return storageJSON;        
    }
    
    private static URL parseUrl(String url) {
    	URL u = null;
    	try {
    		u = new URL(url);
    	} catch (MalformedURLException e) {
    		LOGGER.debug(e.getLocalizedMessage());
    		return null;
    	}

    	// further check if it is a valid uri
    	try {
    		u.toURI();
    	} catch (URISyntaxException e) {
    		LOGGER.debug(e.getLocalizedMessage());
    		return null;
    	}

    	return u;
    }

	/**
	 * Maps each non-empty property value to its component; when two components share a value, the
	 * later one wins. Null entries and empty values are left out, and a null or empty array gives
	 * an empty map.
	 */
	private static Map<String, JSONObject> indexByProperty(JSONArray components, String propertyName) {
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		if (components == null || components.length() <= 0) {
			return result;
		}

		for (int i = 0; i < components.length(); i++) {
			JSONObject component = components.optJSONObject(i);
			if (component != null) {
				String propertyValue = component.optString(propertyName);
				if (!StringUtils.isEmpty(propertyValue)) {
					result.put(propertyValue, component);
				}
			}
		}

		return result;
	}

	/**
	 * Collects non-empty mapping URLs with their exact case, while componentsWithMappingUrl
	 * matches ignoring case. So "A" and "a" are two entries here, and in getValidatedComponents an
	 * imported "a" counts as missing when only "A" is deployed.
	 */
	private static Set<String> mappingUrls(Collection<WebGISComponent> components) {
		Set<String> mappingUrls = new HashSet<String>();
		if (components == null || components.size() <= 0) {
			return mappingUrls;
		}

		for (WebGISComponent component : components) {
			String mappingUrl = component.getMappingUrl();
			if (!StringUtils.isEmpty(mappingUrl)) {
				mappingUrls.add(mappingUrl);
			}
		}
		return mappingUrls;
	}

	/**
	 * Returns components whose mapping URL equals the given one ignoring case, in the collection's
	 * iteration order. A null or empty collection, or an empty URL, gives an empty list, never
	 * null.
	 */
	private static List<WebGISComponent> componentsWithMappingUrl(Collection<WebGISComponent> components,
			String mappingUrl) {
		List<WebGISComponent> result = new ArrayList<WebGISComponent>();
		if (components == null || components.size() <= 0) {
			return result;
		}

		if (StringUtils.isEmpty(mappingUrl)) {
			return result;
		}

		for (WebGISComponent component : components) {
			if (StringUtils.equalsIgnoreCase(component.getMappingUrl(), mappingUrl)) {
				result.add(component);
			}
		}

		return result;
	}

	/**
	 * Only reports and never throws a validation error itself. For each missing mapping URL it
	 * prints and logs details of every imported component with that URL. Servers get the trimmed
	 * URL and the admin URL, and data stores also get the data store array from their JSON.
	 * Components of other types produce no output.
	 */
	private static void validateMissingComponents(Set<String> mappingUrls, Collection<WebGISComponent> components)
			throws JSONException, Exception {
		if (mappingUrls == null || mappingUrls.size() <= 0) {
			return;
		}

		for (String mappingUrl : mappingUrls) {
			List<WebGISComponent> comps = componentsWithMappingUrl(components, mappingUrl);
			if (comps == null || comps.size() <= 0) {
				continue;
			}

			for (WebGISComponent comp : comps) {
				String machineURL = comp.getAdminUrl();
				if (comp instanceof Server) {
					System.out.println(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[88]));
					LOGGER.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[66]));
					System.out.println();
					if (!mappingUrl.isEmpty()) {
						// mappingUrl is reassigned to its trimmed form, so later components in the
						// same inner loop see the already trimmed value.
						mappingUrl = StringUtils.substringBefore(mappingUrl, STRINGS[83]);
						System.out.println(mappingUrl);
						LOGGER.info(mappingUrl);
						System.out.println();
					}
					if (!machineURL.isEmpty()) {
						System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[64], STRINGS[69],
								STRINGS[85]));
						LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[76], STRINGS[86], STRINGS[73]));
						System.out.println(machineURL);
						LOGGER.info(machineURL);
						System.out.println();
					}
				} else if (comp instanceof DataStore) {
					JSONObject compJSON = comp.toJSON();
					JSONArray dataStoreArr = compJSON.optJSONArray(STRINGS[81]);

					System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[68], STRINGS[63]));
					LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[79], STRINGS[75]));
					System.out.println();
					System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[57], STRINGS[74], STRINGS[62]));
					LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[70], STRINGS[80], STRINGS[78]));
					if (!mappingUrl.isEmpty()) {
						System.out.println(mappingUrl);
						LOGGER.info(mappingUrl);
					}
					System.out.println();
					if (!machineURL.isEmpty()) {
						System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[67], STRINGS[60],
								STRINGS[59]));
						LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[72], STRINGS[61], STRINGS[65]));
						if (!machineURL.isEmpty()) {
							System.out.println(machineURL);
							LOGGER.info(machineURL);
						}
						System.out.println();
					}

					System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[87], STRINGS[82], STRINGS[77]));
					LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[58], STRINGS[71], STRINGS[84]));
					if (dataStoreArr != null && dataStoreArr.length() > 0) {
						System.out.println(dataStoreArr.toString());
						LOGGER.info(dataStoreArr.toString());
					}
					System.out.println();

				}
			}
		}
	}

}
