package com.igexin.push.a;

class f extends com.igexin.push.c.d{

	final a a_7;

	f(a store){
		super();
		this.a_7 = store;
	}

	@Override
	public void a(){
		// Saves all text fields, then ids 21 and 22 as blobs encrypted with g.D.
		a store = this.a_7;
		store.a(this.c, 4, String.valueOf(k.j));
		store = this.a_7;
		store.a(this.c, 5, String.valueOf(k.k));
		store = this.a_7;
		store.a(this.c, 6, String.valueOf(k.l));
		store = this.a_7;
		store.a(this.c, 7, String.valueOf(k.m));
		store = this.a_7;
		store.a(this.c, 8, String.valueOf(k.n));
		store = this.a_7;
		store.a(this.c, 9, String.valueOf(k.o));
		store = this.a_7;
		store.a(this.c, 10, String.valueOf(k.r));
		store = this.a_7;
		store.a(this.c, 11, String.valueOf(k.s));
		store = this.a_7;
		store.a(this.c, 12, String.valueOf(k.t));
		store = this.a_7;
		store.a(this.c, 13, String.valueOf(k.p));
		store = this.a_7;
		store.a(this.c, 14, String.valueOf(k.q));
		store = this.a_7;
		store.a(this.c, 15, String.valueOf(k.h));
		store = this.a_7;
		store.a(this.c, 16, String.valueOf(k.i));
		store = this.a_7;
		store.a(this.c, 17, String.valueOf(k.u));
		store = this.a_7;
		store.a(this.c, 18, String.valueOf(k.v));
		store = this.a_7;
		store.a(this.c, 19, String.valueOf(k.w));
		store = this.a_7;
		// Calling getBytes on k.y and k.z throws if either is null, so both must be set before
		// this runs.
		store.a(this.c, 21, com.igexin.a.a.a.a.b(k.y.getBytes(), com.igexin.push.core.g.D));
		store = this.a_7;
		store.a(this.c, 22, com.igexin.a.a.a.a.b(k.z.getBytes(), com.igexin.push.core.g.D));
		store = this.a_7;
		store.a(this.c, 23, String.valueOf(k.A));
	}
}
