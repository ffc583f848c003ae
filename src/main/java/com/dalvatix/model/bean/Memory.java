/*
 * Reads memory figures in kilobytes: available memory from the ActivityManager and total memory
 * from the first line of /proc/meminfo. Both methods are static and keep no state.
 */
package com.dalvatix.model.bean;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Memory {

    /**
     * 获取当前可用内存，返回数据以KB为单位。
     * 
     * @param context
     *            可传入应用程序上下文。
     * @return 当前可用内存。
     */
    public static long getMemoryAvail(Context context){
    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	// availMem is in bytes; integer division by 1024 drops the remainder, e.g. 1536 bytes
    	// gives 1 KB.
    	return mi.availMem / 1024;
    }

    /**
     * 获取系统总内存,返回数据以KB为单位。
     * 
     * @return 系统总内存。
     */
    public static long getMemoryTotal() {
        String path = "/proc/meminfo";
        String content = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(path);
             // The reader buffers only 8 characters, and only one line is read.
             br = new BufferedReader(fr, 8);
           
            // 第一行形如 MemTotal: 3994016 kB
           String line=br.readLine();
            if (line!= null) {
                content = line;
            } 
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	if(br!=null){
        		try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }

        // Takes the text between the first ':' and the first 'k' and trims it, e.g. "MemTotal:
        // 3994016 kB" gives "3994016", which is then parsed as an int.
        int begin = content.indexOf(':');
        int end = content.indexOf('k');
        content = content.substring(begin + 1, end).trim();
        return Integer.parseInt(content);
    }
}
