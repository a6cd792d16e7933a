/*
 * Base activity that keeps itself as mContext and dismisses a busy dialog that is still showing
 * before the activity is destroyed.
 */
package com.telnozo.sdk.fuyao.login;

import android.content.Context;
import android.os.Bundle;

import com.base.util.ActivityBase;
import com.telnozo.view.fuyao.ProgressHUD;

/** Base of the fuyao account screens: the context to toast with and the busy indicator. */
public class BaseActivity extends ActivityBase {

    protected Context mContext;
    protected ProgressHUD _pdPUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (_pdPUD != null && _pdPUD.isShowing()) {
            _pdPUD.dismiss();
        }
        super.onDestroy();
    }
}
