package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.models.group.MyGroupListModel;
import com.galvivan.models.group.interfaces.GroupListInterface;

public class AudioShareToGroupPresenter {
    private MyGroupListModel model;

    public AudioShareToGroupPresenter(Context context){
        super();
        model= new MyGroupListModel(context);
    }

    /**
     * The page size is fixed at 10 here, so callers choose only which page of groups to fetch.
     */
    public void getGroupList(long id, int page,  GroupListInterface groupListInterface) {
        int pageSize=10;
        model.getGroupList(id, page,pageSize, groupListInterface);
    }

}
