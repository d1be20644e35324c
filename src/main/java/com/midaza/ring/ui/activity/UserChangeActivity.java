/*
 * Lets the current user edit birthday, nickname, sex, weight and height, with the fields prefilled
 * from UserManager's user. The save action checks that height, weight and birthday are filled,
 * then sends a profile request to the ring through BleService. Only in the acknowledgement
 * callback does it copy the edits into the user object, replace it in the public database,
 * dispatch CMD_USER_CHANGED and close. The birthday field opens a date picker instead of the
 * keyboard and keeps the chosen date, as a Long from DateUtils.ymd2long, in its view tag, which
 * the save step reads back.
 */
package com.midaza.ring.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.utils.DateUtils;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.base.DateDialogUtils;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.protocol.RequestData;
import com.midaza.ring.ble.utils.RingReceiver;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.User;
import com.midaza.ring.yadi.R;

import java.util.Calendar;

public class UserChangeActivity extends RingBaseActivity {

    private EditText reg_user_edit;
    /**
     * Shows the birthday as text and holds the birthdate as a Long in its tag; the tag, not the
     * text, is what gets saved.
     */
    private EditText reg_birthday_edit;
    private EditText reg_nick_edit;
    private EditText reg_weight_edit;
    private EditText reg_height_edit;
    private RadioGroup group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changeuser);

        initViews();
    }

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "修改").setAction(
                new BaseTitle.BaseAction() {

                    @Override
                    public int getDrawable() {
                        return android.R.drawable.ic_menu_save;
                    }

                    @Override
                    public void doAction(View view) {
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        String h = reg_height_edit.getText().toString();
                        String w = reg_weight_edit.getText().toString();
                        String b = reg_birthday_edit.getText().toString();
                        // Only these three fields are required; the nickname may be empty, and the
                        // username field is filled but never read back.
                        if (!TextUtils.isEmpty(h) && !TextUtils.isEmpty(w) && !TextUtils.isEmpty(b)) {

                            // The request encodes sex as 1 for the male button and 0 otherwise,
                            // while the stored user value set below uses 1 and 2.
                            final int sex = group.getCheckedRadioButtonId() == R.id.rb_male ? 1 : 0;
                            // Age is the current calendar year minus the first four characters of
                            // the birthday text taken as a year; text that begins with 1990, read
                            // thirty years later, gives 30.
                            final int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(b.substring(0, 4));
                            final float stature = Float.parseFloat(h);
                            final float weight = Float.parseFloat(w);
                            // Nothing is written locally until the ring's acknowledgement reaches
                            // this listener.
                            BleService.request(RequestData.setProfile(sex, age, stature, weight, 0).setAckListener(new RingReceiver.AckListener() {
                                @Override
                                public void onAck(boolean rst) {
                                    // The save runs for either value of rst. The birthdate comes
                                    // from the field's tag, so it does not depend on how the text
                                    // is formatted.
                                    User user =UserManager.getInstance().getUser();
                                    user.setBirthdate((Long) reg_birthday_edit.getTag());
                                    user.setSex(sex == 1 ? 1 : 2);
                                    user.setStature(stature);
                                    user.setWeight(weight);
                                    user.setNickname(reg_nick_edit.getText().toString());

                                    // The row is replaced before CMD_USER_CHANGED is dispatched,
                                    // so the write is issued before any listener is notified.
                                    PublicDbHelper.getInstance().replace(user, null);
                                    MessageDispatcher.dispatch(Message.CMD_USER_CHANGED);

                                    UserChangeActivity.this.finish();
                                }
                            }));
                        } else {
                            ToastUtils.showToast("请输入身高体重生日");
                        }
                    }
                }
        );
    }

    private void initViews() {
        User user = UserManager.getInstance().getUser();

        reg_user_edit = (EditText) findViewById(R.id.reg_user_edit);
        reg_user_edit.setText(user.getUsername());

        reg_birthday_edit = (EditText) findViewById(R.id.reg_birthday_edit);
        reg_birthday_edit.setText(user.getBirthdateStr());
        // The tag starts as the stored birthdate, so saving without opening the picker keeps the
        // same value.
        reg_birthday_edit.setTag(user.getBirthdate());
        reg_birthday_edit.setOnTouchListener(touchListener);

        reg_nick_edit = (EditText) findViewById(R.id.reg_nick_edit);
        reg_nick_edit.setText(user.getNickname());

        group = (RadioGroup)findViewById(R.id.radioGroup);
        // The stored sex is 1 for male and 2 for female, the second button.
        ((RadioButton) group.getChildAt(user.getSex() == 2 ? 1 : 0)).setChecked(true);

        reg_weight_edit = (EditText) findViewById(R.id.reg_weight_edit);
        // Weight and height are shown through String.valueOf of the stored numbers, and on save
        // the same text is parsed back with Float.parseFloat.
        reg_weight_edit.setText(String.valueOf(user.getWeight()));

        reg_height_edit = (EditText) findViewById(R.id.reg_height_edit);
        reg_height_edit.setText(String.valueOf(user.getStature()));
    }


    /**
     * Returning true for every event consumes the touch, so the birthday field takes no focus and
     * raises no keyboard; the picker opens only when the finger lifts.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.reg_birthday_edit) {
                    // These defaults (1990, month index 0, day 1) are used when no positive
                    // birthdate is stored; Calendar counts months from 0, so 0 is January.
                    int y = 1990, m = 0, d = 1;
                    // This reads the saved user, not the field's tag, so a date picked earlier in
                    // the same session is not used as the picker's starting value.
                    long b = UserManager.getInstance().getUser().getBirthdate();
                    if (b > 0) {
                        Calendar ca = Calendar.getInstance();
                        ca.setTimeInMillis(b);
                        y = ca.get(Calendar.YEAR);
                        m = ca.get(Calendar.MONTH);
                        d = ca.get(Calendar.DAY_OF_MONTH);
                    }
                    DateDialogUtils.show(UserChangeActivity.this, y, m, d, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The text shows the month plus one, without padding, so monthOfYear 4
                            // is written as 5; the tag receives the same day through ymd2long.
                            reg_birthday_edit.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            reg_birthday_edit.setTag(DateUtils.ymd2long(year, monthOfYear + 1, dayOfMonth));
                        }
                    });
                }
            }

            return true;
        }
    };
}
