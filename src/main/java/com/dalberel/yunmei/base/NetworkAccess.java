package com.dalberel.yunmei.base;

import com.lanritor.android.application.support.model.Communication;

/**
 * 用于activity调用网络请求 此类也规定了对外需要实现的方法
 */
public interface NetworkAccess
{
	/**
	 * 发起网络请求
	 * 
	 * @param ci 传输对象
	 */
	public void httpRequest(Communication ci);
	
	/**
	 * 配置传输对象
	 * 
	 * @param command 接口名称
	 * @return 传输对象
	 */
	public Communication getCommunication(String command);
}
