package com.tortatix.push.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 代理类
 */

public class PushClientHandler implements InvocationHandler {

	private PushClient client = null;

	public PushClientHandler(PushClient client) {
		this.client = client;
	}

	/**
	 * Forwards every proxied call to the wrapped client; its exceptions reach the caller as thrown.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		try {
			return method.invoke(this.client, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
