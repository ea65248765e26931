/*
 * serialize writes the object with Java serialization and encodes the bytes as unwrapped Base64;
 * deserialize undoes both steps and returns whatever object the bytes hold, for the caller to
 * cast.
 */
package com.bridevo.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string that a preference can hold, and back. A null object
 * is stored as the empty string.
 */
public final class ObjectSerializer {

	private ObjectSerializer() {
	}

	public static String serialize(Serializable obj) throws IOException {
		if (obj == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed before toByteArray so that its buffered data has reached bytes.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String str) throws IOException {
		if (str == null || str.isEmpty()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)))) {
			return in.readObject();
		} catch (ClassNotFoundException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
