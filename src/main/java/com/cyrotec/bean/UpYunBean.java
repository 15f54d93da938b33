/*
 * Carries one public path string with no accessors; it may be null.
 */
package com.cyrotec.bean;

public class UpYunBean {
	public String path;
}
