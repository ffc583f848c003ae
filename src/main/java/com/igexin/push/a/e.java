package com.igexin.push.a;

class e extends com.igexin.push.c.d{

	final a a_7;

	e(a store){
		super();
		this.a_7 = store;
	}

	@Override
	public void a(){
		// Saves id 3 from k.g.
		this.a_7.a(this.c, 3, String.valueOf(k.g));
	}
}
