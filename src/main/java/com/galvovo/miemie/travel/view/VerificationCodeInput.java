/*
 * Builds four one-digit numeric EditText boxes in equal-width slots and registers itself as the
 * TextWatcher of every box. After any box changes, afterTextChanged scans the boxes in order. The
 * first empty box takes focus, and only when all four hold a digit is the joined four-character
 * code passed to the listener. Typing therefore moves focus forward by itself, and deleting a
 * digit sends focus to the first gap.
 */
package com.galvovo.miemie.travel.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 验证码输入：4 个一位数字的格子，填满时回调 onComplete
 */
public class VerificationCodeInput extends LinearLayout implements TextWatcher {
    private Listener listener;

    public interface Listener {
        void onComplete(String content);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 4; i++) {
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The length filter caps each box at one character, so a pasted longer string is cut
            // to its first character.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.addTextChangedListener(this);
            // Width 0 with weight 1 splits the row equally among the four boxes.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            EditText box = (EditText) getChildAt(i);
            // Returning here means the listener fires only when no box is empty; editing any box
            // of a full set fires it again with the new code.
            if (box.length() == 0) {
                box.requestFocus();
                return;
            }
            code.append(box.getText());
        }
        // A code completed before a listener is set is not delivered.
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
