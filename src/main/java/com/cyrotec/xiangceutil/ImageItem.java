/*
 * One picture in an album: its id, display name, file path and selection flag, with plain getters
 * and setters. It is Serializable so lists of items can travel between activities as Intent
 * extras.
 */
package com.cyrotec.xiangceutil;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String displayName;
	public String path;
	/**
	 * Every item starts unselected.
	 */
	public boolean selected = false;

	/**
	 * 获取id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置id
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 获取displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * 设置displayName
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * 获取path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * 设置path
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * 获取selected
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * 设置selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Exposes the serialization version constant.
	 */
	public static long getVersion() {
		return serialVersionUID;
	}
}
