/*
 * Checks that Args.checkForNull accepts non-null values and throws NullPointerException for null
 * or an empty string.
 */
package com.esri.arcgis.webgis.util;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ArgsTest {

	@Test
	public void refusesNullAndEmptyString() {
		Args.checkForNull("a", 1);
		assertThrows(NullPointerException.class, () -> Args.checkForNull("a", null));
		assertThrows(NullPointerException.class, () -> Args.checkForNull(""));
	}
}
