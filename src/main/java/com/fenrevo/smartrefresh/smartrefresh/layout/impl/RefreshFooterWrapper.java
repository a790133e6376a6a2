package com.fenrevo.smartrefresh.smartrefresh.layout.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.fenrevo.smartrefresh.smartrefresh.layout.api.RefreshFooter;
import com.fenrevo.smartrefresh.smartrefresh.layout.internal.InternalAbstract;

/**
 * 将用户设置的 FooterView 在不直接支持 RefreshFooter 的状态下包装成 RefreshFooter
 * Wrap the footer to supporting pulling up to load more
 */
@SuppressLint("ViewConstructor")
public class RefreshFooterWrapper extends InternalAbstract implements RefreshFooter {

    public RefreshFooterWrapper(View wrapper) {
        super(wrapper);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returns false without calling anything when the wrapped view is not itself a
        // RefreshFooter, so the no-more-data state then goes unapplied.
        return mWrappedInternal instanceof RefreshFooter && ((RefreshFooter) mWrappedInternal).setNoMoreData(noMoreData);
    }
}
