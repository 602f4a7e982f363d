/*
 * Holds a user's profile as text fields next to the server's errorCode, plus the avatar's URL and
 * raw bytes. The bytes can be set but have no getter, so only portraiturl can be read back.
 */
package com.eldafen.yicheng.bean;

/**
 * The user's profile as the server returns it; portraiturl is the avatar URL.
 */
public class UserBean {
	/**
	 * The error code is text, so it is compared as a string, not a number.
	 */
	private String errorCode;
	private String name;
	private String leCode;
	/**
	 * Age is text and needs parsing before any arithmetic.
	 */
	private String age;
	private String sex;
	private String area;
	private String personalizedSignature;
	private String portraiturl;
	/**
	 * setPortrait stores the array it is given, not a copy, so later changes to that array show
	 * here.
	 */
	private byte[] portrait;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLeCode() {
		return leCode;
	}

	public void setLeCode(String leCode) {
		this.leCode = leCode;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPersonalizedSignature() {
		return personalizedSignature;
	}

	public void setPersonalizedSignature(String personalizedSignature) {
		this.personalizedSignature = personalizedSignature;
	}

	public String getPortraiturl() {
		return portraiturl;
	}

	public void setPortraiturl(String portraiturl) {
		this.portraiturl = portraiturl;
	}

	public void setPortrait(byte[] portrait) {
		this.portrait = portrait;
	}
}
