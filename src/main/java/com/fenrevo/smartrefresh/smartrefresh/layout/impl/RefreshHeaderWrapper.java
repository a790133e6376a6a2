/*
 * Adapts any View into a RefreshHeader by handing it to the InternalAbstract constructor. The
 * class adds no members of its own, so all header behaviour comes from that base class.
 */
package com.fenrevo.smartrefresh.smartrefresh.layout.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.fenrevo.smartrefresh.smartrefresh.layout.api.RefreshHeader;
import com.fenrevo.smartrefresh.smartrefresh.layout.internal.InternalAbstract;

/**
 * 将用户设置的 HeaderView 包装成 RefreshHeader
 * Wrap user HeaderView as RefreshHeader
 */

@SuppressLint("ViewConstructor")
public class RefreshHeaderWrapper extends InternalAbstract implements RefreshHeader {

    public RefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }

}
