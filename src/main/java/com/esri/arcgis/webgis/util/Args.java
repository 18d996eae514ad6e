package com.esri.arcgis.webgis.util;

import org.apache.commons.lang.StringUtils;

public class Args {
	
	/**
	 * Tests if specified objects are <code>null</code> or empty strings. If one is found, {@link NullPointerException} is thrown.
	 * @param objects the objects to test
	 * @throws NullPointerException if any input objects are {@code null} or empty strings
	 */
	public static void checkForNull(Object ... objects) throws NullPointerException {
		for(Object o: objects){
			if(o==null)
				throw new NullPointerException(strings[0]);
			
			if(o instanceof String)
				if(StringUtils.isEmpty((String)o))
					throw new NullPointerException(strings[1]);
			
		}
	}

	private static final String[] strings;
	
	static {
		String[] encoded = { "", "" };
		char[] keys = { 0x15, 0x3, 0xF, 0x22, 0x2F };
		strings = new String[encoded.length];
		for (int j = 0; j < encoded.length; j++) {
			char[] arrayOfChar = encoded[j].toCharArray();
			int m = 0;
			while (m < arrayOfChar.length) {
				arrayOfChar[m] = (char) (arrayOfChar[m] ^ keys[m % 5]);
				m++;
			}
			strings[j] = new String(arrayOfChar).intern();
		}
	}

}
