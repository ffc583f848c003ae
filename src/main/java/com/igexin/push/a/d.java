package com.igexin.push.a;

class d extends com.igexin.push.c.d{

	final a a_7;

	d(a store){
		super();
		this.a_7 = store;
	}

	@Override
	public void a(){
		a store = this.a_7;
		// Saves id 16 from k.i.
		store.a(this.c, 16, String.valueOf(k.i));
	}
}
