/*
 * Builds plain Dialogs from layouts and views looked up by name instead of by compiled R ids. Ids
 * come from lookupIdFromR, which asks Resources.getIdentifier first and falls back to reflection
 * on the app's R class. createExitDialog and createConfirmDialog return an unshown dialog for the
 * caller to show, while showAlertDialog shows its dialog at once and returns nothing. The exit and
 * confirm dialogs share one layout and differ in how their buttons are wired.
 */
package com.fenrevo.paysdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevo.paysdk.common2.ResourceUtil;

public final class DialogFactory {

    public static Dialog dialog;

    /**
     * Returns 0 when the name is not found or the lookup throws, and lookupIdFromR treats that as
     * a miss.
     */
    private static int lookupIdentifier(Context context, String type, String name) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(name, type,
                    context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * ctx supplies the dialog and its style, while rctx is used for the layout and every view id,
     * so names resolve against rctx's package.
     */
    public static Dialog createExitDialog(Context ctx, String title, String message, Context rctx, String okText,
                                          String cancelText, View.OnClickListener listener) {
        final Dialog dialog = new Dialog(ctx, ResourceUtil.getResourceId(ctx, "style", "hc_small_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(lookupIdFromR(rctx, "layout", "dialog_mch_alert_exit_main_light"));

        ((TextView) dialog.findViewById(lookupIdFromR(rctx, "id", "dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(lookupIdFromR(rctx, "id", "dialog_message"))).setText(message);

        // OK runs the caller's listener before dismissing; cancel below only dismisses.
        dialog.findViewById(lookupIdFromR(rctx, "id", "ok")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(lookupIdFromR(rctx, "id", "ok"))).setText(okText);

        dialog.findViewById(lookupIdFromR(rctx, "id", "cancel")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((Button) dialog.findViewById(lookupIdFromR(rctx, "id", "cancel"))).setText(cancelText);
        return dialog;
    }

    public static Dialog createConfirmDialog(Context rctx, String title, String message, String okText,
                                             String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(rctx, ResourceUtil.getResourceId(rctx, "style", "hc_small_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as the exit dialog, but the message view is made scrollable, so text longer
        // than the view can be scrolled.
        dialog.setContentView(lookupIdFromR(rctx, "layout", "dialog_mch_alert_exit_main_light"));

        ((TextView) dialog.findViewById(lookupIdFromR(rctx, "id", "dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(lookupIdFromR(rctx, "id", "dialog_message"))).setText(message);
        ((TextView) dialog.findViewById(lookupIdFromR(rctx, "id", "dialog_message"))).setMovementMethod(ScrollingMovementMethod.getInstance());

        ((Button) dialog.findViewById(lookupIdFromR(rctx, "id", "ok"))).setText(okText);
        ((Button) dialog.findViewById(lookupIdFromR(rctx, "id", "cancel"))).setText(cancelText);

        // A given listener is the button's only click handling, and nothing here dismisses the
        // dialog, so the listener must dismiss it. With a null listener no handler is set here and
        // the button does nothing.
        if (okListener != null)
            dialog.findViewById(lookupIdFromR(rctx, "id", "ok")).setOnClickListener(okListener);
        if (cancelListener != null)
            dialog.findViewById(lookupIdFromR(rctx, "id", "cancel")).setOnClickListener(cancelListener);
        return dialog;
    }


    public static void showAlertDialog(Context ctx, String title, String message, Context rctx, String okText,
                                       View.OnClickListener listener) {
        final Dialog dialog = new Dialog(ctx, ResourceUtil.getResourceId(ctx, "style", "MCSelectPTBTypeDialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(lookupIdFromR(rctx, "layout", "dialog_mch_alert_main"));
        // A null title or okText leaves whatever text the layout defines.
        if (title != null)
            ((TextView) dialog.findViewById(lookupIdFromR(rctx, "id", "dialog_title"))).setText(title);

        ((TextView) dialog.findViewById(lookupIdFromR(rctx, "id", "dialog_message"))).setText(message);

        // The listener is optional here; the dialog dismisses after it either way.
        dialog.findViewById(lookupIdFromR(rctx, "id", "ok")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                dialog.dismiss();
            }
        });
        if (okText != null)
            ((Button) dialog.findViewById(lookupIdFromR(rctx, "id", "ok"))).setText(okText);
        dialog.show();
    }

    /**
     * Falls back to reading the id from the app's generated R class by reflection.
     */
    private static int lookupIdFromR(Context ctx, String type, String name) {
        // Returns -1 without a context, the getIdentifier result when positive, and otherwise the
        // reflected R field, or 0 when reflection fails.
        if (ctx == null) {
            return -1;
        }
        int id = lookupIdentifier(ctx, type, name);
        if (id > 0) {
            return id;
        }

        String packageName = ctx.getPackageName();
        int ret = 0;
        try {

            Class rClass = Class.forName(packageName + ".R");
            Class[] innerClasses = rClass.getClasses();

            Class typeClass = null;

            for (int i = 0; i < innerClasses.length; i++) {
                Class innerClass = innerClasses[i];
                // Nested class names use '$', so for package com.example.app the entry
                // com.example.app.R$layout splits to "layout" and matches type "layout".
                String typeName = innerClass.getName().split("\\$")[1];
                if (typeName.equals(type)) {
                    typeClass = innerClass;
                    break;
                }

            }
            if(typeClass!=null){
                // R fields are static, so the object passed to getInt is ignored. A missing field
                // throws NoSuchFieldException and leaves ret at 0.
                ret = typeClass.getField(name).getInt(typeClass);
            }


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
