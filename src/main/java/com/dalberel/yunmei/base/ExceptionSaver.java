/*
 * Installs a process-wide handler for uncaught exceptions. It writes each stack trace to a
 * timestamped log file in a crash folder on external storage, then passes the exception on to the
 * handler that was installed before it. getInstance returns the one shared object, and nothing is
 * handled until init has been called; init does not use its context.
 */
package com.dalberel.yunmei.base;

import android.content.Context;

import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.SDCardUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常的处理：把异常写入存储卡上的日志文件，再交给原来的处理器
 */
public class ExceptionSaver implements Thread.UncaughtExceptionHandler {
	private static ExceptionSaver instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private ExceptionSaver() {
	}

	public static synchronized ExceptionSaver getInstance() {
		if(instance == null){
			instance = new ExceptionSaver();
		}
		return instance;
	}

	public void init(Context con) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this object as its own predecessor, and
		// delegation would call itself forever.
		if(current != this){
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A null dir means there is no usable storage; the file is skipped but the exception is
		// still passed on.
		String dir = SDCardUtils.getSaveForeverPath("yunmei" + File.separator + "crash");
		if(dir != null){
			PrintWriter pw = null;
			try {
				// The millisecond timestamp in the name gives each crash its own file.
				pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
				ex.printStackTrace(pw);
			} catch (IOException e) {
				Reporter.e("uncaughtException()", e);
			} finally {
				if(pw != null){
					pw.close();
				}
			}
		}
		// With no earlier handler, nothing further is done with the exception.
		if(defaultHandler != null){
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
