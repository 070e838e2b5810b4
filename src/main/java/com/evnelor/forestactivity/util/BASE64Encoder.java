package com.evnelor.forestactivity.util;

/**
 * BASE64编码器(InfoNewActivity.savefile只创建它，不调用任何方法)
 */
public class BASE64Encoder {
}
