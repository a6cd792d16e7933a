/*
 * Persists Serializable objects in a private preferences file. putObject serializes with
 * ObjectOutputStream, Base64-encodes the bytes and commits the text. getObject reverses these
 * steps and checks the class. Failures are logged and returned as false or null rather than
 * thrown; the one exception is a non-Serializable argument, which putObject rejects.
 */
package com.telnozo.view.fuyao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

/**
 * Stores Serializable objects in a named preferences file, each as the Base64 text of its Java
 * serialization.
 */
public class SharedPreferencesUtils {

	private static final String TAG = SharedPreferencesUtils.class.getSimpleName();

	private final SharedPreferences mPreferences;

	public SharedPreferencesUtils(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Saves object under key; null removes the key. */
	public boolean putObject(String key, Object object) {
		if (object == null) {
			// commit writes synchronously and returns whether the write succeeded, so the boolean
			// reflects the stored state.
			return mPreferences.edit().remove(key).commit();
		}
		if (!(object instanceof Serializable)) {
			throw new IllegalArgumentException(object.getClass().getName() + " is not Serializable");
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			// NO_WRAP keeps the text on one line, and getObject decodes it with the same flag.
			String text = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
			return mPreferences.edit().putString(key, text).commit();
		} catch (Exception e) {
			Log.e(TAG, "putObject " + key, e);
			return false;
		}
	}

	/** The object saved under key, or null when none is saved or it cannot be read as clazz. */
	public <T> T getObject(String key, Class<T> clazz) {
		String text = mPreferences.getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(text, Base64.NO_WRAP)));
			try {
				Object object = in.readObject();
				// A stored object of another class yields null instead of a ClassCastException.
				return clazz.isInstance(object) ? clazz.cast(object) : null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Bad Base64 text, or bytes that no longer deserialize, end up here as null.
			Log.e(TAG, "getObject " + key, e);
			return null;
		}
	}
}
