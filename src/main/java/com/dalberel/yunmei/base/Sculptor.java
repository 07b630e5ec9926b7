/*
 * Reads the ApplicationConfigThink.xml asset once per process and answers two kinds of lookup
 * against its root element: plain item values by name, and interface definitions turned into
 * Communication request objects. getCommunication finds the interface element by scanning the
 * interfaces list the first time and from interfaceCache afterwards. It builds the URL from either
 * an explicit url attribute or a base address item plus the uri attribute, then copies the
 * remaining attributes and parameter children across. A new Communication is built on every call.
 */
package com.dalberel.yunmei.base;

import android.content.Context;
import android.view.View;

import com.lanritor.android.application.support.model.Communication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

//这个类用来读取程序配置文件中的配置项以及接口信息
//此类只加载一次
public class Sculptor {
	private static Sculptor instance;
	private SAXReader saxReader;
	private Document doc;
	private Element configration;
	private Map<String, Element> interfaceCache; // 将传入的接口名以及对应的元素保存起来，方便下次快速读取改接口而不用在进行循环
	private Sculptor(Context con){
		try {
			
			saxReader = new SAXReader();
			
			doc = saxReader.read(con.getAssets().open("ApplicationConfigThink.xml"));
			configration = doc.getRootElement();
			interfaceCache = new HashMap<String, Element>();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Double-checked locking: only the first caller's Context is used to load the asset, and later
	 * calls return that same instance whatever Context they pass.
	 */
	public static Sculptor summonSculptor(Context con){
		if(instance == null){
			synchronized (Sculptor.class) {
				if(instance == null){
					instance = new Sculptor(con);
				}
			}
		}
		return instance;
	}
	@Deprecated
	public View getView(String activityTitle){//未实现
		return null;
	}
	@Deprecated
	public View getView(View father, String itemName){//未实现
		return null;
	}
	public Communication getCommunication(String interfaceName){//根据接口配置生成Communication
		// Only successful lookups are cached; an unknown name returns null and is scanned for
		// again on the next call.
		Element interface_ = interfaceCache.get(interfaceName);
		if(interface_ == null){
			interface_ = getInterfaceByName(interfaceName);
			if(interface_ == null){
				return null;
			}else{
				interfaceCache.put(interfaceName, interface_);
			}
		}
		Communication requestInfo = new Communication(); 
		requestInfo.setInterfaceName(interfaceName);
		requestInfo.setWayType(interface_.attributeValue("way_type"));
		// An explicit url attribute wins; otherwise way type 0 prefixes the "ip" item and 1 the
		// "https_ip" item to uri, and any other value leaves setUrl uncalled.
		if(interface_.attributeValue("url") == null){
			switch(requestInfo.getWayType()){
				case 0://http
					requestInfo.setUrl(getItemValueByName("ip")+interface_.attributeValue("uri"));
					break;
				case 1://https
					requestInfo.setUrl(getItemValueByName("https_ip")+interface_.attributeValue("uri"));
					break;
			}
		}else{
			requestInfo.setUrl(interface_.attributeValue("url"));
		}
		
		requestInfo.setModle(0);
		requestInfo.setSave(interface_.attributeValue("save"));
		requestInfo.setFilter(interface_.attributeValue("filter"));
		requestInfo.setHolde(interface_.attributeValue("hold"));
		requestInfo.setArchive(interface_.attributeValue("archive"));
		// add promote parameter;
		List<Element> parameters = getParameters(interface_);
		if(parameters != null){
		Map<String, String> map = new HashMap<String, String>();
		for(Element parameter : parameters){
			// Parameters are keyed by name, so a repeated name keeps the last value: two parameter
			// elements named page with values 1 and 2 give page=2.
			map.put(parameter.attributeValue("name"), parameter.attributeValue("value"));
		}						
		requestInfo.setParameters(map);
		}
		
		return requestInfo;
	}
	public String getItemValueByName(String itemName){
		if(itemName != null){
			// Only item elements directly under the root are searched, in document order; the
			// first with a matching name wins, and a null or unknown name gives null.
			for(Element item : getItems()){
				if(itemName.equals(item.attributeValue("name"))){
					return item.attributeValue("value");
				}
			}
			
		}
		return null;
	}
	private Element getInterfaceByName(String interfaceName){
		if(interfaceName != null){
			for(Element interface_ : getInterfaces()){
				if(interfaceName.equals(interface_.attributeValue("name"))){
					return interface_;
				}
			}
		}
		return null;
	}
	private List<Element> getItems(){
		return configration.elements("item");
	}
	private List<Element> getInterfaces(){
		return configration.element("interfaces").elements("interface");
	}
	private List<Element> getParameters(Element interface_){//promote parameter;
		if(interface_ == null )
			return null;
		return interface_.elements("parameter");
	}
}
