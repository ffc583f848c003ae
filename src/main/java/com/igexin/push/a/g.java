package com.igexin.push.a;

class g extends com.igexin.push.c.d{

	final a a_7;

	g(a store){
		super();
		this.a_7 = store;
	}

	@Override
	public void a(){
		byte[] encrypted;
		// When k.x is null nothing is written, so the old row 20 stays in place.
		if(k.x != null){
			String json = com.igexin.push.core.a.f.a().b(k.x);
			// The JSON form of k.x is encrypted with g.D; the loader reverses this when it reads
			// id 20.
			byte[] data = json.getBytes();
			String key = com.igexin.push.core.g.D;
			encrypted = com.igexin.a.a.a.a.b(data, key);
			a store = this.a_7;
			store.a(this.c, 20, encrypted);
		}
	}
}
