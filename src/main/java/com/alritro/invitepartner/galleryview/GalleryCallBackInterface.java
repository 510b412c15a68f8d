/*
 * Empty click, long-press and double-tap hooks, so subclasses override only the ones they need.
 */
package com.alritro.invitepartner.galleryview;

public abstract class GalleryCallBackInterface {

	public void onClcikListen() {
	}

	public void onLongClickListen(){
	}
	
	public void onDoubleClickListen(){
	}
}
