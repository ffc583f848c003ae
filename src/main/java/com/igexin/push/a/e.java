/*
 * Writes k.g to config id 3 through store.
 */
package com.igexin.push.a;

class e extends com.igexin.push.c.d{

	final a store;

	e(a store){
		super();
		this.store = store;
	}

	@Override
	public void a(){
		this.store.a(this.c, 3, String.valueOf(k.g));
	}
}
