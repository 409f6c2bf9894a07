/*
 * Builds the FileProvider authority by appending ".fileprovider" to the app's package name, so
 * package com.example gives "com.example.fileprovider".
 */
package jie.android.zjsx.utils;

import android.content.Context;

public class ProviderUtil {
	
	/**
	 * 获取文件处理authority
	 */
	public static String getFileProviderName(Context context) {
		return context.getPackageName() + ".fileprovider";
	}

}
