/*
 * Holds one review: avatar address, student name, stars and text.
 */
package com.dalrifen.eschool.bean;

/**
 * 名称：EvaluateBean
 * 描述：点评实体类
 */
public class EvaluateBean {
	public String parentHeadPicUrl;;
	public String studentName;
	public int starNum;
	public String content;
}
