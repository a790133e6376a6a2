package com.fenrevo.smartrefresh.smartrefresh.layout.internal;

import android.view.View;

/**
 * 包装类的基类：持有被包装的 View
 * Base of the wrappers: holds the wrapped view
 */
public abstract class InternalAbstract extends View {

    protected View mWrappedInternal;

    protected InternalAbstract(View wrapped) {
        super(wrapped.getContext());
        this.mWrappedInternal = wrapped;
    }
}
