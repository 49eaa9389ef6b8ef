package com.galvivan.customview;

/**
 * <p>
 * Title:下拉/上拉判断接口
 * </p>
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉
	 * 
	 * @return true 可以下拉 else 不可以
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉
	 * 
	 * @return true 可以上拉 else 不可以
	 */
	boolean canPullUp();

}
