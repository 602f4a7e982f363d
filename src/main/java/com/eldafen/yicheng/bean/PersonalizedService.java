/*
 * Holds one good's fields plus a select flag that CheckboxAdapter sets when its box is ticked. It
 * implements Serializable, so it can travel as an Intent or Bundle extra. bigPicUrl, introduce and
 * smallPicUrl have setters but no getters.
 */
package com.eldafen.yicheng.bean;

import java.io.Serializable;

/**
 * One good or service that can be added to a booking; an empty price means free.
 */
public class PersonalizedService implements Serializable {
	private String bigPicUrl;
	/**
	 * goodsId is the only numeric field.
	 */
	private int goodsId;
	private String goodsName;
	private String introduce;
	private String price;
	private String smallPicUrl;
	/**
	 * Starts false, so a new item is unticked until setSelect changes it.
	 */
	private boolean select;

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSmallPicUrl(String smallPicUrl) {
		this.smallPicUrl = smallPicUrl;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
