/*
 * Plain record for one personal-list entry, filled by PersonalList along with its date-header flag
 * and split image fields.
 */
package com.alritro.invitepartner.data;

public class OnePersonal {
	public String create_time;
	public String sid;
	public String related;
	public String related_avatar;
	public String type;
	public String id;
	public boolean isHasTimeValue;
	public String content;
	public String content_img_small;
	public String content_img_big;

}
