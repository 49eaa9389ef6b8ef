/*
 * Pairs one GroupInfo with a list of GroupMember entries; the list has only a setter and groupInfo
 * only a getter.
 */
package com.galvivan.entity;

import com.galvivan.bean.GroupMember;

import java.util.List;

/**
 * A device's group with its members.
 */
public class HwGroup {

    private GroupInfo groupInfo;
    private List<GroupMember> memberList;

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setMemberList(List<GroupMember> memberList) {
        this.memberList = memberList;
    }
}
