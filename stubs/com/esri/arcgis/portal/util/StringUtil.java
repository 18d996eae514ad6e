/*
 * Stand-in for the outside library's StringUtil, which can't be had here.
 */
package com.esri.arcgis.portal.util;

public class StringUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
