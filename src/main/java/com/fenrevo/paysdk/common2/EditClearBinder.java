/*
 * Wires an EditText to a clear button that shows only while there is text, and to an optional eye
 * toggle that switches between plain and masked text. The eye icon's selected state records which
 * mode is active.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框的清除按钮（有内容时显示，点击清空）和显示密码按钮（点击切换明文/密文）
 */
public class EditClearBinder {

    public void bind(Context context, final EditText edit, final View clearLayout, View eyeLayout, final ImageView eyeIcon) {
        // Sets the starting visibility, since the watcher only reacts to later edits.
        clearLayout.setVisibility(edit.length() > 0 ? View.VISIBLE : View.GONE);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires afterTextChanged, which then hides this clear button.
                edit.setText("");
            }
        });
        // Without an eye button, eyeIcon is never touched and may be null.
        if (eyeLayout == null) {
            return;
        }
        eyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图标选中 = 显示明文
                boolean show = !eyeIcon.isSelected();
                eyeIcon.setSelected(show);
                edit.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end after the transformation change re-sets the
                // text.
                edit.setSelection(edit.length());
            }
        });
    }
}
