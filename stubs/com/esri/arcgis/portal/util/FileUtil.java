/*
 * Stand-in for the outside library's FileUtil, which can't be had here.
 */
package com.esri.arcgis.portal.util;

import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	public static boolean canWrite(String path) {
		return Files.isWritable(Paths.get(path));
	}
}
