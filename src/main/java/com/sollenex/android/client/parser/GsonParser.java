package com.sollenex.android.client.parser;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.foundation.http.ResponseParser;

import java.lang.reflect.Type;

/**
 * Maps a response body to type with Gson: the whole body, or only its member name when a name is
 * given.
 */
public class GsonParser<T> implements ResponseParser<T> {
  private String name = null;
  private Type type = null;

  public GsonParser(Type type) {
    this.type = type;
  }

  public GsonParser(String name, Type type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public Type getType() {
    return type;
  }

  @Override
  public T parse(String body) {
    if (!TextUtils.isEmpty(name)) {
      JsonObject obj = GsonUtil.getGson().fromJson(body, JsonObject.class);
      return GsonUtil.getGson().fromJson(obj.get(name), type);
    }
    return GsonUtil.getGson().fromJson(body, type);
  }
}
