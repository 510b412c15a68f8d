/*
 * One chat message; ChatRoomList never sets isMy, so it stays false.
 */
package com.alritro.invitepartner.data;

public class ChatItem {
	public String id;
	public String sent;	
	public String from;	
	public String message;
	public String avatar;
	
	public boolean isMy;
}
