/*
 * Shows a cancelable dialog holding only an image while it waits for the ring's bind result. It
 * subscribes to CMD_BIND_RET through MessageDispatcher in onCreate and unsubscribes in
 * onDetachedFromWindow. When the result arrives, it shows a toast saying whether binding succeeded
 * or failed and closes itself.
 */
package com.midaza.ring.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.ble.Message;
import com.midaza.ring.yadi.R;

public class RingBindRemindDialog extends AlertDialog implements MessageDispatcher.MessageListener{
    protected RingBindRemindDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.pic_ring_bind_btn);
        setContentView(iv);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Registration here is paired with removal when the window detaches, so the dispatcher
        // stops delivering to a dialog that is gone.
        MessageDispatcher.addListener(Message.CMD_BIND_RET, this);
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        MessageDispatcher.removeListener(Message.CMD_BIND_RET, this);
    }

    @Override
    public void onMessage(int cmd, Object obj) {
        if (cmd == Message.CMD_BIND_RET){
            // For this command the payload must be a Boolean; null or another type makes the cast
            // throw.
            boolean success = (boolean) obj;
            ToastUtils.showToast("绑定"+(success ? "成功" : "失败"));
            dismiss();
        }
    }

    /**
     * A null activity shows nothing.
     */
    public static void show(Activity activity) {
        if (activity != null) {
            new RingBindRemindDialog(activity).show();
        }
    }
}
