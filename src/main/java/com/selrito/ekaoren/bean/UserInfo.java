package com.selrito.ekaoren.bean;

/**
 * The user row of login, register, getnewsno and updateuserinfo, filled by Gson.
 */
public class UserInfo {
	private int id;
	private String name;
	private String icon;
	private String birth;
	private String city;
	private String phone;
	private String email;
	private String account;
	private String sno;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getBirth() {
		return birth;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getAccount() {
		return account;
	}

	public String getSno() {
		return sno;
	}
}
