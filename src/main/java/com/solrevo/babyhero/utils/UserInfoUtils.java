/*
 * Groups string constants for the login SharedPreferences store, named by LOGIN_SP, in the nested
 * LoginSPKey class.
 */
package com.solrevo.babyhero.utils;

public class UserInfoUtils {
	
	public static class LoginSPKey{
		/**
		 * 登录信息存储的Sharepreference
		 */
		public static final String LOGIN_SP = "loginSp";
		
		public static final String IS_LOGIN = "isLogin";
		
		public static final String BABY_NAME = "babyName";
		
		public static final String BABY_GENDER = "M";
		
		public static final String BABY_BIRTHDAY ="2014-5-20";
		
	}

}
