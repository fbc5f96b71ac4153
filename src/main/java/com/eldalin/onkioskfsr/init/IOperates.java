package com.eldalin.onkioskfsr.init;

import android.content.Context;

//interface of all operations
public interface IOperates {

	/**
	 * Lets an implementation supply the Context its operations use.
	 */
	public interface ImplContext {
		public Context getContext();
	}

}
