/*
 * Returns true when the support_thumbnail boolean resource is false, which switches
 * AsyncBitmapLoader to covers chosen by extension.
 */
package com.renmetor.filemanager.ui.media.videohistory;

import android.content.Context;

import com.renmetor.filemanager.R;

public class ProductUtil {

    public static boolean isBadSupportThumbnail(Context context) {
        return !context.getResources().getBoolean(R.bool.support_thumbnail);
    }

}
