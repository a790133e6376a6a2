/*
 * Shows an Android registration dialog fragment with account, password and confirmation fields, a
 * terms toggle, and back and close buttons. Each field's text watcher validates as the user types
 * and shows or hides an inline tip. The register button reruns the same checks silently and toasts
 * the first failure held in lastError. Only when every check passes is the callback's onRegister
 * given the trimmed account and password. A nested Builder stores the listeners and callback,
 * creates the dialog, hands itself over through setBuilder and commits it to a FragmentManager,
 * and the click and key handlers read its fields when each event fires.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevo.open.HcplaySettings;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common2.BrowserOpener;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.common2.ToastUtils;

import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserRegDialog extends BaseDialog {

	/**
	 * Set only through setBuilder, which Builder.buildDialog calls; every click and key handler
	 * below dereferences it.
	 */
	private Builder builder;
	
	/**
	 * Stores the context used for all resource lookups; Builder.buildDialog creates dialogs
	 * through this constructor.
	 */
	@SuppressLint("ValidFragment")
	public UserRegDialog(Context context) {
        this.context = context;
    }
	
	public UserRegDialog(){}
	
	private void setBuilder(Builder builder) {
		this.builder = builder;
	}
	EditText accountEdit, passwordEdit, confirmEdit;
	TextView accountTipView, passwordTipView, confirmTipView;
	Button agreeButton;
	/**
	 * Starts true, matching the selected drawable that onCreateView puts on agreeButton; the
	 * register button refuses to go on while it is false.
	 */
	boolean agreed = true;
	/**
	 * Shared by the check button, the read text and the agreement text. Every click flips agreed,
	 * but a click on the agreement text then forces it back to true and opens the terms URL, so
	 * viewing the terms leaves the box ticked. For example, with agreed true a tap on the button
	 * gives false and the unselected drawable, while a tap on the agreement text gives true and
	 * the selected one.
	 */
	View.OnClickListener agreeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			agreed = !agreed;
			if(ResourceUtil.getResourceId(context, "id", "txt_mc_agreement") == v.getId()){
				agreed = true;
				BrowserOpener.openUrl(context, HcplaySettings.getInstance().getUserRegSerUrl(context));
			}
			agreeButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", agreed ? "mch_common_btn_yixuan" : "mch_common_btn_weixuan"));
		}
	};
	
	/**
	 * Finds the frame and icon in root again on each focus change and mirrors focus onto the
	 * frame's pressed state.
	 */
	private void updateAccountFocus(View root, boolean hasFocus) {
    	RelativeLayout accountFrame ;
    	ImageView accountIcon;
        accountFrame = (RelativeLayout) root
                .findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        accountIcon = (ImageView) root.findViewById(ResourceUtil.getResourceId(context, "id", "login_icon"));
        accountFrame.setPressed(hasFocus);
        accountIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_user_off"));
    }
	
	/**
	 * Shared by the password and confirmation fields; the caller passes the frame and icon found
	 * once in onCreateView, so each field updates its own frame.
	 */
	private void updatePasswordFocus(View root, boolean hasFocus, RelativeLayout passwordFrame, ImageView passwordIcon) {
		passwordFrame.setPressed(hasFocus);
		passwordIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_lock_off"));
	}
	
	/**
	 * Text last shown under the confirmation field; it is written only when recordError is true,
	 * while submit-time mismatches go to lastError instead.
	 */
	String mismatchError = "";
	// 检查两次输入的密码是否一致；输入时空的确认密码不提示，提交时算不一致
	private boolean checkPasswordsMatch(boolean recordError){
		String password = passwordEdit.getText().toString().trim();
		String confirm = confirmEdit.getText().toString().trim();
		// recordError true means live typing and false means submit. The guard skips the
		// comparison only while typing with an empty confirmation: password "abc123" with
		// confirmation "" returns true while typing but false on submit.
		if(!confirm.isEmpty() || !recordError){
			if(!password.equals(confirm)){
				// 展示错误提示
				if(recordError) {
					confirmTipView.setVisibility(View.VISIBLE);
					mismatchError = getResources()
							.getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
					confirmTipView.setText(mismatchError);
				}else{
					// Submit path: the message goes to lastError for the toast and the inline tip
					// is left as it is.
					lastError = getResources()
							.getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Message of the most recent failed check. checkFormat and checkLength set it whether or not
	 * recordError is true, checkPasswordsMatch only when it is false; the register button toasts
	 * it after its chain stops at the first failure.
	 */
	String lastError = "";
	/**
	 * Requires one or more ASCII letters or digits and nothing else, so "ab12" passes while
	 * "ab_12" and "" fail. Account and password failures both use the reg_acc_regex message;
	 * isAccount only picks which tip view shows it. Empty input hides the tip, so a cleared field
	 * shows no complaint while typing, yet the method still returns false and sets lastError.
	 */
	private boolean checkFormat(boolean isAccount, String userInput, boolean recordError) {
		TextView target = isAccount ? accountTipView : passwordTipView;
		String error = "";
		boolean formatValid = Pattern.matches("[A-Za-z0-9]+", userInput);
		if(!formatValid){
			error = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_acc_regex"));
			if(recordError) {
				if(userInput.length() == 0){
					target.setVisibility(View.GONE);
				}else{
					target.setVisibility(View.VISIBLE);
				}
				target.setText(error);
			}
			lastError = error;
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Accepts 6 to 18 characters inclusive after trimming. For example, "abc12" (5) fails,
	 * "abcdef" (6) passes, and 19 characters fail. isAccount true picks the account tip and message,
	 * false the password ones. Empty input hides the tip but returns false.
	 */
	private boolean checkLength(boolean isAccount, String userInput, boolean recordError){
		TextView targetTips = isAccount ? accountTipView : passwordTipView;
		if(userInput.length() < 6 || userInput.length() > 18){
			String error;
			if(isAccount){
				error = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_acc_wrong_length"));
			}else{
				error = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_wrong_length"));
			}
			if(recordError) {
				if(userInput.length() == 0){
					targetTips.setVisibility(View.GONE);
				}else{
					targetTips.setVisibility(View.VISIBLE);
				}
				targetTips.setText(error);
			}
			lastError = error;
			return false;
		}else{
			return true;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false because the fragment framework attaches the returned
		// view itself.
		final View root = inflater.inflate(
				ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_user_register"), 
				container, false);
		
        //返回
        View goBack = root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback"));
        // Dismisses first and then notifies the back listener if one was set; the close button
        // below does the same with closeListener.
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

		accountEdit = (EditText) root
				.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account"));
		accountTipView = root.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account_tips"));
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Format runs before length, so "ab#" shows the format tip and stops there, "abc"
				// passes format but shows the length tip, and "abc123" hides the tip.
				String acc = accountEdit.getText().toString().trim();
				if(!checkFormat(true, acc, true)){
					return;
				}
				if(!checkLength(true, acc, true)){
					return;
				}
				accountTipView.setVisibility(View.GONE);
			}
		});

		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("UseCompatLoadingForDrawables")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateAccountFocus(root, hasFocus);
			}
		});

		final RelativeLayout passwordFrame = root.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame"));
		final ImageView passwordIcon = root.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon"));
		passwordTipView = root.findViewById(ResourceUtil.getResourceId(context, "id", "edt_register_pwd_tips"));
		confirmTipView = root.findViewById(ResourceUtil.getResourceId(context, "id", "edt_register_pwd_tips2"));
		
		passwordEdit = (EditText) root.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password"));
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same order as the account watcher, then a live match check so that editing the
				// password also updates the confirmation tip; with an empty confirmation the match
				// check returns true and that tip is hidden.
				String pass = passwordEdit.getText().toString().trim();
				if(!checkFormat(false, pass, true)){
					return;
				}
				if(!checkLength(false, pass, true)){
					return;
				}
				passwordTipView.setVisibility(View.GONE);
				if(!checkPasswordsMatch(true)) {
                    return;
                }
				confirmTipView.setVisibility(View.GONE);
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				updatePasswordFocus(root, hasFocus, passwordFrame, passwordIcon);
			}
		});
		
		//确认密码
		final RelativeLayout confirmFrame = root.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame2"));
		final ImageView confirmIcon = root.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon2"));
		confirmEdit = root.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password2"));
		confirmEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// On a mismatch checkPasswordsMatch has already shown the tip, so only the match
				// case needs handling here; the password's own format and length are not
				// rechecked.
				if(checkPasswordsMatch(true)){
					confirmTipView.setVisibility(View.GONE);
				}
			}
		});
		confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				updatePasswordFocus(root, hasFocus, confirmFrame, confirmIcon);
			}
		});
		
		agreeButton = (Button) root
				.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_read"));
		// Starts in the selected state to match agreed being true; the next three lines route all
		// agreement views through one listener.
		agreeButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "mch_common_btn_yixuan"));
		agreeButton.setOnClickListener(agreeClickListener);
		root.findViewById(ResourceUtil.getResourceId(context, "id", "txt_mc_read")).setOnClickListener(agreeClickListener);
		root.findViewById(ResourceUtil.getResourceId(context, "id", "txt_mc_agreement")).setOnClickListener(agreeClickListener);
		
		Button registerButton = (Button) root
				.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_register"));
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.hideKeyboard(context, v);
				String tips = "";
				// Checks run in a fixed order: agreement, empty account, then the chain below.
				// Each failure shows a toast and returns without calling registerCallback.
				if(!agreed){
					tips = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLEASE_READ_ACC_AGREEMNET"));
					ToastUtils.showText(context, tips);
					return;
				}
				String acc = accountEdit.getText().toString().trim();
				if (StringUtil.isEmpty(acc)) {
					tips = getStringByName("LOGIN_HINT");
					ToastUtils.showText(context, tips);
					return;
				}
				String pass = passwordEdit.getText().toString().trim();
				// Runs with recordError false so the inline tips stay as they are. && stops at the
				// first failure, leaving its message in lastError. An empty password fails the
				// format check, and an empty confirmation fails the match check.
				boolean valid = checkFormat(true, acc, false)
						&& checkLength(true, acc, false)
						&& checkFormat(false, pass, false)
						&& checkLength(false, pass, false)
						&& checkPasswordsMatch(false);
				// lastError holds the message of whichever check failed first, for example the
				// account length text for the account "abc".
				if(!valid){
					tips = lastError;
					ToastUtils.showText(context, tips);
					return;
				}
				// Success does not dismiss this dialog, and with no callback set a valid form does
				// nothing further.
				if (builder.registerCallback != null) {
					builder.registerCallback.onRegister(acc, pass);
				}
			}
		});

		// Turns off cancelling by back key or outside touch, so the key listener below is what
		// handles the back key.
		setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				// Acts on the back key's ACTION_UP only; ACTION_DOWN falls through to return
				// false. The dialog is dismissed before the optional key listener runs, and with
				// no listener the event is reported as handled.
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
	 * LoginManager 绑定注册回调
	 */
	public interface Binder {
		void setCallback(SdkCallback callback);
	}

	/**
	 * Setters return this for chaining. Because the dialog keeps this same Builder and reads its
	 * fields when events fire, setters called after show still change what an already built dialog
	 * calls.
	 */
	public static class Builder implements Binder {
		
		/**
		 * Passed to setArguments of each built dialog; nothing in this class adds entries to it.
		 */
		private Bundle arguments = new Bundle();
		private SdkCallback registerCallback;
		private View.OnClickListener closeListener;
		private View.OnClickListener backListener;
		private DialogInterface.OnKeyListener keyListener;
		
		/**
		 * Each call makes a new dialog, so showing one Builder twice yields two dialogs that share
		 * its listeners.
		 */
		private UserRegDialog buildDialog(Context context) {

			UserRegDialog dialog = new UserRegDialog(context);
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
		
		public Builder setRegisterCallback(SdkCallback registerCallback) {
			this.registerCallback = registerCallback;
			return this;
		}
		
		public Builder setBackListener(View.OnClickListener backListener) {
			this.backListener = backListener;
			return this;
		}

		@Override
		public void setCallback(SdkCallback callback) {
			setRegisterCallback(callback);
		}

		/**
		 * A null manager logs an error and returns null with nothing shown.
		 * commitAllowingStateLoss does not throw once the host's state is saved, but then the
		 * transaction may be lost on restore; the commit runs asynchronously, so onCreateView runs
		 * after this returns.
		 */
		public UserRegDialog show(Context context, FragmentManager manager) {
			if (manager == null) {
				Logger.e("UserRegDialog", "show error : fragment manager is null.");
				return null;
			}
			UserRegDialog dialog = buildDialog(context);
			Logger.i("UserRegDialog", "show PlatformLoginDialog.");
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(dialog, "UserRegDialog");
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			return dialog;
		}
	}

}
