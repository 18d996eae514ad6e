package com.esri.arcgis.webgis;

/**
 * Types of the components of a site.
 */
public enum ComponentType {
	/**
	 * The readable name goes into messages and toString, for example "Data Store". The JSON name
	 * is the config key, for example "datastores".
	 */
	PORTAL("Portal", "portals"), SERVER("Server", "servers"), DATASTORE("Data Store", "datastores");

	private final String name;
	private final String jsonName;

	private ComponentType(String name, String jsonName) {
		this.name = name;
		this.jsonName = jsonName;
	}

	/**
	 * @return readable name of the type
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return key that lists the components of this type in a config JSON
	 */
	public String getJSONName() {
		return jsonName;
	}
}
