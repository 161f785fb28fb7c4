/*
 * Saves one boolean under the key "BD_FS" in the private SharedPreferences file the caller names,
 * writing it synchronously with commit.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;

public class SharedDataManagerUtil {
	/**
	 * 保存发送方式设置
	 */
	public static void  setBodafangshiSP(boolean  flag , Context context , String spFilesName){
		SharedpreferencesUtil sp = new SharedpreferencesUtil(context,spFilesName,Context.MODE_PRIVATE);
		sp.put("BD_FS",flag);
		sp.commit();
	}

}
