/*
 * A serializable holder for a goods item's form values, all kept as strings, plus image paths and
 * a service flag. check validates them in order and shows a toast for the first failure, and
 * getFiles turns the stored paths into File objects for upload.
 */
package com.dalberel.yunmei.usercenter.shop.goods;

import android.content.Context;
import android.widget.Toast;

import com.dalberel.yunmei.base.Prophet;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Goods implements Serializable {
	private static final long serialVersionUID = 9096993699828371216L;
	private String name;// 商品名称
	private String description;// 商品描述
	private String price;// 商品价格
	private String discoutPrice;// 商品折扣价
	private String num;// 商品数量
	private String times;// 商品服务次数
	private String unit;// 商品单位
	private String insuranceName;// 商品保险名
	private String insuranceIds;// 商品保险id
	private String typeName;// 商品类别名
	private String typeId;// 商品类型id
	/**
	 * Keys are image slot names. getFiles keeps each key as it maps paths to Files, and check
	 * requires a "file0" entry.
	 */
	private Map<String, String> imagePaths = new HashMap<String, String>();// 商品图片地址
	/**
	 * Defaults to true, so check demands service times unless setService(false) has been called.
	 */
	private boolean isService = true;// 是否是服务

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscoutPrice() {
		return discoutPrice;
	}

	public void setDiscoutPrice(String discoutPrice) {
		this.discoutPrice = discoutPrice;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getInsuranceName() {
		return insuranceName;
	}

	public void setInsuranceName(String insuranceName) {
		this.insuranceName = insuranceName;
	}

	public String getInsuranceIds() {
		return insuranceIds;
	}

	public void setInsuranceIds(String insuranceIds) {
		this.insuranceIds = insuranceIds;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * Returns the live map, so changes made through it change this object.
	 */
	public Map<String, String> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(Map<String, String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public boolean isService() {
		return isService;
	}

	public void setService(boolean isService) {
		this.isService = isService;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Builds a new map on each call. A null path value makes the File constructor throw a
	 * NullPointerException.
	 */
	public Map<String, File> getFiles() {
		Map<String, File> files = new HashMap<String, File>();
		for (String key : this.imagePaths.keySet()) {
			files.put(key, new File(this.imagePaths.get(key)));
		}
		return files;
	}

	/**
	 * Description only has to be non-empty (checkIsEmpty), while every other field must pass
	 * checkIsLegal. Service times count only when isService is true, and the "file0" image is
	 * checked last.
	 */
	public boolean check(Context con) {
		if (!Prophet.checkIsLegal(this.name)) {
			Toast.makeText(con, "商品名称输入不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.typeName)) {
			Toast.makeText(con, "未选择商品类别", Toast.LENGTH_SHORT).show();
			return false;
		} else if (Prophet.checkIsEmpty(this.description)) {
			Toast.makeText(con, "商品简介不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.price)) {
			Toast.makeText(con, "商品价格输入不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.discoutPrice)) {
			Toast.makeText(con, "商品折扣价输入不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.num)) {
			Toast.makeText(con, "商品数量输入不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if (this.isService && !Prophet.checkIsLegal(this.times)) {
			Toast.makeText(con, "服务次数输入不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.unit)) {
			Toast.makeText(con, "商品单位输入不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if (this.imagePaths.get("file0") == null) {
			Toast.makeText(con, "没有设置首推图", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
