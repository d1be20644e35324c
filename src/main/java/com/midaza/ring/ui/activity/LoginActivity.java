/*
 * Logs in offline: a non-empty phone number becomes the id and username of a local user with a
 * fixed default profile (guest nickname, sex 1, 170 stature, 60 weight, 1000 target steps). The
 * user is saved to the public database, login state goes to SpUtils, and the app moves on to
 * UserLoginedActivity. The password field is never read, and the second button only reports that
 * single-device mode is supported.
 */
package com.midaza.ring.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.PkgManager;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.User;
import com.midaza.ring.data.sp.SpUtils;
import com.midaza.ring.yadi.R;

public class LoginActivity extends RingBaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.editText)
    EditText mPhoneEt;

    @ViewInject(id = R.id.editText2)
    EditText mPwdEt;

    @ViewInject(id = R.id.imageView)
    ImageView mLogoIv;

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        return new BaseTitle.BaseTitleParams();
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseTitle().setHeight(1);
        setContentView(R.layout.activity_login);
        // Must come after setContentView so the fields resolve against the login layout.
        ViewInjecter.inject(this);
        mLogoIv.setImageResource(PkgManager.getInstance().getLogo());

        findViewById(R.id.button).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button) {
            String phone = mPhoneEt.getText().toString();
            // Only an empty field is rejected; a value of spaces is accepted as a phone number.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast("请输入手机号");
            } else {
                User user = new User();
                user.setId(phone);
                user.setUsername(phone);
                user.setNickname("游客");
                user.setSex(1);
                user.setStature(170);
                user.setWeight(60);
                user.setTargetStep(1000);
                // Saving through replace comes before saveLoginState, which records the same id as
                // the last logged-in user.
                PublicDbHelper.getInstance().replace(user, null);
                SpUtils.saveLoginState(user);
                launchActivity(UserLoginedActivity.class);
                // Finishing removes login from the back stack, so Back does not return here.
                finish();
            }
        } else if (id == R.id.button2) {
            ToastUtils.showToast("目前只支持单机模式");
        }
    }
}
