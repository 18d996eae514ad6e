package com.esri.arcgis.webgis.component;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.WebGISComponent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A data store of a server. It shares the mapping URL of its server.
 */
public class DataStore extends WebGISComponent {

	private DataStore(JSONObject properties) {
		super(ComponentType.DATASTORE, properties);
	}

	/**
	 * @param dataStore the data store's JSON
	 * @param server the JSON of its server
	 * @param portal the JSON of the portal; may be empty
	 * @return the data store, or null for empty input
	 */
	public static DataStore fromJSONString(String dataStore, String server, String portal) {
		// The server comes before the portal so the server's values win. This matters most for the
		// mapping URL, which the data store shares with its server.
		JSONObject properties = readProperties(dataStore, server, portal);
		return properties == null ? null : new DataStore(properties);
	}

	public static String getJSONName() {
		return ComponentType.DATASTORE.getJSONName();
	}

	/**
	 * @return the types of data the store keeps
	 */
	public Set<String> getStoreTypes() {
		// It reads from a copy, so the returned set is independent of the component's properties.
		return fromJSONStoreTypes(toJSON().optJSONArray("storeTypes"));
	}

	/**
	 * @param storeTypes JSON array of store types; may be null
	 * @return the store types as a set
	 */
	public static Set<String> fromJSONStoreTypes(JSONArray storeTypes) {
		Set<String> result = new HashSet<String>();
		if (storeTypes != null) {
			for (int i = 0; i < storeTypes.length(); i++) {
				result.add(storeTypes.optString(i));
			}
		}
		return result;
	}
}
