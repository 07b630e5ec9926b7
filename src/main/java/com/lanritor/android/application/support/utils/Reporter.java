/*
 * Static logging front end with one pair of methods for each of the i, v, d, w and e levels. Each
 * level sends the message to logcat when log is true and appends it to a file when memory is true.
 * The forms without a tag use TAG. File writes go through two synchronized helpers that open,
 * append to and close the file on every call.
 */
package com.lanritor.android.application.support.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Reporter {
    private final static String TAG = "Reporter:";
    private static boolean log = true;// write to logcat
    private static boolean memory = false;// also append to the log file
    /**
     * Resolved once when the class loads. If the sampleuser directory does not exist, FileWriter
     * fails and the failure is silently dropped.
     */
    private static String logPatn = Environment.getExternalStorageDirectory()+File.separator+"sampleuser"+File.separator+"debug";
    public static void i(String content) {
        Reporter.i(TAG, content);
    }
    
    public static void i(String tag,String content) {
        if(log){
                Log.i(tag, content);
        }
        // Only the content reaches the file; the tag is not written.
        if(memory){
                writerFileAsLine(content);
        }
    }
    
    public static void v(String content) {
        Reporter.v(TAG, content);
    }
    
    public static void v(String tag,String content) {
        if(log){
                Log.v(tag, content);
        }
        if(memory){
        	writerFileAsLine(content);
        }
    }

    public static void d(String content) {
        Reporter.d(TAG, content);
    }
    
    public static void d(String tag,String content) {
        if(log){
                Log.d(tag, content);
        }
        if(memory){
        	writerFileAsLine(content);
        }
    }
    
    public static void w(String content) {
        Reporter.w(TAG, content);
    }
    
    public static void w(String tag,String content) {
        if(log){
                Log.w(tag, content);
        }
        if(memory){
        	writerFileAsLine(content);
        }
    }
    
    public static void e(String content) {
        Reporter.e(TAG, content);
    }
    
    public static void e(String tag,String content) {
        if(log){
                Log.e(tag, content);
        }
        if(memory){
        	writerFileAsLine(content);
        }
    }
    
    public static void e(String content,Throwable tr) {
        Reporter.e(TAG, content, tr);
    }
    
    /**
     * Logcat gets the full stack trace, but the file gets only the message.
     */
    public static void e(String tag,String content,Throwable tr) {
        if(log){
                Log.e(tag, content, tr);
        }
        if(memory){
        	writerFileAsLine(content, tr);
        }
    }
    
    /**
     * Appends a line to the log file.
     * @param content
     */
    private static synchronized void writerFileAsLine(String content){
		// Class-level synchronization keeps lines from concurrent callers whole. Append mode keeps
		// earlier lines, and a swallowed IOException means logging never throws.
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(logPatn, true));
			pw.println(content);
		} catch (IOException e) {
		}finally{
			if(pw!=null){
				pw.close();
			}
		}
    }
    
    private static synchronized void writerFileAsLine(String content,Throwable t){
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(logPatn, true));
			pw.println(content);
			// Writes the throwable's message only, with no stack trace; a null message is printed
			// as "null".
			pw.println(t.getMessage());
		} catch (IOException e) {
		}finally{
			if(pw!=null){
				pw.close();
			}
		}
    }

}
