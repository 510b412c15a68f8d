/*
 * Serializable holder for a selected value, its type, and its position among countPos items.
 */
package com.alritro.invitepartner.data;

import java.io.Serializable;

public class AllSelectedDB implements Serializable
{
	private static final long serialVersionUID = 1L;
	// 当前的selectedPos 和 个数
	public int currentPos;
	public int countPos;
	// 选中的值
	public String vlaue;
	// 类型
	public int type;
}
