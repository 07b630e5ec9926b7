package com.lanritor.android.application.support.model;

/**
 * 通信结果的监听器
 * 所有的东西都是7个通信结果，必须实现
 * 成功、超时；
 * json的解析异常；
 * sesson的丢失异常；
 * 普通的数据异常；
 * 网络IO访问的异常；
 * 不专门捕获的警告和错误。
 *
 */
public interface CommunicateBackListener {
	/**
	 * 成功的回调方法
	 * @param c
	 */
	public void succeedEnshrine(Communication c);

	/**
	 * 超时的通知方法
	 * @param c
	 */
	public void timeOutEnshrine(Communication c);

	/**
	 * json的解析异常
	 * @param communication
	 */
	public void JSONExceptionEnshrine(Communication communication);

	/**
	 * 如果session丢失
	 * @param communication
	 */
	public void sessionLostEnshrine(Communication communication);

	/**
	 * dataException
	 * @param communication
	 */
	public void dataExceptionEnshrine(Communication communication);

	/**
	 * link failure
	 * @param communication
	 */
	public void linkFailureEnshrine(Communication communication);

	/**
	 * 不专门捕获的警告和错误的回调
	 * @param communication
	 */
	public void failureEnshrine(Communication communication);
}
