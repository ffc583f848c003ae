/*
 * Turns k.x into JSON and passes it through com.igexin.a.a.a.a.b. Stores the result as id 20, or
 * does nothing when k.x is null.
 */
package com.igexin.push.a;

class g extends com.igexin.push.c.d{

	final a store;

	g(a store){
		super();
		this.store = store;
	}

	@Override
	public void a(){
		byte[] encrypted;
		if(k.x != null){
			String json = com.igexin.push.core.a.f.a().b(k.x);
			encrypted = com.igexin.a.a.a.a.b(json.getBytes(), com.igexin.push.core.g.D);
			this.store.a(this.c, 20, encrypted);
		}
	}
}
