/*
 * Shows a dialog fragment for choosing how to bind a guest account: a guest-bind button, two
 * third-party slots, and back and close buttons. Each plain button dismisses the dialog and then
 * calls the matching listener from the Builder, which hands itself to the dialog when building it.
 * bindThirdPartyButtons wires the third-party slots, mapping slot 1 to the label "fb" and slot 2
 * to "gp", and on a click looks the listener up in the Builder's map by that label.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方绑定选择
 */
@SuppressLint("ValidFragment")
public class YKBindChooseDialog extends BaseDialog {

	/**
	 * Set only by setBuilder from Builder.buildDialog; all click and key handlers read their
	 * listeners from it when they fire.
	 */
	private Builder builder;

	@SuppressLint("ValidFragment")
	public YKBindChooseDialog(Context context) {
        this.context = context;
    }

	private void setBuilder(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Shows or hides the two third-party buttons with ids "btn_mc_3rd_1" and "btn_mc_3rd_2". Slot
	 * 1 is shown only when FacebookSdk.isInitialized() returns true, and slot 2 always. A slot missing from buttonShown
	 * is hidden.
	 */
	public void bindThirdPartyButtons(View root){
		Map<Integer, Boolean> buttonShown = new HashMap<>();
		// 设置显示第三方登录的开关
		if (FacebookSdk.isInitialized()) {
			buttonShown.put(1, Boolean.TRUE);
		}else {
			Logger.w("YKBindDialog", "faceboock init failed");
			buttonShown.put(1, Boolean.FALSE);
		}
		buttonShown.put(2, Boolean.TRUE);
		// Slot number to label; the label is the key callers use with putThirdPartyListener or
		// setClickListener.
		final Map<Integer, String> labels = new HashMap<>();
		labels.put(2, "gp");
		labels.put(1, "fb");
		// 上面按钮控制方法
		for(int i = 0; i < 2; i++){
			String buttonIdName = "btn_mc_3rd_" + (i+1);
			View button = root.findViewById(ResourceUtil.getResourceId(context, "id", buttonIdName));
			Boolean shown = buttonShown.get(i+1);
			if(shown == null){
				shown = false;
			}
			if(shown){
				button.setVisibility(View.VISIBLE);
				// Copied to a final local so the anonymous listener captures this iteration's
				// index.
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String label = labels.get(index + 1);
						// Read at click time, so a listener added after the dialog is shown still
						// takes effect; with no listener for the label the click does nothing and
						// the dialog stays open.
						View.OnClickListener listener = builder.thirdPartyListeners.get(label);
						if(listener != null){
							listener.onClick(v);
						}
					}
				});
			}else{
				button.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		final View root = inflater.inflate(
				ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_bindyk_choose"),
				container, false);
		// 绑定游客
		View ykBind = root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_yk_bind"));
		// Unlike the third-party buttons, guest bind, back and close all dismiss before calling
		// their listener.
		ykBind.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		dismissAllowingStateLoss();
        		if (builder.bindYkListener != null) {
        			builder.bindYkListener.onClick(v);
        		}
        	}
		});

		// 返回
        View goBack = root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback"));
        goBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		dismissAllowingStateLoss();
        		if (builder.backListener != null) {
        			builder.backListener.onClick(v);
        		}
        	}
		});

        //关闭
        View closeBtn = root.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		dismissAllowingStateLoss();
        		if (builder.closeListener != null) {
        			builder.closeListener.onClick(v);
        		}
        	}
		});

        // Runs after inflation because it needs root to find the slot buttons.
        bindThirdPartyButtons(root);

		setCancelable(false);
		// Same back-key handling as the registration dialog: only ACTION_UP dismisses, then the
		// optional key listener decides the return value, which defaults to handled.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					dismissAllowingStateLoss();
					return builder.keyListener != null ? builder.keyListener.onKey(dialog, keyCode, event) : true;
				}
				return false;
			}
		});

        return root;
    }

    
	
	/**
	 * LoginManager 绑定第三方绑定按钮
	 */
	public interface Binder {
		void setClickListener(String name, View.OnClickListener listener);
	}

	public static class Builder implements Binder {
		
		private final Bundle arguments = new Bundle();
		private View.OnClickListener closeListener;
		private View.OnClickListener backListener;
		private View.OnClickListener bindYkListener;
		private DialogInterface.OnKeyListener keyListener;
		/**
		 * Keyed by label; putting the same label twice keeps only the later listener.
		 */
		private Map<String, View.OnClickListener> thirdPartyListeners = new HashMap<>();
		private YKBindChooseDialog buildDialog(Context context) {
			YKBindChooseDialog dialog = new YKBindChooseDialog(context);
			dialog.setArguments(arguments);
			dialog.setBuilder(this);
			return dialog;
		}
		
		public Builder setKeyListener(DialogInterface.OnKeyListener keyListener) {
			this.keyListener = keyListener;
			return this;
		}
		
		public Builder setCloseListener(View.OnClickListener closeListener) {
			this.closeListener = closeListener;
			return this;
		}
		
		public Builder setBindYkListener(View.OnClickListener bindYkListener) {
			this.bindYkListener = bindYkListener;
			return this;
		}
		
		public Builder setBackListener(View.OnClickListener backListener) {
			this.backListener = backListener;
			return this;
		}

		public Builder putThirdPartyListener(String plat, View.OnClickListener listener){
			this.thirdPartyListeners.put(plat, listener);
			return this;
		}

		/**
		 * Lets code holding only the Binder interface register a third-party listener by label.
		 */
		@Override
		public void setClickListener(String name, View.OnClickListener listener) {
			putThirdPartyListener(name, listener);
		}

		/**
		 * A null manager logs and returns null; otherwise a new dialog is added under the tag
		 * "YKBindDialog" and committed allowing state loss, so it appears asynchronously.
		 */
		public YKBindChooseDialog show(Context context, FragmentManager manager) {
			if (manager == null) {
				Logger.e("YKBindDialog", "show error : fragment manager is null.");
				return null;
			}
			YKBindChooseDialog dialog = buildDialog(context);
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(dialog, "YKBindDialog");
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			return dialog;
		}
	}

}
