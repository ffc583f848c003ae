// Stand-in for Getui push SDK internals (stored-files config, row 20 of the config store): the
// files the SDK keeps, by name.
package com.igexin.push.core.bean;

import java.util.HashMap;
import java.util.Map;

public class d {

	private final Map<String, e> files = new HashMap<String, e>();

	public Map<String, e> b() {
		return files;
	}
}
