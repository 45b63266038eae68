/*
 * Holds only a course name, as a public field.
 */
package com.dalrifen.eschool.bean;

public class CourseDetailsBean {
	public String name;
}
