/*
 * Persists the signed-in user's profile, login flags and app settings in one private
 * SharedPreferences file named keyInfo. Access is through static get/set pairs; each one opens the
 * file and writes with a synchronous commit. Flags are stored as strings such as "yes" or "true".
 * Every string getter returns an empty string when nothing has been stored, so on a fresh install
 * no flag equals any of those values. saveUserInfo writes a whole profile after a successful
 * login, and loginOut overwrites that same profile.
 */
package com.selrito.ekaoren.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrito.ekaoren.bean.UserInfo;

public class KeyStore {

	/**
	 * These three constants are only preference keys, even though their text reads like values.
	 * What is stored under each key is the separate string passed to the matching setter.
	 */
	private static final String FIRSTLAUNCH = "yes";
	private static final String SAVEPWD = "no";	//记住密码
	private static final String ISLOGIN = "false"; //是否已经登录
	private static final String UID = "id";  //用户ID
	private static final String AES_KEY = "AesKey";
	private static final String ACCOUNT = "account"; //用户账号
	private static final String ReceiveTotal = "receiveTotal"; // 未读消息数
	private static final String IsReceiveMsg = "isreceivemsg"; //判断是否接受消息提醒
	private static final String NAME = "name"; //用户名
	private static final String PWD = "pwd";//密码
	private static final String ICON = "icon";//头像
	private static final String BIRTH = "birth";//生日
	private static final String CITY = "city";//城区
	private static final String PHONE = "phone";//电话
	private static final String EMAIL = "email";//邮箱

	
	public static void setIsReceiveMsg(Context context, boolean b){
		SharedPreferences pref = getKeyInfo(context);
		// commit() writes before returning, so the value can be read as soon as the setter
		// returns.
		pref.edit().putBoolean(IsReceiveMsg, b).commit();
	}
	public static boolean getIsReceiveMsg(Context context){
		// Defaults to true, so message reminders count as on until false is stored.
		return getKeyInfo(context).getBoolean(IsReceiveMsg, true);
	}
	/**
	 * Every accessor reopens the same file by name, so all of them share one set of keys.
	 */
	private static SharedPreferences getKeyInfo(Context context) {
		return context.getSharedPreferences("keyInfo",
				Context.MODE_PRIVATE);
	}

	public static void setAES_KEY(Context context, String aes_key) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(AES_KEY, aes_key).commit();
	}

	public static String getAES_KEY(Context context) {
		// Unlike the other string getters, this one falls back to a fixed built-in string rather
		// than an empty one when nothing has been stored.
		return getKeyInfo(context).getString(AES_KEY, "YOUR_AES_KEY");

	}
	
	/**
	 * The account is used both to prefill the sign-in form and for auto-login when the app starts.
	 */
	public static void setAccount(Context context, String account) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(ACCOUNT, account).commit();
	}
	
	public static String getAccount(Context context) {
		return getKeyInfo(context).getString(ACCOUNT, "");
	}
	
	
	
	/**
	 * Count of unread messages; it reads 0 until a value is stored.
	 */
	public static void setMessageTotal(Context context, int total){
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putInt(ReceiveTotal, total).commit();
	}
	public static int getMessageTotal(Context context){
		return getKeyInfo(context).getInt(ReceiveTotal, 0);
	}
	
	//用户ID
	public static void setUID(Context context, int uid) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putInt(UID, uid).commit();
	}

	public static int getUID(Context context) {
		// A value of 0 means no user is stored; loginOut writes this same value.
		return getKeyInfo(context).getInt(UID, 0);
	}
	
		
	//用户密码
	public static void setPWD(Context context, String pwd) {
		// LoginActivity stores the MD5 hash here, not the typed text, and WelcomeActivity sends it
		// back unchanged.
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(PWD, pwd).commit();
	}

	public static String getPWD(Context context) {
		return getKeyInfo(context).getString(PWD, "");
	}
	
	//是否是第一次登陆
	public static void setFIRSTLAUNCH(Context context, String firstlaunch) {
		// LoginActivity writes "no" whenever its screen opens, and only "yes" is ever compared
		// against, so the empty default acts like "no".
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(FIRSTLAUNCH, firstlaunch).commit();
	}

	public static String getFIRSTLAUNCH(Context context) {
		return getKeyInfo(context).getString(FIRSTLAUNCH, "");

	}
	//是否记住密码
	public static void setSAVEPWD(Context context, String savepwd) {
		// WelcomeActivity auto-logs in only when this holds "yes"; LoginActivity writes "yes"
		// after a successful sign-in.
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(SAVEPWD, savepwd).commit();
	}

	public static String getSAVEPWD(Context context) {
		return getKeyInfo(context).getString(SAVEPWD, "");

	}
	
	//是否登录
	public static void setIsLogin(Context context, String islogin) {
		// Holds "true" only from a successful login response until the next app start, because
		// WelcomeActivity resets it to "false" before it routes.
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(ISLOGIN, islogin).commit();
	}

	public static String getIsLogin(Context context) {
		return getKeyInfo(context).getString(ISLOGIN, "");

	}
	
	
	//用户姓名
	public static void setName(Context context, String name) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(NAME, name).commit();
	}
	public static String getName(Context context) {
		return getKeyInfo(context).getString(NAME, "");

	}
	
	//头像
	public static void setIcon(Context context, String icon) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(ICON, icon).commit();
	}
	public static String getIcon(Context context) {
		return getKeyInfo(context).getString(ICON, "");

	}
	
	//生日
	public static void setBirth(Context context, String birth) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(BIRTH, birth).commit();
	}
	public static String getBirth(Context context) {
		return getKeyInfo(context).getString(BIRTH, "");
	}
	
	//城区
	public static void setCity(Context context, String city) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(CITY, city).commit();
	}
	public static String getCity(Context context) {
		return getKeyInfo(context).getString(CITY, "");
	}
	
	//电话
	public static void setPhone(Context context, String phone) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(PHONE, phone).commit();
	}
	public static String getPhone(Context context) {
		return getKeyInfo(context).getString(PHONE, "");
	}
	
	//邮箱
	public static void setEmail(Context context, String email) {
		SharedPreferences pref = getKeyInfo(context);
		pref.edit().putString(EMAIL, email).commit();
	}
	public static String getEmail(Context context) {
		return getKeyInfo(context).getString(EMAIL, "");
	}
	
		
		
	//存储登录信息
	public static void saveUserInfo(Context context,UserInfo info){
		//存入信息
		KeyStore.setUID(context, info.getId());
		// Every string field must be non-null: toString() on a null field throws, and the fields
		// before it stay written.
		KeyStore.setName(context, info.getName().toString());
		KeyStore.setIcon(context, info.getIcon().toString());
		KeyStore.setBirth(context, info.getBirth().toString());
		KeyStore.setCity(context, info.getCity().toString());
		KeyStore.setPhone(context, info.getPhone().toString());
		KeyStore.setEmail(context, info.getEmail().toString());
		KeyStore.setAccount(context, info.getAccount().toString());

	}
	
	//安全退出
	public static void loginOut(Context context){
		//清除信息
		KeyStore.setUID(context,0);
		// Clears exactly the fields that saveUserInfo writes; the password and the SAVEPWD,
		// IsLogin and key entries are left as they were.
		KeyStore.setName(context, "");
		KeyStore.setIcon(context, "");
		KeyStore.setBirth(context, "");
		KeyStore.setCity(context,"");
		KeyStore.setPhone(context,"");
		KeyStore.setEmail(context, "");
		KeyStore.setAccount(context, "");
	}
}
