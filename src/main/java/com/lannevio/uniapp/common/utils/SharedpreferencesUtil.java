package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Wraps one SharedPreferences file together with a single editor created in the constructor. The
 * getters read stored values directly, while put, remove and clear only stage changes on that
 * editor until commit writes them. Those three return this, so calls can be chained, for example
 * sp.put(a, x).remove(b).commit().
 */
public class SharedpreferencesUtil {
	private SharedPreferences mKV;
	private SharedPreferences.Editor mEditor;

	public SharedpreferencesUtil(Context context, String name, int mode) {
		mKV = context.getSharedPreferences(name, mode);
		mEditor = mKV.edit();
	}

	public boolean getBoolean(String k, boolean v) {
		return mKV.getBoolean(k, v);
	}

	public int getInt(String k, int v) {
		return mKV.getInt(k, v);
	}

	public long getLong(String k, long v) {
		return mKV.getLong(k, v);
	}

	public float getFloat(String k, float v) {
		return mKV.getFloat(k, v);
	}

	public String getString(String k, String v) {
		return mKV.getString(k, v);
	}

	public Map<String, ?> getAll() {
		return mKV.getAll();
	}

	/**
	 * Byte is widened to int. Short, Double and any other type fall through to the string branch
	 * through toString, and null is stored as an empty string, so a Double 1.5 can only be read
	 * back with getString, as "1.5".
	 */
	public SharedpreferencesUtil put(String k, Object v) {
		if (v instanceof Boolean)
			mEditor.putBoolean(k, (Boolean) v);
		else if (v instanceof Integer || v instanceof Byte)
			mEditor.putInt(k, ((Number) v).intValue());
		else if (v instanceof Long)
			mEditor.putLong(k, (Long) v);
		else if (v instanceof Float)
			mEditor.putFloat(k, (Float) v);
		else if (v instanceof String)
			mEditor.putString(k, (String) v);
		else {
			if (v == null)
				v = "";
			mEditor.putString(k, v.toString());
		}
		return this;
	}

	public SharedpreferencesUtil remove(String k) {
		mEditor.remove(k);
		return this;
	}

	public SharedpreferencesUtil clear() {
		mEditor.clear();
		return this;
	}

	public boolean contains(String k) {
		return mKV.contains(k);
	}

	/**
	 * Writes synchronously and returns whether the write succeeded. The same editor is reused, so
	 * later puts can be committed again.
	 */
	public boolean commit() {
		return mEditor.commit();
	}

}
