/*
 * Lets the user edit their nickname, save it to the server and return the new value to the caller.
 * The starting text arrives as the "name" extra, is kept in originalNickname, and fills the box
 * with the cursor at the end. NicknameWatcher filters each edit and caps the text at 10
 * characters. The save button sends the trimmed text through updateUserProfile only when it is
 * non-empty and differs from the original. On success the screen finishes with RESULT_OK and the
 * text under MODIFY_NICKNAME_KEY.
 */
package com.qualarel.smh.client.function.mine;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.ChatEditText;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人信息界面
 */

public class PersonalEditActivity extends BaseActivity {

    /**
     * PersonInfoActivity reads the saved nickname under this key when its request-4 result
     * arrives.
     */
    public static final String MODIFY_NICKNAME_KEY = "editactivity.key";

    private TextView saveButton;// 保存按钮
    private String originalNickname = "";// 原昵称,刚传进来的
    private boolean selfChanging = true;// 是否处理文本变化,代码修改文本时为 false
    EditText nicknameEdit;// 昵称编辑框

    private MineApi mineApi;

    @Override
    public void initView() {
        // 绑定布局
        setContentView(R.layout.activity_me_edit);
        // 标题
        TitleBar.addTitle(this, "");
        // 编辑文本
        nicknameEdit = (EditText) findViewById(R.id.act_me_edit_nickname);
        // 保存按钮
        saveButton = (TextView) findViewById(R.id.act_me_edit_btn);

    }

    @Override
    public void initData() {
        mineApi = ServiceFactory.createService(MineApi.class);

        // 设置编辑框的内容
        originalNickname = getIntent().getStringExtra("name");
        nicknameEdit.setText(originalNickname);
        nicknameEdit.setSelection(nicknameEdit.length());
    }

    @Override
    public void initListener() {
        // 保存修改
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input shows a toast. Input that equals the original after trimming does
                // nothing and sends no request.
                if (nicknameEdit.getText().toString().trim().length() != 0) {
                    if (!originalNickname.equals(nicknameEdit.getText().toString().trim())) {
                        saveNickname();
                    }
                } else {
                    ToastUtil.show(saveButton, getString(R.string.personal_edit_none_name), -1);
                }

            }
        });

        nicknameEdit.addTextChangedListener(new NicknameWatcher());

    }

    /**
     * 将用户昵称修改后上传到服务器
     */
    private void saveNickname() {

        Map<String, String> map = new HashMap<>();
        // The server receives the trimmed text.
        map.put("nickname", nicknameEdit.getText().toString().trim());
        map.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        mineApi.updateUserProfile(map).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                ToastUtil.show(saveButton, result.getInfo(), -1);
                Intent intent = new Intent();
                // The caller receives the text exactly as it stands in the box.
                intent.putExtra(MODIFY_NICKNAME_KEY, nicknameEdit.getText().toString());
                setResult(RESULT_OK, intent);
                // The screen closes only on success; on failure the user stays here with the
                // message and can try again.
                finish();
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(saveButton, result.getInfo(), -1);
            }
        });
    }

    private class NicknameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The setText calls below re-enter afterTextChanged. With the flag now false, that
            // nested call skips the filtering and only resets the flag, so each user edit is
            // filtered once.
            if (selfChanging) {
                // 标记自己在变化中
                selfChanging = false;
                // 看有没有输入emoji或乱码,去掉后再显示光标的位置
                String replaceStr = ChatEditText.filterText(nicknameEdit.getText().toString());
                String newStr = replaceStr.replaceAll("", "");
                // number counts the characters the filter removed and pulls the cursor back by
                // that many. For example, 8 characters filtered to 7 with the cursor at 8 leaves
                // the cursor at 7.
                int number = nicknameEdit.getText().toString().length() - newStr.length();
                int positon = nicknameEdit.getSelectionStart();
                positon = positon - number;
                // 判断长度是否达到10
                if (nicknameEdit.getText().length() >= 10) {
                    if (newStr.length() >= 10) {
                        newStr = newStr.substring(0, 10);
                        if (positon > newStr.length()) {
                            positon = newStr.length();
                        }
                    }

                    ToastUtil.show(nicknameEdit, "最多输入10个字符", -1);
                    nicknameEdit.setText(newStr);
                    nicknameEdit.setSelection(positon);
                } else {
                    nicknameEdit.setText(newStr);
                    nicknameEdit.setSelection(positon);
                }

            }
            // Runs in both the outer and the nested call, restoring the flag for the next user
            // edit.
            selfChanging = true;
        }
    }
}
