/*
 * Checks whether a string has an email shape or a plain decimal-number shape using whole-string
 * regular expressions. Empty input is rejected first through CodeUtils.isEmpty, and each pattern
 * is compiled again on every call.
 */
package com.bj.utls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 验证工具类 isEmail 判定是否是邮箱方法 isNumber 判定是否为数字方法
 * 
 */
public class ValidateUtils {
	/**
	 * @param str 是否为邮箱
	 *            先把非邮箱排除 再调用正则判定 邮箱规则：前缀@后缀,前缀至少为1位 ，后缀必须有至少一个.否则就不是
	 * @return 是否的类型 boolean
	 */
	public static boolean isEmail(String str) {
		if (CodeUtils.isEmpty(str))
			return false;
		Pattern pattern = Pattern.compile("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * @param number 是否为数字
	 *            先把非数字排除 ，再根据是否为数字
	 * @return 是否为数字 boolean
	 */
	public static boolean isNumber(String number) {
		if (CodeUtils.isEmpty(number))
			return false;
		// Allows an optional '-', digits, at most one '.', and then at least one digit: "-1.5",
		// ".5" and "12" match, while "1.", "-" and "+1" don't.
		Pattern pattern = Pattern.compile("(-|[0-9])?[0-9]*(\\.?)[0-9]+");
		Matcher matcher = pattern.matcher(number);
		return matcher.matches();
	}

	public static void main(String[] args) {
		System.out.println(isEmail("user88@21cn.com"));
		System.out.println(isEmail("12345678@qq.com"));
		System.out.println(isEmail("@qq.com"));
		System.out.println(isEmail("12345678@"));
		System.out.println(isEmail("8@qq.com"));
		System.out.println(isEmail("12345678@.com"));
		System.out.println(isEmail("12345678@q.com"));
		System.out.println(isEmail("12345678@qq.com.cn"));

	}
	
}
