package com.esri.arcgis.webgis;

/**
 * What the user asked for: a backup (export) or a restore (import).
 */
public enum WebGISRequestType {
	/**
	 * EXPORT makes a backup and IMPORT restores from one.
	 */
	EXPORT, IMPORT
}
