/*
 * Edits a nickname: the right title button rejects blank trimmed input with a toast, otherwise
 * finishes returning the text under "nickName", and the back button finishes with no result.
 */
package com.galvovo.miemie.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;

public class EditNickNameActivity  extends BaseActivity{

    private EditText etNickName;
    private static final int REQUEST_NICKNAME = 1459;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        setTitleBarColor(getResources().getColor(R.color.yellow));
        //设置导航按钮
        setNavBtn(R.mipmap.iv_back,"",0,"保存");
        //设置标题文字
        setTitle(getString(R.string.modify_nick));
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                String nickName = etNickName.getText().toString().trim();

                if("".equals(nickName)){
                    Toast.makeText(EditNickNameActivity.this, "昵称不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("nickName",nickName);
                    // The result code is REQUEST_NICKNAME (1459) rather than RESULT_OK, so the
                    // caller must compare against that value.
                    setResult(REQUEST_NICKNAME, intent);
                    finish();
                }
                break;
        }
    }

    private void initView(){
        etNickName = (EditText)findViewById(R.id.et_nickname);
    }

}
