package com.igexin.push.a;

class b extends com.igexin.push.c.d{

	final a a_7;

	b(a store){
		super();
		this.a_7 = store;
	}

	@Override
	public void a(){
		// Saves ids 1 and 2 from k.e and k.f.
		a store = this.a_7;
		store.a(this.c, 1, String.valueOf(k.e));
		store = this.a_7;
		store.a(this.c, 2, String.valueOf(k.f));
	}
}
