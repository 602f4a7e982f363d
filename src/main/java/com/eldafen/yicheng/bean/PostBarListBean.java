/*
 * Serializable record of one forum post in a list: ids, title, body text, type, poster details,
 * counts, time and distance, all as strings, plus two string arrays of image URLs. Each field has
 * a getter and setter that pass the value through unchanged. The fixed serialVersionUID keeps
 * serialized copies readable while it stays the same; changing it makes older serialized data fail
 * to load.
 */
package com.eldafen.yicheng.bean;

import java.io.Serializable;

public class PostBarListBean implements Serializable{

	/**
	 * 贴吧列表javabean
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	
	/**
	 * All fields here, numbers such as age and the counts included, are strings, so readers must
	 * parse them and allow for null.
	 */
	private String id;
	private String title;
	private String imageNumber;// 图片数量标示
	/**
	 * The array is stored and returned by reference, not copied, so a caller that changes its
	 * elements changes this bean.
	 */
	private String[] imageList;// 上传的图片 url 地址
	/**
	 * Set separately from imageList; nothing here keeps the two arrays the same length or order.
	 */
	private String[] imageCompressList;// 上传的图片 url 压缩图地址
	private String typeName; // 类别
	private String tiebaMessage; // 发帖详情信息
	private String wid; // 酒吧id
	private String wineshopName; // 酒吧名称
	private String posterID; // 发帖人
	private String posterNickname;// 发帖人 昵称
	private String age; // 发帖人 年龄
	private String sex; // 发帖人 性别
	private String time; // 发帖 时间
	private String totalResponses; // 发帖 回复总数
	private String somePraiseNumber; // 某个评论 赞总数
	private String isNotSomePraise; // 用户是否给这条评论点赞
	/**
	 * Kept apart from imageNumber and from the lengths of the image arrays; nothing here ties
	 * these values together.
	 */
	private String postPictures; // 该帖子图片数量
	private String distance; // 帖子到附近酒吧的距离
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String[] getImageList() {
		return imageList;
	}
	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}
	public String[] getImageCompressList() {
		return imageCompressList;
	}
	public void setImageCompressList(String[] imageCompressList) {
		this.imageCompressList = imageCompressList;
	}
	public String getTiebaMessage() {
		return tiebaMessage;
	}
	public void setTiebaMessage(String tiebaMessage) {
		this.tiebaMessage = tiebaMessage;
	}
	public String getWid() {
		return wid;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
	public String getWineshopName() {
		return wineshopName;
	}
	public void setWineshopName(String wineshopName) {
		this.wineshopName = wineshopName;
	}
	public String getPosterID() {
		return posterID;
	}
	public void setPosterID(String posterID) {
		this.posterID = posterID;
	}
	public String getPosterNickname() {
		return posterNickname;
	}
	public void setPosterNickname(String posterNickname) {
		this.posterNickname = posterNickname;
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTotalResponses() {
		return totalResponses;
	}
	public void setTotalResponses(String totalResponses) {
		this.totalResponses = totalResponses;
	}
	public String getSomePraiseNumber() {
		return somePraiseNumber;
	}
	public void setSomePraiseNumber(String somePraiseNumber) {
		this.somePraiseNumber = somePraiseNumber;
	}
	public String getIsNotSomePraise() {
		return isNotSomePraise;
	}
	public void setIsNotSomePraise(String isNotSomePraise) {
		this.isNotSomePraise = isNotSomePraise;
	}
	public String getPostPictures() {
		return postPictures;
	}
	public void setPostPictures(String postPictures) {
		this.postPictures = postPictures;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getImageNumber() {
		return imageNumber;
	}
	public void setImageNumber(String imageNumber) {
		this.imageNumber = imageNumber;
	}
}
