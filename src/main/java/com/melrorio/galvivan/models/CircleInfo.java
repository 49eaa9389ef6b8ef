/*
 * Holds one circle's fields, filled through setters or from one JSON object of a server list.
 * Several accessor pairs read and write the same field under different names, so a value set
 * through setUserNum is what getMemberCount, getUserCount and getUserNum all return.
 */
package com.melrorio.galvivan.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A circle (group) of the older screens. role: -1 not a member, 0 member, 1 founder; type: 0
 * public, 1 half public (join on request), 2 private; status 0 means dismissed.
 */
public class CircleInfo implements Serializable {

	private int id;
	private String name;
	private String headUrl;
	private String sign;
	private int type;
	/**
	 * Starts at -1, so a circle built with the empty constructor counts as not joined until a role
	 * is set.
	 */
	private int role = -1;
	/**
	 * Starts at 1, so a circle is not dismissed unless a status is set; the JSON constructor never
	 * reads one.
	 */
	private int status = 1;
	private int memberCount;
	private int audioCount;
	private String founderName;
	private String founderHead;
	private int founderVerified;

	public CircleInfo() {
	}

	/**
	 * A circle of a server list; recommended circles are not joined unless the answer says so.
	 */
	public CircleInfo(JSONObject json, boolean recommended) throws DataException {
		// Checked with has, because optInt would give 0 for a missing id and the circle would pass
		// as one with id 0.
		if (!json.has("group_id")) {
			throw new DataException("group_id missing");
		}
		id = json.optInt("group_id");
		name = json.optString("group_name");
		headUrl = json.optString("group_logo");
		sign = json.optString("group_desc");
		type = json.optInt("group_type");
		// A role in the answer wins. Without one, a recommended circle gets -1 and any other gets
		// 0, so a joined-list circle with no role field becomes a member.
		role = json.optInt("role", recommended ? -1 : 0);
		memberCount = json.optInt("member_count");
		audioCount = json.optInt("voice_count");
		founderName = json.optString("master_name");
		founderHead = json.optString("master_avatar");
		founderVerified = json.optInt("master_verified");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupId() {
		return id;
	}

	public void setGroupId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return name;
	}

	public void setGroupName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getIconUrl() {
		return headUrl;
	}

	public void setIconUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getIntro() {
		return sign;
	}

	public void setIntro(String sign) {
		this.sign = sign;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrivacy() {
		return type;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getMemberType() {
		return role;
	}

	public void setMemberType(int role) {
		this.role = role;
	}

	/**
	 * Returns the role as well, so it gives -1, 0 or 1.
	 */
	public int getMemberState() {
		return role;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getUserCount() {
		return memberCount;
	}

	public int getUserNum() {
		return memberCount;
	}

	public void setUserNum(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getAudioCount() {
		return audioCount;
	}

	public int getAudioNum() {
		return audioCount;
	}

	/**
	 * Returns the voice count read from voice_count.
	 */
	public int getTopicCount() {
		return audioCount;
	}

	public String getFounderName() {
		return founderName;
	}

	public String getFounderHead() {
		return founderHead;
	}

	public String getFounderHeadUrl() {
		return founderHead;
	}

	public int getFounderVerified() {
		return founderVerified;
	}
}
