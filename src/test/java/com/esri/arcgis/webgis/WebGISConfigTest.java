/*
 * Tests how WebGISConfig builds a component hierarchy from code and from site JSON. It checks how
 * the tree is walked, that inherited properties reach the children, that the JSON round-trips,
 * that a second root is refused, and that print output includes each component.
 */
package com.esri.arcgis.webgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Portal;
import com.esri.arcgis.webgis.component.Server;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class WebGISConfigTest {

	/**
	 * Only the portal has credentials, and only the server has a mapping URL. The data store must
	 * get both from its ancestors.
	 */
	static final String SITE = "{\"portals\": [{\"adminUrl\": \"http://localhost:7443/admin\", \"username\": \"admin\", \"password\": \"secret\","
			+ " \"servers\": [{\"adminUrl\": \"http://localhost:6443/admin\", \"mappingUrl\": \"http://localhost:6443/server\","
			+ " \"datastores\": [{\"adminUrl\": \"http://localhost:2443/admin\", \"storeTypes\": [\"relational\"]}]}]}]}";

	@Test
	public void buildsAndWalksHierarchy() {
		Portal portal = Portal.fromJSONString("{\"adminUrl\": \"p\"}");
		// An empty parent JSON is skipped during inheritance, so these components keep only their
		// own adminUrl.
		Server server = Server.fromJSONString("{\"adminUrl\": \"s\"}", "");
		DataStore dataStore = DataStore.fromJSONString("{\"adminUrl\": \"d\"}", "", "");
		DataStore otherStore = DataStore.fromJSONString("{\"adminUrl\": \"o\"}", "", "");

		WebGISConfig serverConfig = new WebGISConfig(server);
		serverConfig.addChild(dataStore);
		// addParent returns the new root config. serverConfig then reports that root as its
		// parent.
		WebGISConfig root = serverConfig.addParent(portal);
		// The first argument is the parent. otherStore ends up under server, next to dataStore,
		// not directly under the portal.
		root.addChild(server, otherStore);

		assertSame(root, serverConfig.getParent());
		assertSame(portal, serverConfig.getParentComponent());
		assertSame(serverConfig, root.getWebGISConfig(server));
		assertEquals(Arrays.asList(server), new ArrayList<>(root.getChildrenComponents(portal)));
		// A full walk from the portal lists the server before its data stores, and the data stores
		// in the order they were added.
		assertEquals(Arrays.asList(server, dataStore, otherStore), new ArrayList<>(root.getAllChildrenComponents(portal)));
		assertEquals(Arrays.asList(dataStore, otherStore),
				new ArrayList<>(root.getAllChildrenComponentsByType(portal, ComponentType.DATASTORE)));
	}

	@Test
	public void readsAndWritesSiteJSON() throws Exception {
		WebGISConfig config = WebGISConfig.fromJSONString(SITE);
		WebGISComponent portal = config.getComponent();
		WebGISComponent server = config.getChildrenComponents(portal).iterator().next();
		DataStore dataStore = (DataStore) config.getChildrenComponents(server).iterator().next();

		assertEquals(ComponentType.PORTAL, portal.getComponentType());
		// Own properties leave out the lists of children.
		assertFalse(portal.toJSON().has("servers"));
		assertEquals("http://localhost:6443/admin", server.getAdminUrl());
		// The password comes from the portal, through the server, down to the data store.
		assertEquals("secret", dataStore.toJSON().getString("password"));
		assertEquals("http://localhost:6443/server", dataStore.getMappingUrl());
		assertEquals(Collections.singleton("relational"), dataStore.getStoreTypes());

		JSONObject json = config.toJSON();
		assertEquals("http://localhost:2443/admin", json.getJSONArray("portals").getJSONObject(0).getJSONArray("servers").getJSONObject(0)
				.getJSONArray("datastores").getJSONObject(0).getString("adminUrl"));
		// Writing the config to JSON and parsing it back must give an equal JSON tree.
		assertTrue(json.similar(WebGISConfig.fromJSONString(json.toString()).toJSON()));
	}

	@Test
	public void serverIsRootWithoutPortal() throws Exception {
		WebGISConfig config = WebGISConfig.fromJSONString("{\"servers\": [{\"adminUrl\": \"s\", \"datastores\": [{\"adminUrl\": \"d\"}]}]}");
		assertEquals(ComponentType.SERVER, config.getComponent().getComponentType());
		assertEquals("d", config.getChildrenComponents(config.getComponent()).iterator().next().getAdminUrl());
		// Empty input gives no config rather than an exception.
		assertNull(WebGISConfig.fromJSONString(""));
	}

	@Test
	public void refusesSecondRoot() {
		// The message names the component type by its readable name, here "Portal", not by its
		// JSON key.
		assertEquals(Messages.CONFIG_MORE_THAN_ONE_ROOT.getMessage("Portal"), assertThrows(WebGISException.class,
				() -> WebGISConfig.fromJSONString("{\"portals\": [{\"adminUrl\": \"p\"}, {\"adminUrl\": \"q\"}]}")).getMessage());
		assertEquals(Messages.CONFIG_MORE_THAN_ONE_ROOT.getMessage("Server"), assertThrows(WebGISException.class,
				() -> WebGISConfig.fromJSONString("{\"servers\": [{\"adminUrl\": \"s\"}, {\"adminUrl\": \"t\"}]}")).getMessage());
	}

	@Test
	public void printsEveryComponent() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Sends System.out to a buffer so the printed lines can be checked. The finally block puts
		// the old stream back even if print throws.
		System.setOut(new PrintStream(printed, true));
		try {
			WebGISConfig.fromJSONString(SITE).print("Site");
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("Portal http://localhost:7443/admin") && text.contains("Server http://localhost:6443/admin")
				&& text.contains("Data Store http://localhost:2443/admin"));
	}
}
