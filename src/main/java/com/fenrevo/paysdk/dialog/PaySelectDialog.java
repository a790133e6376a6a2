/*
 * Shows a payment-method picker dialog with Google Pay, MyCard and PayPal buttons and turns a tap
 * into a placed order. A caller chains the static builder's setters and calls show, which builds
 * the dialog, hands it the builder and commits it through a fragment transaction. onCreateView
 * later reads the builder's intent and listeners. Each button is stored in payButtons under a
 * method key and hidden, and showAvailablePays then reveals only those whose key is in the
 * configured show list. A tap dismisses the dialog, builds an order from the intent extras, prices
 * it for the chosen method and hands it to PayManager, which reports any failure with code -1.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrevo.open.HcplaySettings;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.payment.PayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("ValidFragment")
public class PaySelectDialog extends BaseDialog{
    /**
     * Set only through setBuilder, which only build() calls. onCreateView and every listener it
     * installs dereference this field, so the dialog has to be created through the builder.
     */
    private PaySelectDialogBuilder builder;
    /**
     * Maps a method key (googlepay, mycard or paypal) to its button. onCreateView fills it before
     * showAvailablePays looks keys up in it.
     */
    private Map<String, Button> payButtons = new HashMap<>();

    @SuppressLint("ValidFragment")
    public PaySelectDialog(Context context) {
        this.context = context;
    }

    private void setBuilder(PaySelectDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Walks the configured show list in order and makes visible each button whose key is
     * registered. Keys with no button are skipped, and a duplicate key just shows the same button
     * again. If reading an entry throws JSONException, the loop stops there and buttons already
     * shown stay visible. For example, a list ["paypal","other"] shows only the PayPal button.
     */
    public void showAvailablePays(View rootView)
    {
        JSONArray payShowList = HcplaySettings.getInstance().getPayShowList(TransparencyActivity.currentInstance);
        try {
            for (int i = 0; i < payShowList.length(); ++i)
            {
                String key = payShowList.getString(i);
                if (payButtons.containsKey(key))
                {
                    payButtons.get(key).setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // make ui
        @SuppressLint("InflateParams") final View rootView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_pay_select"), container, false);
        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then lets the caller's close listener react. With no listener
                // set, the dialog only closes.
                dismissAllowingStateLoss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(v);
                }
            }
        });
        // Turns off the default cancel path, so Back is handled only by the key listener installed
        // below.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only when Back is released, so the press (ACTION_DOWN) returns false and
                // one back gesture closes the dialog once. If the caller set a listener, its
                // result is returned; otherwise true marks the key as consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    dismissAllowingStateLoss();
                    if(builder.onKeyListener != null){
                        return builder.onKeyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });

        // Captured as final for the button listeners. Its extras carry the order fields that
        // OrderInfo reads, so setIntent has to be called before any tap.
        final Intent intent = builder.intent;

        // Every pay button starts hidden; showAvailablePays reveals the configured ones
        // google pay
        Button btn = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_google_pay"));
        payButtons.put("googlepay", btn);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed and the activity's other dialogs are hidden before the
                // order is placed.
                dismissAllowingStateLoss();
                TransparencyActivity.currentInstance.hideAllDialogs();
                OrderInfo orderInfo = new OrderInfo(intent.getExtras());
                int payType = PayManager.getInstance().payTypeFromName("googlepay");
                // The price is looked up by product and pay type, so the same product can be
                // priced per method. It is set on the order after OrderInfo is built from the
                // extras.
                orderInfo.setPrice(PayManager.getInstance().getPriceForProduct(orderInfo.getProductId(), payType));
                boolean placeOrder = PayManager.getInstance().placeOrder(TransparencyActivity.currentInstance, payType, orderInfo);
                // A false result from placeOrder is shown as a toast and also reported as a
                // failure with code -1 and the same text.
                if (!placeOrder)
                {
                    ToastUtils.showText(TransparencyActivity.currentInstance, "支付相关设置异常,googlepay无法分析");
                    PayManager.getInstance().notifyPayFailure(-1, "支付相关设置异常,googlepay无法分析");
                }
            }
        });
        // Same flow as Google Pay, keyed and priced as mycard.
        btn = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mycard"));
        payButtons.put("mycard", btn);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
                TransparencyActivity.currentInstance.hideAllDialogs();
                OrderInfo orderInfo = new OrderInfo(intent.getExtras());
                int payType = PayManager.getInstance().payTypeFromName("mycard");
                orderInfo.setPrice(PayManager.getInstance().getPriceForProduct(orderInfo.getProductId(), payType));
                boolean placeOrder = PayManager.getInstance().placeOrder(TransparencyActivity.currentInstance, payType, orderInfo);
                if (!placeOrder)
                {
                    ToastUtils.showText(TransparencyActivity.currentInstance, "支付相关设置异常,mycard无法分析");
                    PayManager.getInstance().notifyPayFailure(-1, "支付相关设置异常,mycard无法分析");
                }
            }
        });
        // Same flow again, keyed and priced as paypal.
        btn = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_paypal"));
        payButtons.put("paypal", btn);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
                TransparencyActivity.currentInstance.hideAllDialogs();
                OrderInfo orderInfo = new OrderInfo(intent.getExtras());
                int payType = PayManager.getInstance().payTypeFromName("paypal");
                orderInfo.setPrice(PayManager.getInstance().getPriceForProduct(orderInfo.getProductId(), payType));
                boolean placeOrder = PayManager.getInstance().placeOrder(TransparencyActivity.currentInstance, payType, orderInfo);
                if (!placeOrder)
                {
                    ToastUtils.showText(TransparencyActivity.currentInstance, "支付相关设置异常,paypal无法分析");
                    PayManager.getInstance().notifyPayFailure(-1, "支付相关设置异常,paypal无法分析");
                }
            }
        });

        // Runs after all three buttons are registered and hidden, so only the listed methods end
        // up visible.
        showAvailablePays(rootView);
        return rootView;
    }
    /**
     * Holds the listeners and the intent, and show() creates a dialog bound to this builder. The
     * dialog reads these fields when events happen, so a setter called after show() still affects
     * the dialog already shown.
     */
    public static class PaySelectDialogBuilder {
        private DialogInterface.OnKeyListener onKeyListener;
        private View.OnClickListener closeListener;
        private Bundle arguments = new Bundle();
        private Intent intent;


        /**
         * Gives a new dialog the shared argument bundle and this builder.
         */
        private PaySelectDialog build(Context context) {
            PaySelectDialog dialog = new PaySelectDialog(context);
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }


        public PaySelectDialogBuilder setKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }


        public PaySelectDialogBuilder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }


        public PaySelectDialogBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }


        /**
         * 显示一个支付方式选择对话框
         * @param context
         * @param fragmentManager 父界面的FragmentManager
         * @return PaySelectDialog 对话框对象，fragmentManager为空时返回null
         */
        public PaySelectDialog show(Context context, FragmentManager fragmentManager) {
            // 检查FragmentManager
            if (fragmentManager == null) {
                Logger.error("PaySelectDialog", "show error : fragment manager is null.");
                return null;
            }

            PaySelectDialog instance = build(context);

            // 显示dialog
            Logger.info("PaySelectDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(instance, "PaySelectDialog");
            ft.show(instance);
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state. The cost is that this transaction is lost if that saved state is later
            // restored.
            ft.commitAllowingStateLoss();

            return instance;
        }
    }
}
