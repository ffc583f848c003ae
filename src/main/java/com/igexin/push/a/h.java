package com.igexin.push.a;

class h extends com.igexin.push.c.d{

	final a store;

	/**
	 * store is fixed at construction; every a() goes to this same store.
	 */
	h(a store){
		super();
		this.store = store;
	}

	@Override
	public void a(){
		// Deletes id 20 once k.x has been cleared.
		this.store.a(this.c, 20);
	}
}
