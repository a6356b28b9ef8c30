/*
 * Inflates the nick_name_change layout and keeps a reference to its nickname EditText; no listener
 * or save logic is attached to it here.
 */
package com.rallefen.yw.ui.activity.user;

import android.os.Bundle;
import android.widget.EditText;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.yw.R;

/**
 * 更改用户昵称界面
 * 
 */
public class NickNameChangeActivity extends PdwActivityBase {

	private EditText mEtNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nick_name_change);

		initViews();
	}

	private void initViews() {
		mEtNickName = (EditText)findViewById(R.id.et_nick_name);

	}
}
