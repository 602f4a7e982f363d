package com.eldafen.yicheng.bean;

/**
 * The server's answer to the update check (errorCode 1: a newer version, 2: up to date).
 */
public class VersionBean {
	private String errorCode;
	private String downUrl;
	private String updateInstructions;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getUpdateInstructions() {
		return updateInstructions;
	}

	public void setUpdateInstructions(String updateInstructions) {
		this.updateInstructions = updateInstructions;
	}
}
