/*
 * Generic host that shows one fragment, whose class arrives as a Serializable extra set by launch.
 * onCreate reuses the fragment the fragment manager restored, or else instantiates the class
 * through its no-argument constructor. It then gives the content frame a fixed id and attaches the
 * fragment there only if it isn't already added. A fragment implementing BaseTitleProvider
 * supplies the title; otherwise the title stays hidden, because getBaseTitleParams here returns
 * null.
 */
package com.midaza.abc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.midaza.abc.ui.activity.BaseTitle.BaseTitleParams;

public class FragmentActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    
    private Fragment mFragment;
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back, with its saved state, from the fragment
        // manager; only a first start creates one.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(1000);
        }
        // Any failure, such as a missing class or no accessible no-argument constructor, is
        // printed and leaves mFragment null, so the content frame stays empty.
        try {
            Class<? extends Fragment> cls = (Class<? extends Fragment>) getIntent().getSerializableExtra(
                    EXTRA_FRAGMENT_CLASS);
            if (cls != null && mFragment == null) {
                mFragment = cls.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mFragment != null) {
            // This id must match the one passed to findFragmentById above, or a recreated activity
            // would not find its fragment.
            getContentLayout().setId(1000);
            if (!mFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(1000, mFragment).commit();
            }
            if (mFragment instanceof BaseTitleProvider) {
                BaseTitleParams params = ((BaseTitleProvider) mFragment).getBaseTitleParams(this);
                getBaseTitle().showFromParams(params);
            }
        }

    }

    @Override
    protected BaseTitleParams getBaseTitleParams() {
        return null;
    }

    public interface BaseTitleProvider {
        BaseTitleParams getBaseTitleParams(BaseActivity activity);
    }

    /**
     * A Class object is Serializable, so it can travel as an intent extra.
     */
    public static void launch(Activity activity, Class<? extends Fragment> fragmentCls) {
        Intent intent = new Intent(activity, FragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentCls);
        activity.startActivity(intent);
    }

}
