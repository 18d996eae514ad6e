package com.esri.arcgis.webgis.storageservice;

/**
 * Kinds of storage a backup can be kept in.
 */
public enum ProviderType {
	FileSystem, AmazonS3;

	/**
	 * @param value name of the provider type, in any case
	 * @return the provider type, or null when none has that name
	 */
	public static ProviderType fromValue(String value) {
		for (ProviderType type : values()) {
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}
}
