/*
 * Fixed lookup from message type codes "1" to "10" to their Chinese display labels, held in one
 * shared static map.
 */
package com.dalvatix.model.bean;

import java.util.HashMap;
import java.util.Map;

public class MapBean {
	public static Map<String,String> msgMap=new HashMap<String,String>(){
		{
			put("1","定位提醒");
			put("2","出发提醒");
			put("3","到达提醒");
			put("4","充电提醒");
			put("5","sos提醒");
			put("6","呼入提醒");
			put("7","呼出提醒");
			put("8","远程倾听提醒");
			put("9","续费提醒");
			put("10","通知");
		}
		
	};

}
