/*
 * Holds one homework subject: its id, name, icon and large image addresses, homework name and an
 * enable flag, along with the lists of classes and class names linked to it.
 */
package com.dalrifen.eschool.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：LessonBean
 * 描述：作业的科目
 */
public class LessonBean {

	private String id; // 科目ID
	private String lessonName; // 科目名称
	private String littleImageUrl;//图标图片地址
	private String bigImageUrl;//大图片地址
	private String lessonHomeworkName;//作业名
	private boolean enable;

	/**
	 * Both lists are made once and never replaced, and there are no setters, so callers add and
	 * remove entries through the same lists the getters return.
	 */
	private final List<ClassBean> classList=new ArrayList<>();

	//一个科目会对应多个班级
	private final List<String> classNameList=new ArrayList<>();

	public List<ClassBean> getClassList()
	{
		return classList;
	}

	public List<String> getClassNameList() {
		return classNameList;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public String getLittleImageUrl() {

		return littleImageUrl;
	}

	public void setLittleImageUrl(String littleImageUrl) {
		this.littleImageUrl = littleImageUrl;
	}

	public String getLessonHomeworkName() {
		return lessonHomeworkName;
	}

	public void setLessonHomeworkName(String lessonHomeworkName) {
		this.lessonHomeworkName = lessonHomeworkName;
	}

	public String getLessonName() {
		return lessonName;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
