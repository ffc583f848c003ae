// Stand-in for Getui push SDK internals (config codec): turns the stored-files config into JSON
// {"name": "relative path", ...} and back.
package com.igexin.push.core.a;

import com.igexin.push.core.bean.d;
import com.igexin.push.core.bean.e;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class f {

	private static f instance;

	public static f a() {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	public d a(JSONObject json) throws JSONException {
		d config = new d();
		Iterator<String> names = json.keys();
		while (names.hasNext()) {
			String name = names.next();
			config.b().put(name, new e(json.getString(name)));
		}
		return config;
	}

	public String b(d config) {
		Map<String, String> paths = new HashMap<String, String>();
		for (Map.Entry<String, e> entry : config.b().entrySet()) {
			paths.put(entry.getKey(), entry.getValue().c());
		}
		return new JSONObject(paths).toString();
	}
}
