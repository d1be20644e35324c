/*
 * Builds and shows an AlertDialog from a DialogParams filled through chained setters. show reads
 * each field, hands only the set or non-empty ones to AlertDialog.Builder, and returns the dialog
 * already on screen. Both buttons and the list items share one listener field, so whichever of
 * setButton or setItems ran last supplies the callback for all of them.
 */
package com.midaza.abc.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * 带params参数的Dialog弹出工具类
 */
public class DialogShower {

    public static AlertDialog show(DialogParams params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.activity);

        //title
        if (!TextUtils.isEmpty(params.title)) {
            builder.setTitle(params.title);
        }

        //message 或者 view，二者不能共存
        if (!TextUtils.isEmpty(params.message)) {
            // When both a message and a view are set, the message wins and the view is ignored.
            builder.setMessage(params.message);
        } else if (params.view != null) {
            builder.setView(params.view);
        }

        //positive,negative
        if (!TextUtils.isEmpty(params.negativeText)) {
            // Each button is added only when its text is non-empty, so passing null or an empty
            // string for one side shows only the other button.
            builder.setNegativeButton(params.negativeText, params.onClickListener);
        }
        if (!TextUtils.isEmpty(params.positiveText)) {
            builder.setPositiveButton(params.positiveText, params.onClickListener);
        }

        //items
        if (params.items != null) {
            // A null checkedItem means setCheckeditem was never called, which gives a plain list;
            // any value, including 0, gives a single-choice list with that row checked.
            if (params.checkedItem == null) {
                builder.setItems(params.items, params.onClickListener);
            } else {
                builder.setSingleChoiceItems(params.items, params.checkedItem, params.onClickListener);
            }
        }
        // builder.show() creates the dialog and displays it in one step.
        return builder.show();
    }

    public static class DialogParams {

        private Activity activity;
        private String title;
        private String message;
        private View view;
        private String negativeText;
        private String positiveText;
        private CharSequence[] items;
        private DialogInterface.OnClickListener onClickListener;
        /**
         * Boxed so that an unset value stays null and is told apart from index 0.
         */
        private Integer checkedItem;

        public DialogParams(Activity activity) {
            this.activity = activity;
        }

        public DialogParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogParams setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogParams setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Overwrites any listener given to setItems, because both setters write the same
         * onClickListener field.
         */
        public DialogParams setButton(String negativeText, String positiveText, DialogInterface.OnClickListener onClickListener) {
            this.negativeText = negativeText;
            this.positiveText = positiveText;
            this.onClickListener = onClickListener;
            return this;
        }

        public DialogParams setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
            this.items = items;
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * 设置选中了哪一个
         */
        public DialogParams setCheckeditem(int checkedItem) {
            this.checkedItem = checkedItem;
            return this;
        }
    }
}
