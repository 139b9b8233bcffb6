package com.a.a;

import com.support.json.JsonMapper;

import java.lang.reflect.Type;

/** The JSON mapper under its obfuscated name. */
public final class KC_c extends JsonMapper
{
    public String a(Object value)
    {
        return toJson(value);
    }

    public <T> T a(String json, Class<T> type)
    {
        return fromJson(json, type);
    }

    public Object a(String json, Type type)
    {
        return fromJson(json, type);
    }
}
