/*
 * Shows a two-button prompt built by YKBindLoginTipsBuilder.show, which stores the builder in the
 * dialog. Each button dismisses the dialog and then runs the matching listener from that builder,
 * if one was set. The dialog is made non-cancellable and adds no key listener of its own, so the
 * two buttons are its only way to close.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;

/**
 * 游客登录后的绑定提示：立即绑定 / 暂不绑定
 */
@SuppressLint("ValidFragment")
public class YKBindLoginTipsDialog extends BaseDialog {

    /**
     * Assigned directly by the builder's show. The button handlers read it at click time with no
     * null check, so a dialog made any other way has nothing to read.
     */
    private YKBindLoginTipsBuilder builder;

    @SuppressLint("ValidFragment")
    public YKBindLoginTipsDialog(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_bindyk_tips"),
                container, false);
        // 立即绑定
        root.findViewById(getIdByName("btn_mc_tips_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens the
                // bind screen does so after this prompt is leaving.
                dismissAllowingStateLoss();
                if (builder.bindListener != null) {
                    builder.bindListener.onClick(v);
                }
            }
        });
        // 暂不绑定
        root.findViewById(getIdByName("btn_mc_tips_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.cancelListener != null) {
                    builder.cancelListener.onClick(v);
                }
            }
        });
        // Being not cancellable, the dialog ignores back presses and outside touches.
        setCancelable(false);
        return root;
    }

    public static class YKBindLoginTipsBuilder {
        private View.OnClickListener bindListener;
        private View.OnClickListener cancelListener;

        public YKBindLoginTipsBuilder setBindListener(View.OnClickListener bindListener) {
            this.bindListener = bindListener;
            return this;
        }

        public YKBindLoginTipsBuilder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * A null manager is logged and null is returned. Otherwise each call makes a new dialog
         * that shares this builder, adds it under its class-name tag and commits with state loss
         * allowed.
         */
        public YKBindLoginTipsDialog show(Context context, FragmentManager manager) {
            if (manager == null) {
                Logger.e("YKBindLoginTipsDialog", "show error : fragment manager is null.");
                return null;
            }
            YKBindLoginTipsDialog dialog = new YKBindLoginTipsDialog(context);
            dialog.builder = this;
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(dialog, "YKBindLoginTipsDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
