/*
 * Shows short toasts through one shared Toast, cancelling the previous one first so rapid calls
 * replace the message on screen instead of queueing behind it. Empty text, or a resource that
 * resolves to empty text, shows nothing.
 */
package com.dalvatix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    protected static Toast mToast = null;

    public static void show(Context context, String info) {
        if (TextUtils.isEmpty(info))
        	return;
        
        if (mToast == null) {
            mToast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        }else{
        	mToast.cancel();
        	mToast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
    
    public static void show(Context context, int info) {
        // The resource id is resolved here only to test for empty text; makeText resolves it
        // again.
        if (TextUtils.isEmpty(context.getString(info)))
            return;

        if (mToast == null) {
            mToast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        } else {
            mToast.cancel();
            mToast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
