package com.alritro.invitepartner.utils;

import java.util.Arrays;

import android.widget.SectionIndexer;

/**
 * Sections of consecutive rows: section i holds counts[i] rows, starting where section i - 1 ends.
 * For example counts {4, 3} put rows 0-3 in section 0 and rows 4-6 in section 1.
 */
public class MySectionIndexer implements SectionIndexer {
	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	public Object[] getSections() {
		return mSections;
	}

	/** The first row of the section, or -1 past the last section. */
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/** The section holding the row, or -1 outside the rows. */
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		int index = Arrays.binarySearch(mPositions, position);
		// Empty sections share their start with the next section; take the last of them.
		while (index >= 0 && index + 1 < mPositions.length && mPositions[index + 1] == position) {
			index++;
		}
		// A row inside a section gives -(insertion point) - 1; the section is the one before.
		return index >= 0 ? index : -index - 2;
	}
}
