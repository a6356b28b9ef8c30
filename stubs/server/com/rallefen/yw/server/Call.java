package com.rallefen.yw.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in backend (stands for the servlet request of the app's own backend):
 * its pairs from the query, the form or the multipart body, the uploaded files, the procedure's
 * "parameters" JSON, and the session cookie.
 */
final class Call {
	/** a failed call: the status the app reads and the message it shows */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String status;

		Fail(String status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** an uploaded file: its form field, its file name, its bytes */
	static final class Upload {
		final String field, name;
		final byte[] bytes;

		Upload(String field, String name, byte[] bytes) {
			this.field = field;
			this.name = name;
			this.bytes = bytes;
		}
	}

	/** a reply that is no envelope: a page, a file or a redirect */
	static final class Raw {
		final int code;
		final String type, location;
		final byte[] body;

		Raw(int code, String type, byte[] body, String location) {
			this.code = code;
			this.type = type;
			this.body = body;
			this.location = location;
		}
	}

	final String path;
	final Map<String, String> params = new HashMap<>();
	final List<Upload> files = new ArrayList<>();
	JsonObject json = new JsonObject();
	/** the session the request carried, and the one the reply sets (empty: ends it) */
	String session, newSession;

	Call(String path) {
		this.path = path;
	}

	/** a parameter, from the procedure's JSON or the pairs; "null" (String.valueOf(null) in the app) reads as empty */
	String p(String key) {
		JsonElement e = json.get(key);
		String v = e != null && !e.isJsonNull() ? (e.isJsonPrimitive() ? e.getAsString() : e.toString()) : params.get(key);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	int i(String key, int fallback) {
		return Store.toInt(p(key), fallback);
	}

	static Fail fail(String message) {
		return new Fail("0", message);
	}
}
