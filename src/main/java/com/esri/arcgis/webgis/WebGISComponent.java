package com.esri.arcgis.webgis;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * A component of the site (portal, server or data store), holding its own JSON properties.
 */
public abstract class WebGISComponent {

	/**
	 * Only these keys are copied down from parents; every other property stays with the component
	 * that declares it.
	 */
	private static final String[] INHERITED_PROPERTIES = { "username", "password", "mappingUrl" };

	private final ComponentType componentType;
	private final JSONObject properties;

	protected WebGISComponent(ComponentType componentType, JSONObject properties) {
		this.componentType = componentType;
		this.properties = properties;
	}

	/**
	 * Reads the component's own properties, without the lists of its children. What they lack of the user name, the password and the mapping URL
	 * is taken from the parents, nearest first.
	 * @param componentJSON the component's JSON
	 * @param parentJSONs JSON of its parents, nearest first; each may be empty
	 * @return the properties, or null when <code>componentJSON</code> is empty
	 */
	protected static JSONObject readProperties(String componentJSON, String... parentJSONs) {
		if (StringUtils.isEmpty(componentJSON)) {
			return null;
		}
		JSONObject json = new JSONObject(componentJSON);
		// The child lists are removed, so a component's properties never hold its children. The
		// config keeps the hierarchy instead.
		for (ComponentType type : ComponentType.values()) {
			json.remove(type.getJSONName());
		}
		// Parents are given nearest first, and a key is copied only while it is still missing.
		// This makes the nearest parent win. For example, if a server has a mappingUrl and the
		// portal has another, the data store takes the server's.
		for (String parentJSON : parentJSONs) {
			if (!StringUtils.isEmpty(parentJSON)) {
				JSONObject parent = new JSONObject(parentJSON);
				for (String name : INHERITED_PROPERTIES) {
					if (!json.has(name) && parent.has(name)) {
						json.put(name, parent.get(name));
					}
				}
			}
		}
		return json;
	}

	public ComponentType getComponentType() {
		return componentType;
	}

	/**
	 * @return a copy of the component's properties
	 */
	public JSONObject toJSON() {
		// The copy goes through a string, so changing the returned object never changes the
		// component.
		return new JSONObject(properties.toString());
	}

	public String getAdminUrl() {
		return properties.optString("adminUrl");
	}

	public String getMappingUrl() {
		return properties.optString("mappingUrl");
	}

	public String getProductName() {
		return componentType.getName();
	}

	/**
	 * Asks the admin endpoint at <code>url</code> for a token with the component's user name and password.
	 * @param url admin URL of the component
	 * @return the token, or an empty string when the answer has none
	 * @throws IOException when the request fails
	 */
	public String generateToken(String url) throws IOException {
		// Both values are URL-encoded as UTF-8, so characters such as '&' or '=' in a password
		// cannot split the form. A missing username or password is sent as an empty value.
		String form = "username=" + URLEncoder.encode(properties.optString("username"), StandardCharsets.UTF_8) + "&password="
				+ URLEncoder.encode(properties.optString("password"), StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/generateToken").openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// HttpURLConnection throws an IOException here when the status is an error, so a
			// refused login can end up here rather than as an empty token.
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("token");
			}
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public String toString() {
		// Example and the print test rely on this "<readable name> <admin URL>" form.
		return getProductName() + " " + getAdminUrl();
	}
}
