/*
 * Writes k.e and k.f to config ids 1 and 2 through store.
 */
package com.igexin.push.a;

class b extends com.igexin.push.c.d{

	final a store;

	b(a store){
		super();
		this.store = store;
	}

	@Override
	public void a(){
		this.store.a(this.c, 1, String.valueOf(k.e));
		this.store.a(this.c, 2, String.valueOf(k.f));
	}
}
