package com.esri.arcgis.webgis;

import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Portal;
import com.esri.arcgis.webgis.component.Server;
import com.esri.arcgis.webgis.util.Args;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a config which contains components related to each other in a hierarchical way. This class facilitates an easy way to
 * interact with this hierarchy of the components.
 */
public final class WebGISConfig {

	private WebGISComponent component;
	private ArrayList<WebGISConfig> children = new ArrayList<WebGISConfig>();
	private WebGISConfig parent = null;
	private HashMap<WebGISComponent, WebGISConfig> componentMap = new HashMap<WebGISComponent, WebGISConfig>();

	/**
	 * Constructs the WebGISConfig with the root component.
	 * @param component
	 *            Root component in the hierarchy
	 */
	public WebGISConfig(WebGISComponent component) {
		Args.checkForNull(component);
		this.component = component;
		this.componentMap.put(component, this);
	}
	
	/**
	 * Returns the parent component from the hierarchy.
	 * @return {@link WebGISComponent} as a parent component
	 */
	public WebGISComponent getParentComponent() {
		WebGISComponent parentComponent = null;
		if(parent != null) {
			parentComponent = parent.getComponent();
		}
		return parentComponent;
	}

	/**
	 * Returns the component which is the owner of this WebGISConfig - e.g. to which the component refers.
	 * @return Component which is the owner of this WebGISConfig
	 */
	public WebGISComponent getComponent() {
		return component;
	}
	
	/**
	 * Returns all direct children components of the passed in component.
	 * @param parentComponent Owner of the searched collection of components
	 * @return Collection of all direct children components of the passed in component
	 */
	public Collection<WebGISComponent> getChildrenComponents(WebGISComponent parentComponent){
		Collection<WebGISComponent> components = new ArrayList<>();
		WebGISConfig config = this.getWebGISConfig(parentComponent);
		if(config != null){
			for(WebGISConfig child : config.children){
				components.add(child.component);
			}
		}
		return components;
	}
	
	/**
	 * Returns all direct and indirect children components of the passed in component.
	 * @param component Owner of the searched collection of components
	 * @return Collection of all direct and indirect children components of the passed in component
	 */
	public Collection<WebGISComponent> getAllChildrenComponents(WebGISComponent component){
		Args.checkForNull(component);
		
		Collection<WebGISComponent> allChildrenComponents = new ArrayList<>();
		Collection<WebGISComponent> children = getChildrenComponents(component);
		if(children != null && children.size() > 0){
			for(WebGISComponent child : children){
				if(child != null){
					allChildrenComponents.add(child);
					for(WebGISComponent grandChild : getAllChildrenComponents(child)){
						allChildrenComponents.add(grandChild);
					}
				}
				else{
					return allChildrenComponents;
				}
			}
		}
		return allChildrenComponents;
	}

	/**
	 * Direct parent of the WebGISConfig of this component. Keep in mind the config is top-down - e.g. component
	 * refers to its config, but cannot access its parent components
	 * @return Returns Parent of this WebGISConfig
	 */
	public WebGISConfig getParent() {
		return parent;
	}

	/**
	 * Returns the corresponding WebGISConfig.
	 * @param component
	 *            Component for which the WebGISConfig will be passed.
	 * @return {@link WebGISConfig} object
	 */
	public WebGISConfig getWebGISConfig(WebGISComponent component) {
		return componentMap.get(component);
	}

	/**
	 * Direct children of the WebGISConfig of this component. Keep in mind the config is top-down - e.g. component refers to his config, but cannot
	 * access his children components
	 * @return Direct children of this WebGISConfig
	 */
	public Collection<WebGISConfig> getChildren() {
		return children;
	}

	/**
	 * Adds new parent in the hierarchy.
	 * @param parentComponent
	 *            New parent component to be added in the hierarchy
	 * @return {@link WebGISConfig} object
	 */
	public WebGISConfig addParent(WebGISComponent parentComponent) {
		WebGISConfig parent = new WebGISConfig(parentComponent);
		parent.children.add(this);
		this.parent = parent;
		parent.componentMap = this.componentMap; // Share the map
		parent.componentMap.put(component, this);
		parent.componentMap.put(parentComponent, parent);
		return parent;
	}

	/**
	 * Adds a new child to the given component by its configuration. It does not matter if the given component is in the hierarchy - if it is
	 * not one, it would be added then.
	 * @param component
	 *            Parent component
	 * @param child
	 *            Child to be added to the given parent component
	 */
	public void addChild(WebGISComponent component, WebGISComponent child) {
		if (componentMap.containsKey(component)) {
			componentMap.get(component).addChild(child);
		} else {
			addChild(component).addChild(child);
		}
	}

	/**
	 * Adds a new child to the component's config. The component itself is also added to the configuration as a child.
	 * @param childComponent
	 *            Child to be added
	 * @return {@link WebGISConfig} object
	 */
	public WebGISConfig addChild(WebGISComponent childComponent) {
		WebGISConfig child = new WebGISConfig(childComponent);
		children.add(child);
		child.parent = this;
		child.componentMap = this.componentMap; // Share the map
		child.componentMap.put(childComponent, child);
		return child;
	}

	/**
	 * Returns itself in JSON format.
	 * @return Component in JSON format.
	 * @throws Exception when JSON parsing fails
	 * @throws JSONException when when something goes wrong with JSON
	 */
	public JSONObject toJSON() throws JSONException, Exception {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(componentToJSON(component));
		jsonObject.put(component.getComponentType().getJSONName(), jsonArray);
		return jsonObject;
	}

	/**
	 * Builds a WebGISConfig object from JSON format
	 * @param wsConfigJSON
	 *            Defines the content of the WebGISConfig
	 * @return {@link WebGISConfig} object
	 * @throws Exception when JSON parsing fails or other problem occurs
	 */
	public static WebGISConfig fromJSONString(String wsConfigJSON) throws Exception {
		WebGISConfig wsConfig = null;

		if (wsConfigJSON == null || wsConfigJSON.isEmpty()) {
			return null;
		}

		JSONObject json = new JSONObject(wsConfigJSON);
		if (json != null && json.length() > 0) {
			JSONArray portalArray = json.optJSONArray(Portal.getJSONName());
			if (portalArray != null && portalArray.length() > 0) {
				for (int i = 0; i < portalArray.length(); i++) {
					JSONObject portalJSON = portalArray.optJSONObject(i);
					if (portalJSON != null && portalJSON.length() > 0) {
						Portal portal = Portal.fromJSONString(portalJSON.toString());
						if (portal != null) {
							if (wsConfig != null)
								throw new WebGISException(Messages.CONFIG_MORE_THAN_ONE_ROOT.getMessage(portal.getProductName()));
							wsConfig = new WebGISConfig(portal);
							JSONArray serversArray = portalJSON.optJSONArray(Server.getJSONName());
							if (serversArray != null && serversArray.length() > 0) {
								for (int j = 0; j < serversArray.length(); j++) {
									JSONObject serverJSON = serversArray.optJSONObject(j);
									wsConfig = parseServer(serverJSON, portalJSON.toString(), wsConfig);
								}
							}
						}
					}
				}
			} else {
				// No portal: the server is the root of the hierarchy
				JSONArray serversArray = json.optJSONArray(Server.getJSONName());
				if (serversArray != null && serversArray.length() > 0) {
					for (int j = 0; j < serversArray.length(); j++) {
						JSONObject serverJSON = serversArray.optJSONObject(j);
						Server server = Server.fromJSONString(serverJSON.toString(), "");
						if (server != null) {
							if (wsConfig != null)
								throw new WebGISException(Messages.CONFIG_MORE_THAN_ONE_ROOT.getMessage(server.getProductName()));
							wsConfig = new WebGISConfig(server);
							wsConfig = parseServer(serverJSON, "", wsConfig);
						}
					}
				}
			}
		}
		return wsConfig;
	}

	/***
	 * Parses the server JSON.
	 * @param serverJSON
	 *            JSON which contains the Server and its DataStores
	 * @param portalJSON
	 *            String
	 * @param wsConfig
	 *            WebGISConfig
	 * @return WebGISConfig
	 * @throws UnsupportedEncodingException
	 * @throws SecurityException
	 */
	private static WebGISConfig parseServer(JSONObject serverJSON, String portalJSON, WebGISConfig wsConfig) 
			throws SecurityException, UnsupportedEncodingException {
		// Populate the wsConfig with the found objects by parsing the JSON
		if (serverJSON != null && serverJSON.length() > 0) {
			Server server = Server.fromJSONString(serverJSON.toString(), portalJSON);
			if (server != null) {
				// Without a portal the server is already the root of wsConfig
				if (!StringUtils.isEmpty(portalJSON)) {
					wsConfig.addChild(server);
				}

				JSONArray dataStoresArray = serverJSON.optJSONArray(DataStore.getJSONName());
				if (dataStoresArray != null && dataStoresArray.length() > 0) {
					for (int k = 0; k < dataStoresArray.length(); k++) {
						JSONObject dataStoreJSON = dataStoresArray.optJSONObject(k);
						if (dataStoreJSON != null && dataStoreJSON.length() > 0) {
							DataStore dataStore = DataStore.fromJSONString(dataStoreJSON.toString(),
									serverJSON.toString(), portalJSON);
							if (dataStore != null) {
								if (StringUtils.isEmpty(portalJSON)) {
									wsConfig.addChild(dataStore);
								} else {
									wsConfig.addChild(server, dataStore);
								}
							}
						}
					}
				}
			}
		}
		return wsConfig;
	}

	/**
	 * Prints the hierarchy of the components in a convenient way for the current WebGISConfig.
	 * @param label
	 *            Label for the hierarchy
	 * @throws Exception when JSON parsing fails
	 */
	public void print(String label) throws Exception {
		System.out.println(label);
		String underline = "";
		for (int i = 0; i < label.length(); i++) {
			underline += "";
		}
		System.out.println(underline);
		System.out.println(labels[4] + component.toString());
		printChildren(0);
		System.out.println();
	}

	/**
	 * Will recursively print the children of the current node.
	 * @param depth
	 *            Depth of the current node in the hierarchy
	 * @throws Exception when JSON parsing fails
	 */
	private void printChildren(int depth) throws Exception {
		String prefix = labels[3];
		for (int i = 0; i < depth; i++) {
			prefix += labels[1];
		}

		for (WebGISConfig child : children) {
			StringBuilder builder = new StringBuilder();
			
			builder.append(labels[0]);
			builder.append(prefix);
			builder.append("\n");
			builder.append(prefix);
			builder.append(labels[2]);
			builder.append(child.component.toString());

			System.out.println(builder.toString());
			child.printChildren(depth + 1);
		}
	}
	
	/**
	 * Returns all direct and indirect children components filtered by type of the passed in component.
	 * @param parentComponent Owner of the searched collection of components
	 * @param childComponentType Type of the component to be searched
	 * @return Collection of all direct and indirect children components of the given type
	 */
	public Collection<WebGISComponent> getAllChildrenComponentsByType(WebGISComponent parentComponent, ComponentType childComponentType) {
		Args.checkForNull(parentComponent, childComponentType);
		
		Collection<WebGISComponent> childComponentsByType = new ArrayList<>();
		Collection<WebGISComponent> children = getAllChildrenComponents(parentComponent);
		
		if(children != null && children.size() > 0){
			for(WebGISComponent child : children){
				if(child != null && child.getComponentType() == childComponentType){
					childComponentsByType.add(child);
				}
			}
		}
		
		return childComponentsByType;
	}
	
	/**
	 * Returns all distinct children {@link ComponentType} which could be found inside the passed in component. E.g. if the component has children
	 * with the types <i>Portal</i>, <i>Server</i>, <i>ListValue</i> and again <i>Portal</i>, the result from calling the method would be just
	 * <i>Portal</i>, <i>Server</i> and <i>ListValue</i> - only one entry for <i>Portal</i> should be present in the result.
	 * @param component
	 *            Component which is sought for children
	 * @return distinct {@link ComponentType}-s of all children
	 */
	private Collection<ComponentType> getChildComponentTypes(WebGISComponent component) {
		Args.checkForNull(component);
		
		Collection<ComponentType> componentTypes = new HashSet<>();
		Collection<WebGISComponent> allChildrenComponents = getAllChildrenComponents(component);
		
		if(allChildrenComponents != null && allChildrenComponents.size() > 0){
			for(WebGISComponent childComponent : allChildrenComponents){
				componentTypes.add(childComponent.getComponentType());
			}
		}
		
		return componentTypes;
	}
	
	/**
	 * @param component
	 *            WebGISComponent
	 * @return JSONObject
	 * @throws Exception when JSON parsing fails otherwise
	 * @throws JSONException when something goes wrong with JSON
	 */
	private JSONObject componentToJSON(WebGISComponent component) throws JSONException, Exception {
		JSONObject json = component.toJSON();

		Collection<WebGISComponent> childrenComponents = getChildrenComponents(component);

		if (childrenComponents != null && childrenComponents.size() > 0) {
			for (WebGISComponent child : childrenComponents) {
				if (child != null) {
					json.append(child.getComponentType().getJSONName(), componentToJSON(child));
				}
			}
		}
		return json;
	}
	
	private static final String keyA = "";
	private static final String keyB = "";
	private static final String keyC = "";
	private static final String[] labels = new String[] { "", "", "", "", "" }; 
}
