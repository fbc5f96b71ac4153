/*
 * Base class for IOperates implementations. It stores the ImplContext given at construction, and
 * subclasses use it through mImplContext.
 */
package com.eldalin.onkioskfsr.init.impl;

import com.eldalin.onkioskfsr.init.IOperates;

/**
 * 各业务操作实现的基类，持有实现所用的上下文
 */
public abstract class AbstractOpeartesImpl implements IOperates {

    protected IOperates.ImplContext mImplContext;

    public AbstractOpeartesImpl(IOperates.ImplContext context) {
        this.mImplContext = context;
    }
}
