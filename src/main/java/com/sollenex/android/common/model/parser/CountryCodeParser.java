/*
 * Builds a CountryCode from a JSON object by copying code, name_en, name_py and name_cn, each only
 * when its key holds a non-empty value; an absent field keeps the value CountryCode starts with.
 */
package com.sollenex.android.common.model.parser;

import com.sollenex.android.common.model.CountryCode;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeParser extends AbstractParser<CountryCode> {
	@Override
	public CountryCode parse(JSONObject jobj) throws JSONException {
		CountryCode country = new CountryCode();
		if (hasKeyAndValueNotNull(jobj, "code")) {
			country.code = jobj.getString("code");
		}
		if (hasKeyAndValueNotNull(jobj, "name_en")) {
			country.enName = jobj.getString("name_en");
		}
		if (hasKeyAndValueNotNull(jobj, "name_py")) {
			country.pyName = jobj.getString("name_py");
		}
		if (hasKeyAndValueNotNull(jobj, "name_cn")) {
			country.cnName = jobj.getString("name_cn");
		}
		
		return country;
	}
}
