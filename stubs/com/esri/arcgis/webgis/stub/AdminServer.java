/*
 * Stand-in for the admin endpoint of a site's components, which can't be had here. It listens on localhost, answers any GET with 200,
 * and answers a POST to a path ending in /generateToken with a new random token when the form's username and password are right,
 * with an error otherwise.
 * Start: java -cp target/classes:<dependencies> com.esri.arcgis.webgis.stub.AdminServer <port> <username> <password>
 */
package com.esri.arcgis.webgis.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AdminServer {

	private final HttpServer server;
	private final String username;
	private final String password;

	/**
	 * Starts the stand-in.
	 * @param port port to listen on; 0 for a free one
	 */
	public AdminServer(int port, String username, String password) throws IOException {
		this.username = username;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/generateToken")) {
			Map<String, String> form = new HashMap<String, String>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] pair = field.split("=", 2);
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
			if (username.equals(form.get("username")) && password.equals(form.get("password"))) {
				// Only a token is returned here; ArcGIS generateToken also returns an "expires"
				// time.
				answer.put("token", UUID.randomUUID().toString());
			} else {
				// The error here is a plain string; ArcGIS returns "error" as an object with a
				// code and a message.
				answer.put("error", "Invalid user name or password.");
			}
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		AdminServer server = new AdminServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Admin server stand-in listening on http://localhost:" + server.getPort());
	}
}
