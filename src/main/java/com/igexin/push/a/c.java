package com.igexin.push.a;

class c extends com.igexin.push.c.d{

	final a a_7;

	c(a store){
		super();
		this.a_7 = store;
	}

	@Override
	public void a(){
		a store = this.a_7;
		// Saves id 15 from k.h.
		store.a(this.c, 15, String.valueOf(k.h));
	}
}
