/*
 * Callback contract with one method asking the implementer to refresh its view.
 */
package com.alritro.invitepartner.utils;

public interface ToReFreshInterface {
	public void toRefreshView();
}
