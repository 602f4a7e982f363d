/*
 * Groups a category's services, named by type and typeId, with a list of PersonalizedService
 * entries, and derives summaries from the entries whose isSelect() is true. Every derived method
 * walks data in list order, so data must be set before any of them is called, since a null list
 * throws NullPointerException. Serializing this object also serializes each entry in data.
 */
package com.eldafen.yicheng.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassificationService implements Serializable{

    private String type;
    private int typeId;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public int getTypeId() {
        return typeId;
    }
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    private ArrayList<PersonalizedService> data;

    public ArrayList<PersonalizedService> getData() {
        return data;
    }

    public void setData(ArrayList<PersonalizedService> data) {
        this.data = data;
    }

    /**
     * Joins the goods names of selected entries with commas, e.g. selected A and C out of A, B, C
     * give "A,C"; with none selected the result is "".
     */
    public String getPersonName(){
        String name = "";
        for(PersonalizedService bean:data){
            if(bean.isSelect()){
                if(TextUtils.isEmpty(name)){
                    name += bean.getGoodsName();
                }else{
                    name += ","+bean.getGoodsName();
                }

            }
        }
        return name;
    }

    /**
     * Counts selected entries whose price is null or empty; selected entries with a price are
     * summed by getAllPrice instead.
     */
    public int getCount(){
    	int count = 0;
    	for(PersonalizedService bean:data){
    		if(TextUtils.isEmpty(bean.getPrice())){
    			if(bean.isSelect()){
    				count++;
    			}
    		}
    	}
    	return count;
    }
    
    /**
     * Sums the prices of selected entries that have a non-empty price; a price that is not a
     * number makes parseDouble throw NumberFormatException.
     */
    public double getAllPrice(){
        double price = 0;
        for(PersonalizedService bean:data){
            if(!TextUtils.isEmpty(bean.getPrice())){
                if(bean.isSelect()){
                    price=price+Double.parseDouble(bean.getPrice());
                }
            }
        }
        return price;
    }
    
    /**
     * Joins goods ids of selected entries with underscores, e.g. ids 3 and 7 give "3_7"; with none
     * selected the result is "".
     */
    public String getSelectPersonId(){
    	String allId = "";
        for(PersonalizedService bean:data){
            if(bean.isSelect()){
            	if(TextUtils.isEmpty(allId)){
                    allId += bean.getGoodsId();
            	}else{
                    allId += "_"+bean.getGoodsId();
            	}
            }
        }
        return allId;
    }

}
