/*
 * Shared factory whose get() builds a new AuthCookieManager on each call.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class SingletonProvider implements Factory {

	private final static SingletonProvider INSTANCE = new SingletonProvider();

	public static SingletonProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public Object get() {
		return new AuthCookieManager();
	}

}
