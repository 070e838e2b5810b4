/*
 * Settable pair of group and child indexes for one row of an expandable list. Both start at 0,
 * which is also a valid first position.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: PositionEntry
 * @Description: 列表中的位置(父,子)
 */
public class PositionEntry {
	private int groupPosition;
	private int childPosition;

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}
}
