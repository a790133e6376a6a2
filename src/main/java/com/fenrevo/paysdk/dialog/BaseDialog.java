/*
 * Base DialogFragment that resolves resource ids and strings by name through a Context. Subclasses
 * must assign that Context before the fragment is created. It applies a frameless custom style in
 * onCreate and sizes the window in onStart from the device's shorter side.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;

public class BaseDialog extends DialogFragment {

    protected Context context;

    public int getIdByName(String name) {
        return ResourceUtil.getResourceId(context, "id", name);
    }

    /**
     * 设置对话框大小
     */
    protected void setDialogSize() {
        // Both sides scale from the shorter screen side, so the result is the same in portrait and
        // landscape. For example, 1080x1920 gives shortSize 1080, width (int)(0.87962963*1080) =
        // 950 and height (int)(0.740740741*1080) = 800.
        Window window = getDialog().getWindow();
        assert window != null;
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int deviceWidth = point.x;
        int deviceHeight = point.y;
        int shortSize = (deviceWidth < deviceHeight) ? deviceWidth : deviceHeight;

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (0.87962963 * shortSize);
        // getAttributes returns the window's own params object, so this write and the one above
        // change the window directly without setAttributes.
        window.getAttributes().height = (int) (0.740740741 * shortSize);

        Logger.debug("BaseDialog", "window size:("+deviceWidth+","+deviceHeight+")");
        Logger.debug("BaseDialog", "dialog size:("+window.getAttributes().width+","+window.getAttributes().height+")");

        window.setGravity(Gravity.CENTER);
    }

    public String getStringByName(String name) {
        if(context!=null){
            return this.getResources().getString(
                    ResourceUtil.getResourceId(context, "string", name));
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                ResourceUtil.getResourceId(context, "style", "MCCustomDialog"));
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        // Sizing runs before super.onStart, which shows the dialog, so the new size is in place
        // when the window appears.
        setDialogSize();
        super.onStart();
    }

}
