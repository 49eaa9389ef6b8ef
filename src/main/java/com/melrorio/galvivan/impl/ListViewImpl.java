package com.melrorio.galvivan.impl;

/**
 * 
 * （ListView控件的判断控制接口）<br/>
 * 
 */

public interface ListViewImpl {

	// 当网络异常的处理
	public void notNetWorkView();

	// 当列表信息为空时的处理
	public void setNoDataView();

	// 当数据获取时等待需要显示的查看
	public void startLoadingView();

}
