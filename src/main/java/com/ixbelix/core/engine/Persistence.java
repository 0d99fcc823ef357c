/*
 * Converts a State to and from a JSON string with Gson, using a fresh Gson on every call.
 */
package com.ixbelix.core.engine;

import com.google.gson.Gson;
import com.ixbelix.core.model.State;

public class Persistence {

	public Persistence() {

	}
	
	public static String toGsonString(State state) {
		return new Gson().toJson(state);
	}
	
	public static State fromGson(String gsonString) {
		return new Gson().fromJson(gsonString, State.class);
	}
}
