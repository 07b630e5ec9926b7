package com.lanritor.android.application.support.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 用来管理正在通信的线程的，可以在不需要使用或者程序毁灭的时候将所有
 * 正在执行通信的进程一次性中断，以再不需要回调的情况下不在消耗性能。
 *
 */
public class CommunicateThreadPool {
	/**
	 * Keyed by thread id. Entries stay until clearThreads drops those no longer running, so
	 * stopAll also reaches finished threads.
	 */
	private Map<Long,CommunicateThread> pool = new HashMap<Long,CommunicateThread>();
	/**
	 * The thread is registered before it starts, under the same lock as stopAll, so a stop request
	 * cannot miss a thread started here.
	 */
	public void execute(CommunicateThread ct){
		synchronized(this){
			clearThreads();
			pool.put(ct.getId(), ct);
			ct.start();
		}
	}
	private void clearThreads(){
		synchronized(this){
			Set<Long> threads = pool.keySet();
			Iterator<Long> it = threads.iterator();
			while(it.hasNext()){
				Long tid = it.next();
				if(!pool.get(tid).isRuning()){
					it.remove();
				}
			}
		}
	}
	public void stopAll(){
		synchronized(this){
			if(pool!=null){
				Set<Long> threads = pool.keySet();
				Iterator<Long> it = threads.iterator();
				while(it.hasNext()){
					pool.get(it.next()).stopRequest();
				}
			}
		}
	}
}
