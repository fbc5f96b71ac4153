package com.eldalin.onkioskfsr.util;

/**
 * Finds the constant of a {@link ValueEnum} by its value.
 *
 * @param <T> type of the value
 * @param <E> the enum
 */
public class ValueEnumHelper<T, E extends Enum<E> & ValueEnum<T>> {

	private final Class<E> mEnumClass;

	public ValueEnumHelper(Class<E> enumClass) {
		mEnumClass = enumClass;
	}

	/**
	 * @return the constant whose value equals the given one; for any other value __UNKNOWN__
	 * holding that value, or null when the enum has no __UNKNOWN__ (or the value is null)
	 */
	public E toEnum(T value) {
		if (value == null) {
			return null;
		}
		E unknown = null;
		for (E e : mEnumClass.getEnumConstants()) {
			if (e.isUnknownEnum()) {
				unknown = e;
			} else if (e.equalsValue(value)) {
				return e;
			}
		}
		if (unknown != null) {
			unknown.setUnknownValue(value);
		}
		return unknown;
	}
}
