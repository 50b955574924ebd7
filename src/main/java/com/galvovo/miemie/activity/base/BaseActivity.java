/*
 * Base for pages that share one title bar. setContentView wraps the page layout in a
 * BaseTitleLayout and sends clicks on its left and right buttons to the subclass's
 * HandleTitleBarEvent. The title, button, colour and hide helpers all write through the stored
 * titleLayout, so call them only after setContentView(int) has run. ShowToast reuses one Toast per
 * activity, so a new message replaces the last one instead of queuing behind it.
 */
package com.galvovo.miemie.activity.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galvovo.miemie.view.BaseTitleLayout;

/**
 * 带通用标题栏的页面基类：内容布局包在 BaseTitleLayout 里，标题栏按钮交给 HandleTitleBarEvent。
 */
public abstract class BaseActivity extends Activity {

    /**
     * Tells HandleTitleBarEvent which title bar button was clicked.
     */
    public enum TitleBar {
        LEFT, RIGHT
    }

    /**
     * Set by setContentView(int) and null until then, so setTitle and the setNavBtn helpers fail
     * if called before it.
     */
    private BaseTitleLayout titleLayout;
    private Toast mToast;

    @Override
    public void setContentView(int layoutResID) {
        // Only this int overload wraps the layout, so a page that sets a View directly gets no
        // title bar.
        titleLayout = new BaseTitleLayout(this, layoutResID);
        super.setContentView(titleLayout);
        titleLayout.leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleTitleBarEvent(TitleBar.LEFT, v);
            }
        });
        titleLayout.rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleTitleBarEvent(TitleBar.RIGHT, v);
            }
        });
    }

    /**
     * Called for every click on either title bar button. The subclasses shown finish on LEFT and
     * do nothing for RIGHT.
     */
    protected abstract void HandleTitleBarEvent(TitleBar component, View v);

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Mirrors the window title into the custom bar's label.
        titleLayout.title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and goes through setTitle(CharSequence), so both titles
        // stay in step.
        setTitle(getText(titleId));
    }

    //左边按钮：图标和文字
    public void setNavBtn(int leftIcon, String leftText) {
        setNavBtn(leftIcon, leftText, 0, null);
    }

    //左右按钮的图标，0 为不显示
    public void setNavBtn(int leftIcon, int rightIcon) {
        setNavBtn(leftIcon, null, rightIcon, null);
    }

    /**
     * Both buttons are always reset. For example, setNavBtn(R.mipmap.iv_back, "") shows only the
     * back icon on the left, and the right button gets 0 and null and is hidden.
     */
    public void setNavBtn(int leftIcon, String leftText, int rightIcon, String rightText) {
        setButton(titleLayout.leftBtn, leftIcon, leftText);
        setButton(titleLayout.rightBtn, rightIcon, rightText);
    }

    private void setButton(android.widget.TextView btn, int icon, String text) {
        btn.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        btn.setText(text);
        // A button is hidden only when it has neither an icon nor text. An icon of 0 with the text
        // "Done" stays visible as text only. INVISIBLE keeps the button's space in the bar.
        btn.setVisibility(icon == 0 && TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setTitleBarColor(int color) {
        titleLayout.lay_title.setBackgroundColor(color);
    }

    public void setRightTextColor(int color) {
        titleLayout.rightBtn.setTextColor(color);
    }

    public void hideTitleBar() {
        // GONE also removes the bar's space. This class has no matching method to show the bar
        // again.
        titleLayout.lay_title.setVisibility(View.GONE);
    }

    public void ShowToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The Toast is created once and afterwards only gets new text, so rapid calls update
            // the visible message instead of stacking. Empty or null text shows nothing.
            if (mToast == null) {
                mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
            }
            mToast.show();
        }
    }
}
