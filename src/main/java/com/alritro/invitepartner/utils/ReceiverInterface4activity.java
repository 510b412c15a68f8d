/*
 * Declares one callback method that receives an action string.
 */
package com.alritro.invitepartner.utils;

public interface ReceiverInterface4activity {
	
	public abstract void receiver4RefreshView(String action);
	
}
