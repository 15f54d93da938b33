package com.cyrotec.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SignupBean implements Serializable {
	/**
	 * Public fields with no accessors or checks, so any of them may be null. A Bitmap can't be
	 * serialized, so the avatar is not carried when the bean is.
	 */
	public transient Bitmap avatar;
	public String mobile;
	public String code;
	public String password;
	public String username;
}
