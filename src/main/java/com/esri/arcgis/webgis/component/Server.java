package com.esri.arcgis.webgis.component;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.WebGISComponent;

import org.json.JSONObject;

/**
 * A server federated with the portal, or the root of a site without one.
 */
public class Server extends WebGISComponent {

	private Server(JSONObject properties) {
		super(ComponentType.SERVER, properties);
	}

	/**
	 * @param server the server's JSON
	 * @param portal the JSON of its portal; may be empty
	 * @return the server, or null for empty input
	 */
	public static Server fromJSONString(String server, String portal) {
		// The portal is the only parent. An empty portal JSON adds nothing, which is how a server
		// stands as root.
		JSONObject properties = readProperties(server, portal);
		return properties == null ? null : new Server(properties);
	}

	public static String getJSONName() {
		return ComponentType.SERVER.getJSONName();
	}
}
