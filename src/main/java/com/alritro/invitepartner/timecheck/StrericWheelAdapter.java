/*
 * Serves a fixed string array to the wheel by index.
 */
package com.alritro.invitepartner.timecheck;

/**
 * Wheel adapter over an array of labels.
 */
public class StrericWheelAdapter implements WheelAdapter {

	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	public int getItemsCount() {
		return strContents.length;
	}

	public String getItem(int index) {
		// An out-of-range index gives null, which WheelView's onDraw uses to leave rows beyond the
		// first and last item blank.
		return index >= 0 && index < strContents.length ? strContents[index] : null;
	}

	/**
	 * This is the longest label in characters; WheelView multiplies it by the width of "0" to size
	 * itself.
	 */
	public int getMaximumLength() {
		int max = 0;
		for (String s : strContents) {
			max = Math.max(max, s.length());
		}
		return max;
	}
}
