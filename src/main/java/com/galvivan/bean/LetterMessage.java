/*
 * Carries one chat message, which its field notes describe as either text or a voice file
 * reference. With it come the sender's nickname, avatar and level, the receiver, delivery
 * timestamps and a status. Some fields only serve the client display: isPlaying, uploading and
 * isShowTimeTag mark playback, upload progress and whether a time label is drawn. Each method
 * reads or writes a single field, and nothing checks that type, message_length and message agree.
 */
package com.galvivan.bean;

import java.io.Serializable;

/**
 * 单个私信对象实体类
 */
public class LetterMessage implements Serializable {
	/**
	 * 聊天私信实体类对象
	 */
	private String nickname;
	   private String  avatar;
	   private long level;//4.用户等级,
	   private long index_id;//5.用户序列id号,长度8.若为个人私信该字段值等于对方用户注册号
	   private long user_id;//6.发送者id号.用户注册号,
	   private long type;//7.该条私信类别
	   private long message_length;//8.该条语音长度(若为文字信息,该字段值为0)
	   private String message;//9.该条语音文件编号(若为文字信息该字段为该信息本身)
	   private long create_time;//10.该条信息发送时间
	   /**
	    * The playback and upload flags are plain booleans with no link to status. Nothing here
	    * changes status when uploading or isPlaying changes.
	    */
	   private boolean isPlaying;
	   private boolean uploading;
	   /**
	    * groupId defaults to zero, so a message whose groupId was never set carries 0 here.
	    */
	   private long groupId;
	   /**
	    * voicePath is separate from message, which its note says already holds the voice file
	    * number. The two are set independently.
	    */
	   private String voicePath;
	   private String serialNum;

	   private long readState;//已读未读状态：0是未读，1已读
	   private long readTime;//已读时间
	private long voiceId;//语音id
	private String voiceName;//语音标题
	private String voicePic;//语音图片
	private long toUserId;//接收方id
	private long ownerId;//发送方用户id
	private long sendTime;//发送时间
	private long receiveTime;//接收时间
	private long updateTime;//更新时间
	private long status;//状态(0:初始,1:已发送,2:对方已收)
	private boolean isShowTimeTag;//是否显示时间标签
	   
	   
	public long getLevel() {
		return level;
	}
	public void setLevel(long level) {
		this.level = level;
	}
	public long getIndex_id() {
		return index_id;
	}
	public void setIndex_id(long index_id) {
		this.index_id = index_id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public long getType() {
		return type;
	}
	public void setType(long type) {
		this.type = type;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public long getMessage_length() {
		return message_length;
	}
	public void setMessage_length(long message_length) {
		this.message_length = message_length;
	}
	  
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	/**
	 * The accessor names drop the underscore, so bean-style tools see a property userId while the
	 * field is user_id.
	 */
	public long getUserId() {
		return user_id;
	}
	public void setUserId(long user_id) {
		this.user_id = user_id;
	}
	
	public boolean isUploading() {
		return uploading;
	}
	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}
	/**
	 * This getter puts a "get" prefix on a boolean, so JavaBean introspection reports a property
	 * named isPlaying. By contrast, isUploading and isShowTimeTag report uploading and
	 * showTimeTag.
	 */
	public boolean getIsPlaying() {
		return isPlaying;
	}
	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	/**
	 * readState and readTime are independent. Setting readState to 1 does not stamp readTime, so
	 * callers must set both.
	 */
	public long getReadState() {
		return readState;
	}
	public void setReadState(long readState) {
		this.readState = readState;
	}
	public long getReadTime() {
		return readTime;
	}
	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}
	public long getVoiceId() {
		return voiceId;
	}
	public void setVoiceId(long voiceId) {
		this.voiceId = voiceId;
	}
	public String getVoiceName() {
		return voiceName;
	}
	public void setVoiceName(String voicetName) {
		this.voiceName = voicetName;
	}
	public String getVoicePic() {
		return voicePic;
	}
	public void setVoicePic(String voicePic) {
		this.voicePic = voicePic;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public long getToUserId() {
		return toUserId;
	}
	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}
	public long getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	public long getReceiveTime() {
		return receiveTime;
	}
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * status is a plain long carrying the meanings listed on its field, and no check limits it to
	 * those values.
	 */
	public long getStatus() {
		return status;
	}
	public void setStatus(long status) {
		this.status = status;
	}
	public boolean isShowTimeTag() {
		return isShowTimeTag;
	}
	public void setShowTimeTag(boolean isShowTimeTag) {
		this.isShowTimeTag = isShowTimeTag;
	}
	   

}
