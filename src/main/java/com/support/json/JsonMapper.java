package com.support.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** The SDK's JSON mapper, on Gson: field names are the JSON names. */
public class JsonMapper
{
    private final Gson gson = new Gson();

    public String toJson(Object value)
    {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type)
    {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type)
    {
        return gson.fromJson(json, type);
    }
}
