/*
 * Builds IOperates implementations from an Android Context: create wraps the context in a private
 * ImplContext and, for DinnerDal.class only, returns a new DinnerDalImpl.
 */
package com.eldalin.onkioskfsr.init.impl;

import android.content.Context;

import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.dal.DinnerDal;

public class OperatesFactory {

    public static <T extends IOperates> T create(Context context, Class<T> classType) {
        IOperates.ImplContext implContext = new ImplContexImpl(context);
        T obj;
        // Compared by class identity, so a subtype of DinnerDal or any other type reaches the
        // RuntimeException.
        if (DinnerDal.class == classType) {
            obj = (T)new DinnerDalImpl(implContext);
        } else {
            throw new RuntimeException("Not found operates: " + classType);
        }
        return obj;
    }
    private static class ImplContexImpl implements IOperates.ImplContext {
        private Context context;
        private ImplContexImpl(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
