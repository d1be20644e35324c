/*
 * Profile tab listing the user's account fields as plain, non-clickable text rows, with an edit
 * link that opens UserChangeActivity. Nothing here forces onFirstVisible, so the adapter and the
 * CMD_USER_CHANGED subscription appear only once the host marks the fragment visible. After that,
 * each user-change message rebuilds the rows from UserManager, and onDestroyView unsubscribes.
 */
package com.midaza.ring.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.Message;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.model.User;
import com.midaza.ring.ui.activity.UserChangeActivity;
import com.midaza.ring.yadi.R;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener, MessageDispatcher.MessageListener {

    @ViewInject(id = R.id.tv_edit)
    TextView mEditTv;
    @ViewInject(id = R.id.listView)
    ListView mListView;

    @ViewInject(id = R.id.iv_logo_title)
    ImageView mLogoTitleIv;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        ViewInjecter.inject(this, view);
        mLogoTitleIv.setImageResource(PkgManager.getInstance().getLogoTitle());

        mEditTv.setTextColor(PkgManager.getInstance().getThemeColor());
        mEditTv.setOnClickListener(this);

        return view;
    }

    @Override
    protected void onFirstVisible() {
        mListView.setDividerHeight(0);
        // A fresh adapter per view is needed because onFirstVisible runs again after the view is
        // recreated. refreshData depends on mAdapter existing, so it can only run after this line.
        mListView.setAdapter(mAdapter = new MyAdapter());
        refreshData();

        for (int cmd : mCmds) {
            MessageDispatcher.addListener(cmd, this);
        }
    }

    /**
     * Only user changes are listened for; added in onFirstVisible and removed in onDestroyView.
     */
    int[] mCmds = new int[]{
            Message.CMD_USER_CHANGED,
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        for (int cmd : mCmds) {
            MessageDispatcher.removeListener(cmd, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the edit link is wired to this listener.
        switch (v.getId()) {
            case R.id.tv_edit:
                ((BaseActivity) getActivity()).launchActivity(UserChangeActivity.class);
                break;
        }
    }

    @Override
    public void onMessage(int cmd, Object obj) {
        if (cmd == Message.CMD_USER_CHANGED) {
            refreshData();
        }
    }

    void refreshData() {
        User user = UserManager.getInstance().getUser();

        // Rows follow this fixed order; the phone and email rows show a label with no value.
        List<String> items = new ArrayList<>();
        items.add("帐号：" + user.getUsername());
        items.add("昵称：" + user.getNickname());
        items.add("手机：");
        items.add("邮箱：");
        items.add("性别：" + user.getSexStr());
        items.add("生日：" + user.getBirthdateStr());
        items.add("身高：" + user.getStature() + " CM");
        items.add("体重：" + user.getWeight() + " KG");

        mAdapter.replaceAll(items);
    }

    MyAdapter mAdapter;

    class MyAdapter extends HoldViewAdapter<String> {

        /**
         * 15dp is converted once per adapter. Rows use the full value horizontally and half of it
         * vertically.
         */
        int padding = DimensionUtils.getPixelFromDp(15);

        /**
         * Every row reports disabled, so the list gives no click or highlight feedback.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        protected ViewHolder<String> onCreateViewHolder() {
            return new ViewHolder<String>() {

                // Each holder keeps the single TextView made in createView, which must run before
                // fillData sets its text.
                TextView tv;

                @Override
                public View createView(int i, ViewGroup viewGroup) {
                    tv = new TextView(viewGroup.getContext());
                    tv.setPadding(padding, padding / 2, padding, padding / 2);
                    ViewUtils.setTextSize(tv, 18);
                    return tv;
                }

                @Override
                public void fillData(int i, String item) {
                    tv.setText(item);
                }
            };
        }
    }
}
