/*
 * Carries one request: its string parameters, file uploads, target URL, text flags and request
 * mode, plus its outcome as raw text, parsed JSON and an int status. The status set with setStatus
 * selects which of the seven CommunicateBackListener methods enshrine calls, after any progress
 * dialog is closed. The string setters turn text settings into booleans and a way type, each with
 * its own default for null.
 */
package com.lanritor.android.application.support.model;

import android.app.Dialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定义通信的实体，包含通信的参数，文件，服务器地址，
 * 本地缓存文件的名字，以及通信结果的实体。
 *
 */
public class Communication{
	/**
	 * Values of wayType; 0 is also the int default, so an object whose setWayType is never called
	 * reads as HTTP_REQUEST.
	 */
	public static final int HTTP_REQUEST = 0;
	public static final int HTTPS_REQUEST = 1;
	/**
	 * 请求数据的模式
	 */
	public static final int MODEL_REQUEST = 0;
	/**
	 * 只是单纯的下载文件的模式
	 */
	public static final int MODEL_DOWNLOAD = 1;
	
	public static final int FIRST = 0;
	public static final int MORE = 1;
	/*发生超时失败*/
	public static final int TIME_OUT = 0;
	/*json解析异常*/
	public static final int JSON_ERROR = 1;
	/*数据异常*/
	public static final int ERROR = 2;
	/*IO异常*/
	public static final int IO_ERROR = 3;
	/*失败警告*/
	public static final int WARNING = 4;
	/*请求成功*/
	public static final int SUCCEED = 5;
	/**
	 * session丢失
	 */
	public static final int SESSION_LOST = 6;
	
	/**
	 * Optional dialog shown while the request runs; enshrine dismisses it if it is still showing.
	 */
	private Dialog pd;
	/**
	 * Not created by this class, so putValue and getValue need setParameters to have supplied a
	 * map first.
	 */
	private Map<String,String> parameters;
	private Map<String,File> files;
	private String what;
	private String url;
	private String modleName;
	private String interfaceName;
	private String archive;
	private boolean save;
	private boolean filter;
	private boolean holde;
	private String result;
	private JSONObject resultData;
	/**
	 * One of the status constants above; left unset it is 0, so enshrine would report TIME_OUT.
	 */
	private int status;
	private int wayType;
	private int modle;
	private int pagingType;
	private CommunicateBackListener cbl;
	
	
	public Dialog getPd() {
		return pd;
	}
	public void setPd(Dialog pd) {
		this.pd = pd;
	}
	public Map<String, String> getParameters() {
		return parameters;
	}
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
	public Map<String, File> getFiles() {
		return files;
	}
	public void setFiles(Map<String, File> files) {
		this.files = files;
	}
	public String getWhat() {
		return what;
	}
	public void setWhat(String what) {
		this.what = what;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getModleName() {
		return modleName;
	}
	public void setModleName(String modleName) {
		this.modleName = modleName;
	}
	public String getInterfaceName() {
		return interfaceName;
	}
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}
	public String getArchive() {
		return archive;
	}
	public void setArchive(String archive) {
		this.archive = archive;
	}
	public boolean isSave() {
		return save;
	}
	/**
	 * Boolean.valueOf is true only for "true" in any letter case, so "yes" gives false; null also
	 * gives false.
	 */
	public void setSave(String save) {
		this.save = save==null?false:Boolean.valueOf(save).booleanValue();
	}
	public boolean isFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter==null?false:Boolean.valueOf(filter).booleanValue();
	}

	public boolean isHolde() {
		return holde;
	}
	public void setHolde(String hold) {
		// Unlike save and filter, a null argument yields true here; any non-null text other than
		// "true" (any case) yields false.
		this.holde = hold==null?true:Boolean.valueOf(hold).booleanValue();
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public JSONObject getResultData() {
		return resultData;
	}
	public void setResultData(JSONObject resultData) {
		this.resultData = resultData;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * null or "http" selects HTTP_REQUEST and "https" selects HTTPS_REQUEST; any other text leaves
	 * wayType as it was, e.g. "HTTPS" keeps the previous value.
	 */
	public void setWayType(String way) {
		
		if(way == null){
			wayType = HTTP_REQUEST;
		}
		
		if("http".equals(way)){
			wayType = HTTP_REQUEST;
		}
		
		if("https".equals(way)){
			wayType = HTTPS_REQUEST;
		}
	}
	
	public int getWayType() {
		return wayType;
	}
	
	public int getModle() {
		return modle;
	}
	public void setModle(int modle) {
		this.modle = modle;
	}
	public int getPagingType() {
		return pagingType;
	}
	public void setPagingType(int pagingType) {
		this.pagingType = pagingType;
	}
	public CommunicateBackListener getCbl() {
		return cbl;
	}
	public void setCbl(CommunicateBackListener cbl) {
		this.cbl = cbl;
	}

	
	/**
	 * 加参数的方法
	 * @param key
	 * @param value
	 */
	public void putValue(String key,String value){
		// A null key is ignored, while a null value is stored.
		if(key!=null){
			parameters.put(key, value);
		}
	}
	/**
	 * 得到参数Map里面的key对应的值
	 * @param key
	 * @return
	 */
	public String getValue(String key){
		return key==null?null:parameters.get(key);
	}
	/**
	 * 加文件参数的方法
	 * @param key
	 * @param file
	 */
	public void putFile(String key,File file){
		if(key!=null){
			// The files map is created lazily on the first upload, unlike parameters.
			if(files==null){
				files = new HashMap<String , File>();
			}
			files.put(key, file);
		}
	}
	/**
	 * 按照key得到file参数
	 * @param key
	 * @return
	 */
	public File getFile(String key){
		// files stays null until putFile or setFiles runs, so one of them must come before this.
		return key==null?null:files.get(key);
	}
	/**
	 * 在通信信息至回调函数返回信息的方法
	 */
	public void enshrine(){
		// The dialog is closed before any callback, so listeners run with it already gone.
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
        
        // With no listener only the dialog is closed; a status outside 0 to 6 matches no case and
        // calls nothing.
        if(cbl!=null){
			switch(getStatus()){
			case TIME_OUT:
				cbl.timeOutEnshrine(this);
				break;
			case JSON_ERROR:
				cbl.JSONExceptionEnshrine(this);
				break;
			case ERROR:
				cbl.dataExceptionEnshrine(this);
				break;
			case IO_ERROR:
				cbl.linkFailureEnshrine(this);
				break;
			case WARNING:
				cbl.failureEnshrine(this);
				break;
			case SUCCEED:
				cbl.succeedEnshrine(this);
				break;
			case SESSION_LOST:
				cbl.sessionLostEnshrine(this);
				break;
			}
		}
	}
	@Override
	public String toString() {
		// The label differs from the class name, and pd and pagingType are not printed.
		return "CommunicateInfo [parameters=" + parameters + ", files=" + files
				+ ", what=" + what + ", url=" + url + ", modleName="
				+ modleName + ", interfaceName=" + interfaceName + ", archive="
				+ archive + ", save=" + save + ", filter=" + filter
				+ ", holde=" + holde + ", result=" + result + ", resultData="
				+ resultData + ", status=" + status + ", wayType=" + wayType
				+ ", modle=" + modle + ", cbl=" + cbl + "]";
	}
	
}
