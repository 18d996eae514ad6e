package com.esri.arcgis.webgis.util;

import java.text.DateFormat;
import java.util.Date;

public class WebGISUtil {

	/**
	 * @param date the date to show
	 * @return date and time in the default locale
	 */
	public static String getlocalizedDate(Date date) {
		// The output depends on the default locale and time zone, so tests build the expected text
		// with this same method.
		return DateFormat.getDateTimeInstance().format(date);
	}
}
