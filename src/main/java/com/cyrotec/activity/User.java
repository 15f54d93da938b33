package com.cyrotec.activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户 (WebView version): the signed-in user of the old login flow, either read back from
 * the stored name/password/id or taken from a third-party platform.
 */
public class User {
	private String name;
	private String password;
	private String userid;
	private String icon;
	private String platformname;
	private String sex;
	private String unionid;
	private String city;
	private String province;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPlatformname() {
		return platformname;
	}

	public void setPlatformname(String platformname) {
		this.platformname = platformname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * Builds the user from the server's user JSON (id as "_id" or "id", "nickname", "icon",
	 * "sex_to_s", "city", "province") plus the platform it signed in with. Text that is not a
	 * JSON object (or null) gives a user holding only the platform name and union id.
	 */
	public static User decodeUser(String userJson, String platformName, String unionId) {
		User user = new User();
		user.platformname = platformName;
		user.unionid = unionId;
		if (userJson == null) {
			return user;
		}
		try {
			JSONObject jo = new JSONObject(userJson);
			user.userid = jo.has("_id") ? jo.optString("_id") : jo.optString("id");
			user.name = jo.optString("nickname");
			user.icon = jo.optString("icon");
			user.sex = jo.optString("sex_to_s");
			user.city = jo.optString("city");
			user.province = jo.optString("province");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
}
