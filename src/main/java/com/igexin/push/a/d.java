/*
 * Writes k.i to config id 16 through store.
 */
package com.igexin.push.a;

class d extends com.igexin.push.c.d{

	final a store;

	d(a store){
		super();
		this.store = store;
	}

	@Override
	public void a(){
		this.store.a(this.c, 16, String.valueOf(k.i));
	}
}
