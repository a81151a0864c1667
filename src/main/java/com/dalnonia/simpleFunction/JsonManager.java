/*
 * Parses a JSON string and returns its "ticket" string field, or null when parsing or the lookup
 * fails.
 */
package com.dalnonia.simpleFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {
	public String jsonTicket(String s){
		String ticket=null;
		try {
			JSONObject jsonObject=new JSONObject(s);
			ticket=jsonObject.getString("ticket");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticket;
	}

}
