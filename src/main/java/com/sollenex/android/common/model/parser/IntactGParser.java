/*
 * Gson parser for responses wrapped in an envelope holding error_code, error_description and a
 * data field whose name can be set. When error_code is 0, it deserializes the data element into
 * the configured type, or only the member of data named by getName() when a name is set. For any
 * other code, it throws an SNBFApiError with the code, the description and the raw data JSON, or
 * returns null when the description is empty.
 */
package com.sollenex.android.common.model.parser;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.parser.GsonParser;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.lang.reflect.Type;

public class IntactGParser<T> extends GsonParser<T> {

	private static final int DEFAULT_ERROR_CODE = 0;
	private String outDataName = "data";

	//增加一个data字段的别名
	public IntactGParser(String dataName,String name, Type type) {
		super(name, type);
		outDataName = dataName;
	}

	public IntactGParser(String name, Type type) {
		super(name, type);
	}

	public IntactGParser(Type type) {
		super(type);
	}

	@Override
	public T parse(String json) {
		JsonObject obj = GsonUtil.getGson().fromJson(json,
                JsonObject.class);
		if (obj.get("error_code").getAsInt() == DEFAULT_ERROR_CODE) {
			if (getName() != null && getName().length() > 0) {
				JsonObject data = obj.get(outDataName).getAsJsonObject();
				return GsonUtil.getGson().fromJson(data.get(getName()), getType());
			} else {
				return GsonUtil.getGson().fromJson(obj.get(outDataName), getType());
			}
		} else {
			if (!TextUtils.isEmpty(obj.get("error_description").getAsString())) {
				SNBFApiError error = new SNBFApiError();
				error.setErrorCode(obj.get("error_code").getAsString());// 业务api错误码
				error.setErrorDescription(obj.get("error_description").getAsString());
				// Data is attached as its JSON text, and only when it is present and not JSON
				// null.
				if (obj.get(outDataName) != null && !obj.get(outDataName).isJsonNull()) {
					error.setData(obj.get(outDataName).toString());
				}
				throw error;
			}
			return null;
		}
	}
}
