/*
 * Turns a failed Retrofit call into feedback: the error kind picks a log line under the caller's
 * tag and, for three kinds, a short toast on the given activity.
 */
package com.melvolia.southmoney.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import retrofit.RetrofitError;

public class MyRetrofitError {
    public static void error(RetrofitError retrofitError, Activity activity, String TAG) {
        switch (retrofitError.getKind()) {

            case NETWORK:
                Log.e(TAG, "ERROR:请检查网络");
                Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                break;
            case CONVERSION:
                Log.e(TAG, "ERROR:请重新输入");
                Toast.makeText(activity, "请重新输入", Toast.LENGTH_SHORT).show();
                break;
            case HTTP:
                // Only the HTTP kind carries a server response, so status and reason are read in
                // this branch alone.
                Log.e(TAG, "错误代码:" + retrofitError.getResponse().getStatus() +
                        "错误原因:" + retrofitError.getResponse().getReason());
                Toast.makeText(activity, "HTTP", Toast.LENGTH_SHORT).show();
                break;
            // Unexpected errors are logged without a toast.
            case UNEXPECTED:
                Log.e(TAG, "ERROR:未知错误");
                break;
            default:
        }

    }

}
