/*
 * Shows an about screen with a package-specific logo, but only for a package whose name ends in
 * "yadi".
 */
package com.midaza.ring.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.ring.PkgManager;
import com.midaza.ring.yadi.R;

public class AboutActivity extends RingBaseActivity {
    @ViewInject(id = R.id.iv_logo)
    ImageView mLogoIv;

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "关于我们");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For any other package name no content view is set, and mLogoIv stays uninjected, so it
        // must not be touched outside this branch.
        if (PkgManager.getInstance().getPkgName().endsWith("yadi")) {
            setContentView(R.layout.activity_about);
            // Injection has to follow setContentView so the logo view can be found.
            ViewInjecter.inject(this);
            mLogoIv.setImageResource(PkgManager.getInstance().getLogo());
        }

    }
}
