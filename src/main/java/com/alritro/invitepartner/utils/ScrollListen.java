/*
 * Base callback whose refresh hook does nothing unless a subclass overrides it.
 */
package com.alritro.invitepartner.utils;

public abstract class ScrollListen {
	
	/**
	 * 刷新回调, 默认为空实现
	 */
	public void refresh(){}
}
