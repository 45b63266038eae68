/*
 * Holds one entry made of a time string and a status string.
 */
package com.dalrifen.eschool.bean;

/**
 * 名称：ExpressBean
 * 描述：快递信息实体
 */
public class ExpressBean {
	public String time;
	public String status;
}
