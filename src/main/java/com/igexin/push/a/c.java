/*
 * Writes k.h to config id 15 through store.
 */
package com.igexin.push.a;

class c extends com.igexin.push.c.d{

	final a store;

	c(a store){
		super();
		this.store = store;
	}

	@Override
	public void a(){
		this.store.a(this.c, 15, String.valueOf(k.h));
	}
}
