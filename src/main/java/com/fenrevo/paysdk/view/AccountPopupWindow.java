/*
 * Builds a popup whose content is a ListView over the caller's list of saved accounts, using an
 * inline adapter that reads that list on every call. A row click goes to the item click listener
 * passed in. Each row's delete button only reports its position to the action listener, so
 * removing the account and updating the list is left to the caller.
 */
package com.fenrevo.paysdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrevo.paysdk.callback.OnItemActionListener;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.model.AccountRecord;

import java.util.List;

/**
 * 已保存账号的下拉列表：点击一项选中该账号，点击删除按钮回调 onItemDelete
 */
public class AccountPopupWindow extends PopupWindow {

    /**
     * context, accounts and actionListener are final because the anonymous adapter and click
     * listeners capture them. The list is used as given, with no copy made here.
     */
    public AccountPopupWindow(final Context context, final List<AccountRecord> accounts,
                              AdapterView.OnItemClickListener itemClickListener,
                              final OnItemActionListener actionListener) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return accounts.size();
            }

            @Override
            public Object getItem(int position) {
                return accounts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the list offers one and inflates a new row otherwise.
                // Either way the text and the delete listener are set again, so a recycled row
                // never keeps an earlier row's position.
                View item = convertView != null ? convertView : LayoutInflater.from(context).inflate(
                        ResourceUtil.getResourceId(context, "layout", "item_hcplay_account"), parent, false);
                ((TextView) item.findViewById(ResourceUtil.getResourceId(context, "id", "tv_mch_account")))
                        .setText(accounts.get(position).getAccount());
                item.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mch_account_delete"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is the row's index at bind time; for example, the
                                // delete button in the third row reports 2.
                                actionListener.onItemDelete(position);
                            }
                        });
                return item;
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        setContentView(listView);
        // Only the height is set here, wrapping the list. Focusable lets the popup take focus
        // while it is shown, and outside-touchable has it receive touches beyond its bounds.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
