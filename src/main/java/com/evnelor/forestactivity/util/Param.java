/*
 * Holds the map key text as a compile-time constant.
 */
package com.evnelor.forestactivity.util;

public class Param {

	/** 百度key **/ 
	public final static String BAIDUKEY="YOUR_BAIDU_KEY";
	
	
}
