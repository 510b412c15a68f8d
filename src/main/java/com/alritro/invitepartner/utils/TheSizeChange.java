/*
 * Callback contract that receives a single height value through changeValue.
 */
package com.alritro.invitepartner.utils;

public interface TheSizeChange {
	public void changeValue(int oldh);
}
