/*
 * save passes the group to GroupMemberModel.loadMembers; no callback or result reaches the caller.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.models.group.GroupMemberModel;

public class RecordSaver {
	private GroupMemberModel groupMemberModel;

	public RecordSaver(Context context) {
		groupMemberModel = new GroupMemberModel(context);
	}
	
	public void save(GroupInfo group){
		groupMemberModel.loadMembers(group);
	}
}
