package com.eldalin.onkioskfsr.util;

/**
 * An enum that stands for a value (e.g. the number the server and the database use).
 * The constant __UNKNOWN__ carries a value that no other constant has.
 *
 * @param <T> type of the value
 */
public interface ValueEnum<T> {

	/** The value of this constant (for __UNKNOWN__ the value it was given). */
	T value();

	/** Whether this constant stands for the given value. */
	boolean equalsValue(T value);

	/** Whether this constant is __UNKNOWN__. */
	boolean isUnknownEnum();

	/** Sets the value of __UNKNOWN__; other constants throw UnsupportedOperationException. */
	void setUnknownValue(T value);

	class Eq {

		private Eq() {
		}

		public static <T> boolean equalsValue(ValueEnum<T> e, T value) {
			T v = e.value();
			return v == null ? value == null : v.equals(value);
		}
	}
}
