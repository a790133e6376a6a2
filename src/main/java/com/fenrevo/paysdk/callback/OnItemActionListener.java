/*
 * Called with the list position of the account whose delete button was tapped.
 */
package com.fenrevo.paysdk.callback;

/**
 * 列表项操作回调（账号下拉列表的删除按钮）
 */
public interface OnItemActionListener {
    void onItemDelete(int position);
}
