/*
 * A Baidu map overlay item that also carries vehicle data: a type (TYPE_CAR or TYPE_SHARE), IMEI,
 * plate, sj_name, integer lat and lon, a state byte and a date. The fields are public and the
 * setters only assign them; lat and lon are stored apart from the constructor's GeoPoint.
 */
package com.eldafen.yicheng.maputils;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Date;

public class CustomItem extends OverlayItem {
	public static final int TYPE_CAR = 1;
	public static final int TYPE_SHARE = 2;
	
	public Date date;
	public int dataType;
	public String imei;
	public String plate;
	public String sj_name;
	public int lat;
	public int lon;
	public byte state;

	public CustomItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	
	public void setDate(Date _date){
		date = _date;
	}
	
	public void setType(int _type){
		dataType = _type;
	}
	
	public void setImei(String _imei){
		imei = _imei;
	}

	public void setPlate(String _plate){
		plate = _plate;
	}

	public void setSj_name(String _sjname){
		sj_name = _sjname;
	}
	
	public void setLat(int _lat){
		lat = _lat;
	}
	
	public void setLon(int _lon){
		lon = _lon;
	}
	
	public void setState(byte _state){
		state = _state;
	}
}
