package com.esri.arcgis.webgis.component;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.WebGISComponent;

import org.json.JSONObject;

/**
 * The portal of the site: the root of its hierarchy.
 */
public class Portal extends WebGISComponent {

	/**
	 * The portal has no parents, so it inherits nothing.
	 */
	private Portal(JSONObject properties) {
		super(ComponentType.PORTAL, properties);
	}

	/**
	 * @param portal the portal's JSON
	 * @return the portal, or null for empty input
	 */
	public static Portal fromJSONString(String portal) {
		// Only the portal's own JSON is read; empty input gives null.
		JSONObject properties = readProperties(portal);
		return properties == null ? null : new Portal(properties);
	}

	public static String getJSONName() {
		return ComponentType.PORTAL.getJSONName();
	}
}
