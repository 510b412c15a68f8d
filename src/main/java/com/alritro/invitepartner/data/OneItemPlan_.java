/*
 * Bare holder that pairs one uid with its avatar; it has no logic.
 */
package com.alritro.invitepartner.data;

public class OneItemPlan_ {
	
	public String uid;
	
	public String avatar;

}
