/*
 * Declares the contract for a loader that fetches data with an Android context and reports the
 * outcome through success and failure callbacks.
 */
package com.eldalin.onkioskfsr.init.loader;

import android.content.Context;

import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;

public interface IDataLoader {

    void load(Context context, ISuccessListener sl, IFailedListener fl);
}
