package com.esri.arcgis.webgis;

/**
 * Thrown when a backup, restore or validation step of the site fails.
 */
public class WebGISException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WebGISException(String message) {
		super(message);
	}

	public WebGISException(String message, Throwable cause) {
		super(message, cause);
	}
}
