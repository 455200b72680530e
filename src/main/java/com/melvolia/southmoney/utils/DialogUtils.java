/*
 * Shows a dialog anchored to the bottom of the screen that spans the full screen width and uses
 * layout_dialog as its content. It returns the inflated view so the caller can wire its controls,
 * and the caller closes the dialog through dismiss.
 */
package com.melvolia.southmoney.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melvolia.southmoney.R;

public class DialogUtils {

    // alert dialog showing @layout/layout_dialog
    private Dialog mDialog;

    private Context mContext;

    private View mDialogView;

    private Activity mActivity;

    public DialogUtils(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    public View showDialog() {
        // set alert pane from bottom
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // show runs before setContentView because AlertDialog installs its own layout when first
        // shown, and content set earlier would be replaced.
        mDialog.show();

        mDialogView = View.inflate(mContext.getApplicationContext(), R.layout.layout_dialog, null);
        mDialog.getWindow().setContentView(mDialogView);

        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Matching the window width to the display width makes the pane span the whole screen.
        lp.width = display.getWidth(); //设置宽度
        mDialog.getWindow().setAttributes(lp);
        return mDialogView;
    }

    public void dismiss() {
        // The null check lets dismiss be called before showDialog without error.
        if (mDialog != null)
            mDialog.dismiss();
    }
}
