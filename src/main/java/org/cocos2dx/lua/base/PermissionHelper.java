/*
 * Holds the engine paused until WRITE_EXTERNAL_STORAGE is granted, leading the user through a
 * chain of three reusable, non-cancelable dialogs. If the permission is missing, init pauses the
 * native engine on the GL thread and shows the request dialog. That dialog's positive button
 * triggers the system prompt, whose outcome arrives in onRequestPermissionsResult. A denial leads
 * back to the request dialog or, after "don't ask again", to a dialog that opens the app's
 * settings page, whose return arrives in onSettingResult. Once the permission is granted, either
 * path restarts the engine and calls onWalkUp.
 */
package org.cocos2dx.lua.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.teco.kp.R;

import org.cocos2dx.lua.AppActivity;

public class PermissionHelper {

    private static AppActivity pActivity;
	/**
	 * Request codes that route the system prompt and the settings page back to the matching result
	 * method; any other code is ignored there.
	 */
	private static int MY_PERMISSIONS_REQUEST_CODE = 9527;
	private static int MY_PERMISSIONS_SETTINGS_CODE = 9528;

    //需要的权限
	private static String[] vPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Each dialog is built on first use and then reused with show(), so each is created at most
     * once.
     */
    private static AlertDialog pPermissionDialog;
	private static AlertDialog pGoSetingDialog; 
    private static AlertDialog pBackPermissionRequestDialog;

	/**
	 * Returns false at the first permission not granted and true when all are granted; an empty
	 * list gives true.
	 */
	private static boolean checkPermissionAgree() {
		for(int i = 0; i < vPermissions.length; ++i) {
			boolean isAgree = false;

			// Activity.checkSelfPermission exists only from API 23, so older systems go through
			// the support-library checker.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				isAgree = pActivity.checkSelfPermission(vPermissions[i]) == PackageManager.PERMISSION_GRANTED;
	        }
	        else {
	        	isAgree = PermissionChecker.checkSelfPermission(pActivity, vPermissions[i]) == PackageManager.PERMISSION_GRANTED;
	        }

	        if(!isAgree) {
	        	return false;
	        }
		}

		return true;
	}

	private static void exitApplication() {
		// finish closes the activity, and System.exit(0) then ends the whole process.
		pActivity.finish();
		System.exit(0);
	}

	public static void init(AppActivity activity) {
		// Only the first activity is kept; later calls, even with a new activity, change nothing
		// and repeat no check.
		if(PermissionHelper.pActivity == null) {
			PermissionHelper.pActivity = activity;

			if(!checkPermissionAgree()) {
				// The pause is queued to the GL thread, while the dialog is shown on the calling
				// thread.
				pActivity.runOnGLThread(new Runnable() { 
				    @Override 
				    public void run() { 
						AppActivity.nativePause();
				    } 
				});
				showDialogTipUserAgreePermission();
			}
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
			// Stops at the first denied permission and returns before the start code, so the
			// engine stays paused; empty arrays skip the loop and start the engine.
			for(int i = 0; i < permissions.length; ++i) {
				String permission = permissions[i];
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {//选择了“始终允许”
					Log.d("BLDS", "申请 [" + permission + "] 权限成功");
					Toast.makeText(pActivity, R.string.text_permissions_request_success, Toast.LENGTH_SHORT).show();
				}
				else{//选择了“禁止”
					Log.d("BLDS", "申请 [" + permission + "] 权限失败");
					boolean  showRationale = false;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		                showRationale =pActivity.shouldShowRequestPermissionRationale(permission);
			        }
			        else {
			        	showRationale = ActivityCompat.shouldShowRequestPermissionRationale(pActivity, permission);
	        		}

	        		/*
	        		 * 构建tip对话框
	        		 */
	        		if(!showRationale) {//点击了“不再询问”
	        			Log.d("BLDS", "点击了 [不再提醒] 无法申请权限，需要去设置界面开启权限");
						showDialogTipUserGoToAppSettting();
	        		}
	        		else {
	        			Log.d("BLDS", "没有点击 [不再提醒] 还可以申请权限");
	        			showDialogTipUserAgreePermission();
	        		}
	        		return;
				}
			}
			
			// new Handler() binds to the calling thread's looper, so 200 ms later onWalkUp runs on
			// that thread while nativeStart is queued to the GL thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					pActivity.runOnGLThread(new Runnable() { 
					    @Override 
					    public void run() { 
							AppActivity.nativeStart();
					    } 
					});
					pActivity.onWalkUp();
				}
			}, 200);
		}
	}

	/**
	 * Re-checks the permissions themselves instead of trusting resultCode. If they are still
	 * missing, the settings dialog is shown again; if granted, the engine goes on.
	 */
	public static void onSettingResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == MY_PERMISSIONS_SETTINGS_CODE) {
			if(checkPermissionAgree()) {
				Log.d("BLDS", "用户在設置中开启了权限");
				if(pGoSetingDialog != null && pGoSetingDialog.isShowing()) {
					// hide keeps the dialog object, so a later showDialogTipUserGoToAppSettting
					// can show it again.
					pGoSetingDialog.hide();
				}
				Toast.makeText(pActivity, R.string.text_permissions_request_success, Toast.LENGTH_SHORT).show();
				// Unlike the prompt path, this path restarts the engine at once, without the 200
				// ms delay.
				pActivity.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
						AppActivity.nativeStart();
				    }
				});
				pActivity.onWalkUp();
			}
			else {
				showDialogTipUserGoToAppSettting();
			}
		}
	}

	/**
	 * Shows the request dialog, building it on the first call; a dialog already on screen is left
	 * as it is.
	 */
	private static void showDialogTipUserAgreePermission(){
		if(pPermissionDialog != null) {
			if(!pPermissionDialog.isShowing()) {
				Log.d("BLDS", "显示 [申请权限] 对话框");
				pPermissionDialog.show();
			}
		}
		else {
			Log.d("BLDS", "创建 [申请权限] 对话框");
			// setCancelable(false) leaves only the two buttons to close it; a button click
			// dismisses it, so show() can bring it back later.
			pPermissionDialog = new AlertDialog.Builder(pActivity)
	        .setTitle(R.string.text_permissions_request_title)
	        .setMessage(R.string.text_permissions_request_message)
	        .setPositiveButton(R.string.text_permissions_open, 
	        	new DialogInterface.OnClickListener(){  
	                @Override
	                public void onClick(DialogInterface dialog, int which) {  
	                    Log.d("BLDS", "动态请求权限");  
	                    // The result arrives in onRequestPermissionsResult under
	                    // MY_PERMISSIONS_REQUEST_CODE.
	                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						    pActivity.requestPermissions(vPermissions, MY_PERMISSIONS_REQUEST_CODE);
			        	}
			        	else {
			        		ActivityCompat.requestPermissions(pActivity, vPermissions, MY_PERMISSIONS_REQUEST_CODE);
			        	}
	                }
            }).setNegativeButton(R.string.text_permissions_cancel, 
	        	new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface dialog, int which){
	                	showDialogTipUserBackPermissionRequest();
	                }
	        }).setCancelable(false)
	        .show();
		}
	}

	/**
	 * Opens this app's details page in system settings; the settings request code lets
	 * onSettingResult recognise the return.
	 */
	private static void goToAppSetting() {
	    Intent intent = new Intent();
	    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    Uri uri = Uri.fromParts("package", pActivity.getPackageName(), null);
	    intent.setData(uri);
	    pActivity.startActivityForResult(intent, MY_PERMISSIONS_SETTINGS_CODE);
	}

	/**
	 * Offers the settings page or quitting; shown after a permanent denial and again whenever the
	 * permission is still missing on return.
	 */
	private static void showDialogTipUserGoToAppSettting(){
		if(pGoSetingDialog != null) {
			if(!pGoSetingDialog.isShowing()) {
				Log.d("BLDS", "显示 [去设置界面开启权限] 对话框");
				pGoSetingDialog.show();
			}
		}
		else {
			Log.d("BLDS", "创建 [去设置界面开启权限] 对话框");
			pGoSetingDialog = new AlertDialog.Builder(pActivity)
	        .setTitle(R.string.text_permissions_request_title)
	        .setMessage(R.string.text_permissions_request_setting)
	        .setPositiveButton(R.string.text_permissions_open, 
	        	new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    goToAppSetting();
	                }
            }).setNegativeButton(R.string.text_permissions_cancel, 
	        	new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface dialog, int which){
	                	exitApplication();
	                }
	        }).setCancelable(false)
	        .show();
		}
	}

    /**
     * Back-out dialog reached from the request dialog's cancel button: one button returns to the
     * request dialog, and the other exits the process.
     */
    private static void showDialogTipUserBackPermissionRequest(){
    	if(pBackPermissionRequestDialog != null) {
			if(!pBackPermissionRequestDialog.isShowing()) {
				Log.d("BLDS", "显示 [返回权限申请] 对话框");
				pBackPermissionRequestDialog.show();
			}
		}
		else {
			Log.d("BLDS", "创建 [返回权限申请] 对话框");
			pBackPermissionRequestDialog = new AlertDialog.Builder(pActivity)
	        .setTitle(R.string.text_permissions_request_title2)
	        .setMessage(R.string.text_permissions_request_message2)
	        .setPositiveButton(R.string.text_permissions_back, 
	        	new DialogInterface.OnClickListener(){  
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    showDialogTipUserAgreePermission();
	                }
            }).setNegativeButton(R.string.text_permissions_quit, 
	        	new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface dialog, int which){
	                    exitApplication();
	                }
	        }).setCancelable(false)
	        .show();
    	}
    }
}
