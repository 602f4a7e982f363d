/*
 * Holds one forum reply: the writer's id, nickname and avatar, the nickname of the one replied to,
 * the message and an update time, all as text.
 */
package com.eldafen.yicheng.bean;

/**
 * One reply of a forum post; pictures is the avatar URL.
 */
public class PostBarDetailBean {
	private String id;
	private String uid;
	/**
	 * receiverNickname is kept apart from nickname.
	 */
	private String receiverNickname;
	private String pictures;
	private String nickname;
	private String message;
	/**
	 * Text, so it must be parsed before comparing times.
	 */
	private String updatetime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getReceiverNickname() {
		return receiverNickname;
	}

	public void setReceiverNickname(String receiverNickname) {
		this.receiverNickname = receiverNickname;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
