/*
 * Holds one reply's fields as text. id and lightenCount have setters but no getters, so only
 * nickname, content, portrait and time can be read back.
 */
package com.eldafen.yicheng.bean;

/**
 * One reply in a reply list; portrait is the avatar URL.
 */
public class EvaluateListBean {
	private String id;
	private String nickname;
	private String content;
	private String portrait;
	private String time;
	/**
	 * Stored as text and never read within the class.
	 */
	private String lightenCount;

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLightenCount(String lightenCount) {
		this.lightenCount = lightenCount;
	}
}
