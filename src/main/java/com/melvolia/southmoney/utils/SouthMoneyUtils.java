/*
 * Shows an image from a path in a borderless dialog 90% as wide as the screen. showImage drops any
 * dialog already shown under the same tag and passes the transaction to AboutDialog.show. The
 * dialog reads its path from its arguments, loads it with Picasso and dismisses itself when the
 * image is tapped.
 */
package com.melvolia.southmoney.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.melvolia.southmoney.R;
import com.squareup.picasso.Picasso;

public class SouthMoneyUtils {

    public static void showImage(Activity activity, Context context, String path) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing the old fragment in the same transaction keeps one image dialog under this tag.
        Fragment prev = fm.findFragmentByTag("dialog_imageview");
        if (prev != null) {
            ft.remove(prev);
        }
        // show commits this transaction, and dismissing the dialog pops this back stack entry.
        ft.addToBackStack(null);

        AboutDialog dialog = new AboutDialog(context, path);
        dialog.show(ft, "dialog_imageview");
    }


    public static class AboutDialog extends DialogFragment {

        private Context mContext;
        private String mPath;

        /**
         * The framework recreates the dialog through this constructor; the path comes back from
         * the arguments.
         */
        public AboutDialog() {
            super();
        }

        /**
         * Storing the path in the arguments lets a dialog rebuilt through the empty constructor
         * find it.
         */
        public AboutDialog(Context context, String path) {
            super();
            mContext = context;
            mPath = path;
            Bundle args = new Bundle();
            args.putString("path", path);
            setArguments(args);
        }

        private ImageView mImageView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both fields are reloaded here, so the context given to the constructor is replaced
            // by the host activity.
            mContext = getActivity();
            mPath = getArguments().getString("path");
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_imageview);

            mImageView = (ImageView) dialog.findViewById(R.id.imageview);

            // The placeholder shows while loading, the error image if the load fails.
            Picasso
                    .with(mContext)
                    .load(mPath)
                    .error(R.mipmap.icon_image_error_big)
                    .placeholder(R.mipmap.icon_image_placeholder_big)
                    .into(mImageView);

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(calcDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private int calcDialogWidth() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // A 1080-pixel-wide screen gives 972.
            return (int) (metrics.widthPixels * 0.90);
        }
    }
}
