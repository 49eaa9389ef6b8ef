/*
 * Adds a busy flag, set through setBusy, that subclasses can read.
 */
package com.galvivan.adapter;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {
	
	protected boolean isBusy=false;
	
	public void setBusy(boolean flag){
		this.isBusy=flag;
	}

}
