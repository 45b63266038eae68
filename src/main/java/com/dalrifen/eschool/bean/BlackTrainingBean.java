/*
 * Holds an id and name pair as public fields.
 */
package com.dalrifen.eschool.bean;

/**
 * 名称：BlackTrainingBean
 */
public class BlackTrainingBean {
	public String id;
	public String name;
}
