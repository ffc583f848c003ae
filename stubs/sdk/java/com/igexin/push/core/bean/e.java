// Stand-in for Getui push SDK internals (stored file): one file the SDK keeps, by its path
// relative to g.ag.
package com.igexin.push.core.bean;

public class e {

	private final String path;

	public e(String path) {
		this.path = path;
	}

	public String c() {
		return path;
	}
}
