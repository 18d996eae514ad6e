package com.esri.arcgis.webgis.util;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Helper task for WebGIS site reachability check
 */
final class ReachabilityCheck implements Callable<Boolean> {
	
	final String targetUrl;
	
	ReachabilityCheck(String targetUrl){
		this.targetUrl = targetUrl;
	}
	
	@Override
	public Boolean call() throws Exception{		
		
		URL url = new URL(targetUrl);
		int port = url.getPort();
		String webHost = url.getHost();
		String protocol = url.getProtocol();
		
		Set<String> reachabilityCheckUrls = new HashSet<String>();
		
		// The target url is always checked; with an explicit port, a url built from its host and port is checked too
		reachabilityCheckUrls.add(targetUrl);
		if(port != -1){
			String hostPortUrl = protocol + strings[1] + webHost + "" + port + strings[0];
			reachabilityCheckUrls.add(hostPortUrl);
		}
		
		for(String url2ping : reachabilityCheckUrls){
			if(HttpUtil.ping(url2ping)){				
				return true;
			}
		}
		
		return false;
	}

	private static final String[] strings;
	
	static {
		String[] encoded = { "", "" };
		char[] keys = { 0xA, 0x27, 0x38, 0xC, 0x14 };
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
