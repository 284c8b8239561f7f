/*
 * Builds the username/password login form and copies every edit of its two text fields into the
 * object returned by LoginInfor.getInstance(). Code that later reads that object therefore sees
 * the current input without touching these views. Each keystroke overwrites the stored value, so
 * nothing is collected on a button press.
 */
package com.selretix.teajxc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.selretix.teajxc.bean.LoginInfor;

/**
 * 账号密码登录：把输入的用户名和密码写入LoginInfor
 */
public class AccountFragment extends Fragment {

    /**
     * Factory that takes no arguments: the fragment stores nothing in a Bundle, so a plain
     * constructor call is all it needs.
     */
    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Fetched once each time the view is created, and captured by both watchers below.
        LoginInfor loginInfor = LoginInfor.getInstance();
        TextInputEditText tie_user_name = view.findViewById(R.id.tie_user_name);
        tie_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so clearing the field stores an empty
                // string instead of leaving the old name.
                loginInfor.setUsername(s.toString());
            }
        });
        TextInputEditText tie_pwd = view.findViewById(R.id.tie_pwd);
        tie_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password follows the same pattern: the latest full text of the field
                // replaces the stored value on each change.
                loginInfor.setPwd(s.toString());
            }
        });
        return view;
    }
}
