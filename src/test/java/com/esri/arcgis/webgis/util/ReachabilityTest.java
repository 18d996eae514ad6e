/*
 * Tests reachability checks against a local stub admin server. One URL answers on a free port, and
 * a second URL points at a port that is closed at once so that nothing listens there. It checks
 * plain pings, pings to the default port, and ValidationUtil.isComponentReachable with correct and
 * wrong credentials.
 */
package com.esri.arcgis.webgis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.component.Portal;
import com.esri.arcgis.webgis.stub.AdminServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReachabilityTest {

	private static AdminServer adminServer;
	private static String adminUrl;
	private static String closedUrl;

	@BeforeClass
	public static void startAdminServer() throws IOException {
		// Port 0 makes the system pick a free port. The stub accepts user admin with password
		// secret.
		adminServer = new AdminServer(0, "admin", "secret");
		adminUrl = "http://localhost:" + adminServer.getPort() + "/admin";
		// The socket is bound only to reserve a free port number and is closed right away, so
		// nothing listens at closedUrl.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedUrl = "http://localhost:" + socket.getLocalPort() + "/admin";
		}
	}

	@AfterClass
	public static void stopAdminServer() {
		adminServer.stop();
	}

	private static WebGISComponent portal(String url, String password) {
		return Portal.fromJSONString("{\"adminUrl\": \"" + url + "\", \"username\": \"admin\", \"password\": \"" + password + "\"}");
	}

	@Test
	public void reachabilityCheckPingsTargetUrl() throws Exception {
		assertTrue(new ReachabilityCheck(adminUrl).call());
		assertFalse(new ReachabilityCheck(closedUrl).call());
	}

	@Test
	public void reachabilityCheckPingsUrlWithoutPort() throws Exception {
		AdminServer onDefaultPort = null;
		try {
			onDefaultPort = new AdminServer(80, "admin", "secret");
		} catch (IOException e) {
			// Skips the test instead of failing it when port 80 cannot be bound.
			Assume.assumeNoException("port 80 is taken or not allowed", e);
		}
		try {
			// A URL with no port must reach the stub on port 80, the HTTP default.
			assertTrue(new ReachabilityCheck("http://localhost/admin").call());
		} finally {
			onDefaultPort.stop();
		}
	}

	@Test
	public void componentIsReachableWithToken() throws Exception {
		assertTrue(ValidationUtil.isComponentReachable(portal(adminUrl, "secret"), System.currentTimeMillis() + 10000L));
	}

	@Test
	public void componentIsNotReachableWhenNothingListens() throws Exception {
		// A deadline of now allows no retry, so a port with no listener gives false at once.
		assertFalse(ValidationUtil.isComponentReachable(portal(closedUrl, "secret"), System.currentTimeMillis()));
	}

	@Test
	public void wrongPasswordGivesTokenErrorAfterWaitTime() {
		// The stub answers, but with the wrong password no token comes back. The result is an
		// exception naming the component type, not false.
		WebGISException e = assertThrows(WebGISException.class,
				() -> ValidationUtil.isComponentReachable(portal(adminUrl, "wrong"), System.currentTimeMillis()));
		assertEquals(Messages.COMPONENT_TOKEN_EMPTY.getMessage(ComponentType.PORTAL.getName()), e.getMessage());
	}
}
