/*
 * Wraps requests to the backend: each static method builds an empty parameter map, passes the
 * caller's url and application object to HttpHelper.sendMsgByJson, and reads named String entries
 * out of the returned map. Because params is always sent empty, any per-request data can only
 * reach the server through the url or through what HttpHelper adds itself. Most methods return
 * just the "errorCode" entry. getLogin returns errorCode and leCode as a pair, and
 * getPersonalSettings and getVersion copy several entries into a UserBean or VersionBean. The
 * methods share no state, and none of them reads HOST.
 */
package com.eldafen.yicheng.server;

import android.util.Log;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.bean.UserBean;
import com.eldafen.yicheng.bean.VersionBean;
import com.eldafen.yicheng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class Server {

	/** The backend's address; the system property yicheng.server points it elsewhere. */
	public static final String HOST = System.getProperty("yicheng.server", "http://203.0.113.7:8080");

	/**
	 * Returns the reply's "errorCode" entry. A missing key yields null, and an entry of a type
	 * other than String makes the cast throw ClassCastException.
	 */
	public static String getRegister(String url, BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		// Logs the same errorCode the method returns, so each call leaves one log line per reply.
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}
	
	
	/**
	 * Same exchange as getRegister: empty params, and only errorCode comes back.
	 */
	public static String getRoomReservation(String url, BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}
	
	
	/**
	 * Same exchange as getRegister; the caller interprets the returned errorCode.
	 */
	public static String getVerificationCode(String url, BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}
	
	
	/**
	 * Same exchange as getRegister; only errorCode is returned.
	 */
	public static String getVerificationCellPhone(String url, BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}
	
	
	/**
	 * Index 0 holds errorCode and index 1 holds leCode; either slot is null when the reply lacks
	 * that key.
	 */
	public static String[] getLogin(String url, BaseApplication baseApplication) {
		String[] logins = new String[2];
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		logins[0] = (String)serverRes.get("errorCode");
		logins[1] = (String)serverRes.get("leCode");
		return logins;
	}
	
	/**
	 * Same exchange as getRegister, returning only errorCode.
	 */
	public static String getSendTieba(String url, BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}
	
	/**
	 * Same exchange as getRegister, returning only errorCode.
	 */
	public static String getChangePassword(String url, BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}


	/**
	 * Copies errorCode plus seven profile entries into a fresh UserBean, casting every one to
	 * String.
	 */
	public static UserBean getPersonalSettings(String url,
			BaseApplication baseApplication) {
		UserBean userinfo = new UserBean();
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		userinfo.setErrorCode((String)serverRes.get("errorCode"));
		userinfo.setName((String)serverRes.get("name"));
		userinfo.setLeCode((String)serverRes.get("leCode"));
		userinfo.setAge((String)serverRes.get("age"));
		userinfo.setSex((String)serverRes.get("sex"));
		userinfo.setArea((String)serverRes.get("area"));
		userinfo.setPersonalizedSignature((String)serverRes.get("personalizedSignature"));
		// The reply key is "portrait" while the setter is setPortraiturl, so renaming either side
		// must keep this pairing.
		userinfo.setPortraiturl((String)serverRes.get("portrait"));
		
		return userinfo;
	}


	/**
	 * Same exchange as getRegister, returning only errorCode.
	 */
	public static String getPersonalSettingsConfirm(String url,
			BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}


	/**
	 * Same exchange as getRegister, returning only errorCode.
	 */
	public static String getIntoCircleRequest(String url,
			BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}
	
	
	
	public static String gettoCircleResponse(String url,
			BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}


	/**
	 * Same exchange as getRegister, returning only errorCode.
	 */
	public static String getFeedback(String url,
			BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}


	public static String getMembersChat(String url,
			BaseApplication baseApplication) {
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		Log.i("----------------------", "--------------(String)serverRes.get(errorCode)---------------" + (String)serverRes.get("errorCode"));
		return (String)serverRes.get("errorCode");
	}
	
	
	/**
	 * Unlike the other methods it writes no log line. It fills errorCode, downUrl and
	 * updateInstructions into a new VersionBean.
	 */
	public static VersionBean getVersion(String url,
			BaseApplication baseApplication) {
		VersionBean versionInfo = new VersionBean();
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> serverRes = null;
		serverRes = HttpHelper.sendMsgByJson(url,params,baseApplication);
		versionInfo.setErrorCode((String)serverRes.get("errorCode"));
		versionInfo.setDownUrl((String)serverRes.get("downUrl"));
		versionInfo.setUpdateInstructions((String)serverRes.get("updateInstructions"));
		return versionInfo;
	}
}
