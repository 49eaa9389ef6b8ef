package com.melrorio.galvivan.models;

/**
 * One row of the trends circle list. type: 0 my circles title, 1 my circle, 2 end of my circles,
 * 3 recommended title, 4 recommended circle, 5 no circle joined yet.
 */
public class CircleListItem {

	public int type;
	private CircleInfo circleInfo;

	public CircleListItem(int type) {
		this.type = type;
	}

	public CircleListItem(int type, CircleInfo circleInfo) {
		this.type = type;
		this.circleInfo = circleInfo;
	}

	public CircleInfo getCircleInfo() {
		return circleInfo;
	}
}
