/*
 * Opens local files in another app with an ACTION_VIEW intent, choosing the MIME type from the
 * file's extension. viewFile picks the path, passes it to getMimeType, and starts the activity. If
 * the launch throws, it shows a toast instead. getMimeTypeByExt uses the same extension mapping
 * when only the bare extension is known.
 */
package com.renmetor.filemanager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.letv.util.MimeUtils;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.util.MyLogger;

import java.io.File;
import java.util.ArrayList;

public class IntentBuilder {
    private static MyLogger sLogger = MyLogger.getLogger(IntentBuilder.class
            .getName());

    /**
     * The explicit path takes priority over lFileInfo.filePath. If both are null, nothing happens
     * and no toast is shown.
     */
    public static void viewFile(Context context, FileInfo lFileInfo, String path, ArrayList<String> imagePaths) {
        String filePath = null;
        if (path != null) {
            filePath = path;
        } else if (lFileInfo != null) {
            filePath = lFileInfo.filePath;
        }
        String type = null;
        if (filePath != null) {
            type = getMimeType(filePath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // type, so that case also ends in the "not supported" toast.
            try {
                intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,
                        context.getString(R.string.toast_file_type_not_support),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getMimeType(String filePath) {
        int dotPosition;
        String end;
        if (!TextUtils.isEmpty(filePath)) {
            // Stripping CR and LF keeps a trailing line break out of the extension, so
            // "clip.mp4\n" still yields "mp4".
            filePath = filePath.replace("\r", "").replace("\n", "");
        }
        String type = null;
        // The last dot is used, so "movie.final.mkv" gives "mkv". A name with no dot gets the
        // wildcard type, which lets the system offer any viewer.
        dotPosition = filePath.lastIndexOf('.');
        if (-1 == dotPosition) {
            type = "*/*";
        } else {
            end = filePath.substring(dotPosition + 1, filePath.length());
            if ("apk".equalsIgnoreCase(end)) {
                // Every casing of apk maps to the package type.
                type = "application/vnd.android.package-archive";
            } else {
                type = MimeUtils.guessMimeTypeFromExtension(end.toLowerCase());
                if (type == null) {
                    type = "*/*";
                }
            }
        }
        return type;
    }

    /**
     * Takes the extension without its dot and skips the line-break stripping that getMimeType
     * does.
     */
    public static String getMimeTypeByExt(String extName) {
        String type = null;
        if ("apk".equalsIgnoreCase(extName)) {
            type = "application/vnd.android.package-archive";
        } else {
            type = MimeUtils.guessMimeTypeFromExtension(extName
                    .toLowerCase());
            if (type == null) {
                type = "*/*";
            }
        }
        return type;
    }
}
