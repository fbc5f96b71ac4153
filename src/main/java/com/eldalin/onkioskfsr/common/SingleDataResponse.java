/*
 * Turns a JSON response envelope into a SingleDataResponse whose content class is chosen at run
 * time. parse builds the parameterized type SingleDataResponse<clazz> with type() and passes it to
 * Gson, so the content field is deserialized as that class instead of a generic structure.
 */
package com.eldalin.onkioskfsr.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class SingleDataResponse<T> extends ResponseObject<T> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * For example, parse(json, Foo.class) asks Gson for SingleDataResponse<Foo>, so getContent()
	 * yields a Foo.
	 */
	public static SingleDataResponse parse(String json, Class clazz) {
		Gson gson = new GsonBuilder().create();

        Type objectType = type(SingleDataResponse.class, clazz);

        return gson.fromJson(json, objectType);
    }

    @Override
    public String toString() {
        return "SingleDataResponse [content=" + getContent() + ", statusCode=" + getStatusCode() + ", message="
                + getMessage() + "]";
    }

    /**
     * Minimal ParameterizedType; the owner is null and the argument array is returned as given,
     * without a copy.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

}
