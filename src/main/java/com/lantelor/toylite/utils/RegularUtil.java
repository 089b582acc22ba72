/*
 * Checks form input against anchored regular expressions; every check returns false for null
 * instead of throwing.
 */
package com.lantelor.toylite.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularUtil {

	/** 手机号: 1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 密码必须是6-12位 */
	public static boolean isPwdLength(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 12;
	}

	public static boolean checkCellphone(String cellphone) {
		return isMobileNO(cellphone);
	}

	public static boolean checkEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** QQ号: 非0开头的5-11位数字 */
	public static boolean checkQQ(String qq) {
		return qq != null && Pattern.matches("^[1-9]\\d{4,10}$", qq);
	}
}
