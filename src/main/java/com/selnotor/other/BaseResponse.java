package com.selnotor.other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应基类: reads the server's "code"; subclasses read their data from an answer with code 0.
 */
public class BaseResponse {

	/** No answer (no network, server unreachable, HTTP error). */
	static final int CODE_NO_ANSWER = -1;
	/** An answer that cannot be read. */
	static final int CODE_BAD_ANSWER = -2;

	int code;

	public int getCode() {
		return code;
	}

	void parseResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A JSON answer without "code" counts as unreadable.
			code = json.optInt("code", CODE_BAD_ANSWER);
			if (code == 0) {
				parseData(json);
			}
		} catch (JSONException e) {
			// Also reached when parseData throws. A code-0 answer with bad data is therefore
			// reported as CODE_BAD_ANSWER, and code 0 means the data was read.
			code = CODE_BAD_ANSWER;
		}
	}

	/**
	 * Reads the data of an answer with code 0; a missing or wrong key throws.
	 */
	void parseData(JSONObject json) throws JSONException {
	}
}
