/*
 * Plain holder with no logic: four numbered slots, each with a uid, avatar, start time and end
 * time, plus month, year, tile index, item type and value, which callers set and read directly.
 */
package com.alritro.invitepartner.data;

public class OneItemPlan {

	//第一个头像uid，下面也行
	public String uid_1;
	
	public String avatar_1;
	//第一个激请开始时间，下面也行
	public String s_Time1;
	
	//第一个激请结束时间，下面也行
	public String e_Time1;
		
	public String uid_2;
		
	public String avatar_2;
	public String s_Time2;
	public String e_Time2;
		
	public String uid_3;
			
	public String avatar_3;
	public String s_Time3;
	public String e_Time3;
		
	public String uid_4;
				
	public String avatar_4;
	public String s_Time4;
	public String e_Time4;
	
	public boolean isNextY;
	
	public int currentTile;
	
	public int month;
	
	public int year;
	
	public String itemValue;
	
	public int itemtype;
}
