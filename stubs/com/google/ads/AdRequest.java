/*
 * Stand-in for the ad network's client (ad services are not rebuilt here): an ad request with its
 * extras (colours) and keywords.
 */
package com.google.ads;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {
	public final Map<String, String> extras = new HashMap<String, String>();
	public final Set<String> keywords = new HashSet<String>();

	public void setExtras(Map<String, String> extras) {
		this.extras.putAll(extras);
	}

	public void setKeywords(Set<String> keywords) {
		this.keywords.addAll(keywords);
	}
}
