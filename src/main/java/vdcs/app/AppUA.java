/*
 * Facade over the user store of AppApplication: login state, sid, uid and key-value user data are
 * all read and written through the application, and the activity is only held. It also builds the
 * login password digest, which is the md5 of the lowercase hex md5 of the password joined with a
 * random hashcode.
 */
package vdcs.app;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import vdcs.util.utilCode;

/**
 * 用户（UA）：登录状态、sid、用户数据（保存在Application的ua首选项中）
 */
public class AppUA {
	protected Activity that;
	protected AppApplication application;

	public AppUA(Activity that, AppApplication application) {
		this.that = that;
		this.application = application;
	}

	public boolean isLogin() {
		// Logged in means a non-empty sid, so an empty sid reads as logged out.
		return !getSID().equals("");
	}

	public String getTipsLogin() {
		return AppCommon.getTips("login");
	}

	public String getSID() {
		return application.getSID();
	}

	public void setSID(String sid) {
		application.setSID(sid);
	}

	public String getUID() {
		return application.getUID();
	}

	public String get(String key) {
		return application.uaGet(key);
	}

	public void set(String key, String value) {
		application.uaSet(key, value);
	}

	public void remove(String key) {
		application.uaRemove(key);
	}

	public void setAvatar(String avatar) {
		set("avatar", avatar);
	}

	public String getLoginBack() {
		return application.getLoginBack();
	}

	//-- 密码 --
	/**
	 * 每次登录生成新的随机码
	 */
	public static String buildHashcode() {
		return utilCode.getRandom(1, 16);
	}

	/**
	 * 密码加密：md5(md5(password)+hashcode)，小写十六进制（服务器同样计算）
	 */
	public static String filterPassword(String password, String hashcode) {
		return md5(md5(password) + hashcode);
	}

	public static String md5(String s) {
		try {
			// The text is encoded as UTF-8 before hashing, so the same password gives the same
			// digest whatever the device locale.
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		// Masking with 0xff turns a negative byte positive before formatting, e.g. byte -1 becomes
		// ff; each byte yields two lowercase digits, 32 for an MD5 digest.
		for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
