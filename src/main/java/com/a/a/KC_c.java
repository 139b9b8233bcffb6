package com.a.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson under its obfuscated name: a(value) writes JSON, a(json, type) reads it. */
public final class KC_c
{
    private final Gson gson = new Gson();

    public String a(Object value)
    {
        return gson.toJson(value);
    }

    public <T> T a(String json, Class<T> type)
    {
        return gson.fromJson(json, type);
    }

    public Object a(String json, Type type)
    {
        return gson.fromJson(json, type);
    }
}
