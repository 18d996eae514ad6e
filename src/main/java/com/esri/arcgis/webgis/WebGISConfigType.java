package com.esri.arcgis.webgis;

/**
 * Which site a config describes: the one that is deployed now, or the one read from a backup.
 */
public enum WebGISConfigType {
	/**
	 * The lowercase names, "current" and "incoming", are the readable form of each constant.
	 */
	CURRENT("current"), INCOMING("incoming");

	private final String name;

	private WebGISConfigType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
