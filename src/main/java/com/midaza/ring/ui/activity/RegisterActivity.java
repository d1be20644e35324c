/*
 * Shows the registration screen: it inflates the layout, injects the phone, code and two button
 * fields by id, and sets the title to "注册" with the default home action.
 */
package com.midaza.ring.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.ring.yadi.R;

public class RegisterActivity extends RingBaseActivity {

	@ViewInject(id = R.id.editText)
	EditText mPhoneEt;
	@ViewInject(id = R.id.editText2)
	EditText mCodeEt;
	@ViewInject(id = R.id.button2)
	Button mNextBtn;
	@ViewInject(id = R.id.button)
	Button mGetCodeBtn;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Injection looks the fields up in the layout that was just set, so it has to come after
		// setContentView.
		ViewInjecter.inject(this);
	}

	@Override
	protected BaseTitle.BaseTitleParams getBaseTitleParams() {
		return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "注册");
	}

}
