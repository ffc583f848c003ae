package com.igexin.push.a;

class h extends com.igexin.push.c.d{

	final a a_7;

	h(a store){
		super();
		this.a_7 = store;
	}

	@Override
	public void a(){
		// Deletes id 20 once k.x has been cleared.
		this.a_7.a(this.c, 20);
	}
}
