/*
 * Gives each user-facing message as a MessageFormat pattern and fills it in on demand. getMessage
 * replaces {0}, {1} and so on by argument index, so a pattern may use its arguments in any order
 * or leave some out. INVALID_BACKUP_FILE, for example, uses {0}, then {2}, then {1}. A placeholder
 * with no matching argument stays in the text as written, for example "{1}". Because MessageFormat
 * treats a single quote as an escape character, any apostrophe added to a pattern must be doubled
 * ('') to appear in the output.
 */
package com.esri.arcgis.webgis;

import java.text.MessageFormat;

/**
 * Messages shown to the user, each a {@link MessageFormat} pattern.
 */
public enum Messages {
	BACKUP_DATASTORE_NO_ANCESTORS("The {0} data store {1} has no ancestors."),
	COMPONENT_TOKEN_EMPTY("Could not get a token from the {0}."),
	CONFIG_MORE_THAN_ONE_ROOT("The config holds more than one {0}; only one can be its root."),
	/**
	 * This pattern and a few others end in ": ". getMessage returns that colon and space as they
	 * are, so any detail text has to be added after the formatted result.
	 */
	CONFIG_UNABLE_TO_DECRYPT_PASSWD("Unable to decrypt the value of property {0} (encrypted as property {1} says): "),
	CONFIG_UNABLE_TO_ENCRYPT_PASSWD("Unable to encrypt the value of property {0} (property {1} keeps whether it is encrypted): "),
	DATASTORE_BACKUP_NOT_MATCH("The {0} does not match for a {1} backup: the incoming ancestor is {2}, the current one {3}."),
	EMPTY_PROPERTY_VALUE("The property {0} has no value."),
	FAIL_GET_COMPONENT_INFO("Failed to get the {0} information."),
	FAIL_GET_INFO("Failed to get the {0} information of the {1} site."),
	FILE_EMPTY("No file is given."),
	FILE_NOT_EXISTS("The file {0} does not exist."),
	FOLDER_EMPTY("No folder is given."),
	FOLDER_HAS_NO_WRITE_ACCESS("The folder {0} cannot be written to."),
	FOLDER_NOT_EXISTS("The folder {0} does not exist."),
	FULL_BACKUP_REQUIRED("{0} needs a full backup before an incremental one."),
	FULL_RESTORE_REQUIRED("{0} needs a full restore before an incremental one."),
	GET_PROPERTY_FAIL("Failed to read the property {0} from the file {1}: "),
	/**
	 * The arguments appear in the order 0, 2, 1. Formatting with ("INCREMENTAL", "FULL", "Site")
	 * gives "The backup was made in INCREMENTAL mode, but Site is in FULL mode."
	 */
	INVALID_BACKUP_FILE("The backup was made in {0} mode, but {2} is in {1} mode."),
	INVALID_BASE_TIMESTAMP("The base backup of {0} from {1} does not match the current base backup from {2}."),
	INVALID_URL("The URL {0} is not valid."),
	/**
	 * The #-pattern prints the port with no grouping separator, so 8443 appears as "8443". The
	 * default number style would give "8,443" in an English locale.
	 */
	INVALID_URL_PORT("The port {0,number,#} is not valid for {1}."),
	NOT_FILE("{0} is not a file."),
	NOT_FOLDER("{0} is not a folder."),
	NOT_RUN("{0} does not answer at {1}."),
	NO_BACKUP_RESTORE_MODE("{0} has no backup and restore mode."),
	PROPERTY_NOT_FOUND("The property {0} is not in the file {1}."),
	SERVER_VALIDATION_FAIL("Validation of the {0} failed."),
	URL_EMPTY("No URL is given for {0}."),
	VALIDATE_PARAM_FAIL("The {0} does not match the {1}."),
	WEBGIS_INFO_MESSAGE("{0} {1} of the {2} site:");

	private final String pattern;

	private Messages(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns the message with the given arguments filled in.
	 * @param args arguments of the message pattern
	 * @return the formatted message
	 */
	public String getMessage(Object... args) {
		// A new MessageFormat is built on every call, so no formatter instance is shared between
		// threads. Numbers are formatted for the default locale.
		return new MessageFormat(pattern).format(args);
	}
}
