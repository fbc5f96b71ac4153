package com.eldalin.onkioskfsr.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Enums implementing {@link ValueEnum}&lt;Integer&gt; are numbers (their value()) in JSON.
 */
public final class EnumTypes {

	private EnumTypes() {
	}

	/**
	 * Gson that reads and writes every ValueEnum&lt;Integer&gt; as its number, also as a Map key
	 * (e.g. HashMap&lt;MemberLevelEnum, MemberSpecial&gt;).
	 */
	public static GsonBuilder gsonBuilder() {
		return new GsonBuilder()
				.registerTypeAdapterFactory(VALUE_ENUM_ADAPTER_FACTORY)
				.enableComplexMapKeySerialization();
	}

	private static final TypeAdapterFactory VALUE_ENUM_ADAPTER_FACTORY = new TypeAdapterFactory() {
		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			Class<? super T> rawType = type.getRawType();
			if (!rawType.isEnum() || !ValueEnum.class.isAssignableFrom(rawType)) {
				return null;
			}
			return (TypeAdapter<T>) new ValueEnumTypeAdapter(rawType);
		}
	};

	private static class ValueEnumTypeAdapter<E extends Enum<E> & ValueEnum<Integer>> extends TypeAdapter<E> {

		private final ValueEnumHelper<Integer, E> mHelper;

		ValueEnumTypeAdapter(Class<E> enumClass) {
			mHelper = new ValueEnumHelper<Integer, E>(enumClass);
		}

		@Override
		public void write(JsonWriter out, E e) throws IOException {
			if (e == null || e.value() == null) {
				out.nullValue();
			} else {
				out.value(e.value());
			}
		}

		@Override
		public E read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			// a Map key arrives as a string ("1"), nextInt() reads both forms
			return mHelper.toEnum(in.nextInt());
		}
	}
}
