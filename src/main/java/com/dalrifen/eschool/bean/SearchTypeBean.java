/*
 * Holds a search type as a public id and name pair.
 */
package com.dalrifen.eschool.bean;

/**
 * 名称：SearchTypeBean
 * 描述：搜索类型
 */
public class SearchTypeBean {
	public String id;
	public String name;
}
