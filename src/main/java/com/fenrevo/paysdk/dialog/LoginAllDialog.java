/*
 * Shows the login-choice dialog. LoginAllDialogBuilder collects click and key listeners, also
 * reachable through the Binder interface, and its show method builds the fragment, links it back
 * to the builder and adds it through a transaction committed with state loss allowed. onCreateView
 * inflates the layout and wires the user login, guest (yk) login, close and back-key handlers plus
 * the fb and gp buttons. Every handler reads its listener from the builder when clicked, not when
 * wired.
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
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login-choice dialog. builder is set only when it is built through LoginAllDialogBuilder.show.
 */
@SuppressLint("ValidFragment")
public class LoginAllDialog extends BaseDialog {

	
	/**
	 * Because handlers read listeners from here at click time, listeners changed on the builder
	 * after show still take effect.
	 */
	private  LoginAllDialogBuilder builder;

	/**
	 * Stores the Context that BaseDialog needs for the style in onCreate and for every id lookup;
	 * it is set here so it exists before the fragment is created.
	 */
	@SuppressLint("ValidFragment")
	public LoginAllDialog(Context context) {
		this.context = context;
	}

	private void setBuilder(LoginAllDialogBuilder builder) {
		this.builder = builder;
	}
	/**
	 * Buttons are found as "btn_mc_3rd_" + n for n = 1 and 2. The same n keys both buttonShown and
	 * names, so button 1 ("fb") shows only when FacebookSdk.isInitialized() is true, while button 2 ("gp") always shows.
	 */
	public void setupThirdPartyButtons(View view){
		final Map<Integer, Boolean> buttonShown = new HashMap<Integer, Boolean>();
		if (FacebookSdk.isInitialized()) {
			buttonShown.put(Constant.FLAG_3rd_LOGIN, true);
		}else{
			Logger.debug("LoginAllDialog","faceboock init failed");
			buttonShown.put(Constant.FLAG_3rd_LOGIN, false);
			
		}
		// FLAG_3rd_BIND is 2, so it serves here as the key for button 2, which has no visibility
		// condition.
		buttonShown.put(Constant.FLAG_3rd_BIND, true);
		/**
		 * 第三方登录按钮的id和listener的名字
		 */
		final Map<Integer, String> names = new HashMap<Integer, String>();
		names.put(2, "gp");
		names.put(1, "fb");
		final List<Integer> ids = new ArrayList<Integer>();
		// ids ends as [1, 2], the suffixes of btn_mc_3rd_1 and btn_mc_3rd_2.
		for (int i=0 ; i<2 ; i++) {
			ids.add(i + 1);
		}
		for (final int id:ids){
			
			String buttonIdName = "btn_mc_3rd_"+(id);
			int buttonResId  = getIdByName(buttonIdName);
			View button = view.findViewById(buttonResId);
			// An id with no buttonShown entry hides its button.
			Boolean show = buttonShown.get(id);
			if(show == null){
				show = false;
			}
			if(show){
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The name is resolved on each click: id 2 gives "gp" and then
						// builder.thirdPartyListeners.get("gp"). With nothing registered under
						// that name, the click does nothing.
						String name = names.get(id);
						View.OnClickListener listener = builder.thirdPartyListeners.get(name);
						if (listener != null) {
							listener.onClick(view);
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
		// 从资源文件获取布局对象
		View view = inflater.inflate(ResourceUtil.getResourceId(context,
				"layout", "dialog_hcplay_all_login"), container, false);

		// 设置监听
		View button = view
				.findViewById(getIdByName("btn_mc_user_login"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// User login closes the dialog before its listener runs; guest login below leaves
				// the dialog open.
				dismissAllowingStateLoss();
				if (builder.userLoginListener != null)
					builder.userLoginListener.onClick(view);
			}
		});
		button = view
				.findViewById(getIdByName("btn_mc_yk_login"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (builder.ykLoginListener != null) {
					builder.ykLoginListener.onClick(view);
				}
			}
		});
		View closeButton = view
				.findViewById(getIdByName("mch_tv_login_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
				if (builder.closeListener != null) {
					builder.closeListener.onClick(view);
				}
			}
		});
		// With cancelling off, back presses and outside touches do not close the dialog on their
		// own, so the key listener below does the closing.
		setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the release of the back key is handled: it closes the dialog, then
				// keyListener decides the return value, which is true when none is set. Every
				// other event returns false for default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					dismissAllowingStateLoss();
					if (builder.keyListener != null) {
						return builder.keyListener.onKey(dialog, keyCode, event);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		setupThirdPartyButtons(view);
		return view;
	}
	/**
	 * LoginManager 绑定第三方登录和游客登录按钮
	 */
	public interface Binder {
		/**
		 * name is a third-party key such as "fb" or "gp", the names setupThirdPartyButtons looks
		 * up.
		 */
		void setClickListener(String name, View.OnClickListener listener);

		void setYkClickListener(View.OnClickListener listener);
	}

	public static class LoginAllDialogBuilder implements Binder {

		/**
		 * setArguments receives this same Bundle, so every dialog built from one builder shares
		 * it.
		 */
		private Bundle arguments = new Bundle();

		private Map<String, View.OnClickListener> thirdPartyListeners = new HashMap<String, View.OnClickListener>();
		private View.OnClickListener userLoginListener;
		private View.OnClickListener ykLoginListener;
		private View.OnClickListener closeListener;
		private DialogInterface.OnKeyListener keyListener;

		private LoginAllDialog build(Context context) {
			LoginAllDialog dialog = new LoginAllDialog(context);
			dialog.setArguments(arguments);
			dialog.setBuilder(this);
			return dialog;
		}

		public LoginAllDialogBuilder setYkLoginListener(View.OnClickListener listener) {
			this.ykLoginListener = listener;
			return this;
		}

		public LoginAllDialogBuilder setKeyListener(DialogInterface.OnKeyListener listener) {
			this.keyListener = listener;
			return this;
		}

		public LoginAllDialogBuilder setCloseListener(View.OnClickListener listener) {
			this.closeListener = listener;
			return this;
		}

		public LoginAllDialogBuilder addThirdPartyListener(String name, View.OnClickListener listener) {
			thirdPartyListeners.put(name, listener);
			return this;
		}


		/**
		 * Returns null and shows nothing when fragmentManager is null. Otherwise the dialog is
		 * added under the tag "LoginAllDialog" and appears once the transaction runs.
		 */
		public LoginAllDialog show(Context context, FragmentManager fragmentManager) {
			if (fragmentManager == null) {
				Logger.error("LoginAllDialog", "show error : fragment manager is null.");
				return null;
			}
			LoginAllDialog dialog = build(context);
			Logger.info("LoginAllDialog", "show PlatformLoginDialog.");
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(dialog, "LoginAllDialog");
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			return dialog;
		}

		public LoginAllDialogBuilder setUserLoginListener(View.OnClickListener listener) {
			this.userLoginListener = listener;
			return this;
		}

		@Override
		public void setClickListener(String name, View.OnClickListener listener) {
			addThirdPartyListener(name, listener);
		}

		@Override
		public void setYkClickListener(View.OnClickListener listener) {
			setYkLoginListener(listener);
		}


	}
}
