/*
 * Lazily created singleton that builds cloud storage requests with RequestFactory and hands them
 * to the TransportOperator singleton, along with the caller's listener and UI handler. Each method
 * returns sendRequest's result, except where uploadInit returns false early. A null or empty id or
 * path throws IllegalArgumentException before any request is built. uploadInit instead checks that
 * the local file exists and is not empty, shows a toast and returns false otherwise.
 */
package com.renmetor.filemanager.cloud;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.transport.Request;
import com.renmetor.filemanager.cloud.transport.RequestFactory;
import com.renmetor.filemanager.cloud.transport.TaskListener;
import com.renmetor.filemanager.cloud.transport.TransportOperator;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.cloud.util.MyLogger;

import java.io.File;

public class LetvCloudApiManager {

    private static MyLogger sLogger = MyLogger.getLogger(LetvCloudApiManager.class.getName());

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static LetvCloudApiManager sInstance = null;

    private Context mContext;

    public static LetvCloudApiManager getInstance() {
        if (sInstance == null) {
            sInstance = new LetvCloudApiManager();
        }
        return sInstance;
    }

    private LetvCloudApiManager() {
        // Uses the application object, so toasts and the transport get a context that lives as
        // long as the app.
        mContext = LetvFileManagerApplication.getApplication();
    }

    /**
     * 列目录
     * @param id 目录id
     * @param path 目录路径
     * @param listener 异步回调
     * @param oUIHandler 结果返回UI线程的handler对象
     * @return
     */
    public boolean listDir(String id, String path, TaskListener listener, Handler oUIHandler) {

        // The id is required even for "/", where it is never sent.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException();
        }

        Request req;

        // Only exactly "/" gets the root request; every other path uses the list request.
        if("/".equals(path)){
            //根目录列表请求
            req = RequestFactory.build(Request.RequestType.REQ_TYPE_ROOT_LIST);
        }else{
            //其它
            req = RequestFactory.build(Request.RequestType.REQ_TYPE_LIST);
            //回收站
            if(path.startsWith("/recycle")){
                //type为 -1代表回收站
                req.addGetParameter("type", "-1");
                // The top of the recycle bin sends no pid, while a path below it, such as
                // "/recycle/x", sends the id as pid.
                if (!"/recycle".equals(path)) {
                    req.addGetParameter("pid", id);
                }

            }else if(path.startsWith("/home")){
                //type为 1 代表用户文件夹
                req.addGetParameter("type", "1");
                if (!"/home".equals(path)) {
                    req.addGetParameter("pid", id);
                }
            }
        }

        // Every listing carries the path, including root. A path under neither prefix, e.g.
        // "/other", gets only this parameter.
        req.addGetParameter("path", path);

        TransportOperator to=TransportOperator.getInstance(mContext);

        return to.sendRequest(req, listener, oUIHandler);

    }

    /**
     * 删除文件或者目录
     * @param id 删除的文件或者目录的id
     * @param listener 异步回调
     * @param oUIHandler 结果返回UI线程的handler对象
     * @return
     */
    public boolean delete(String id, TaskListener listener, Handler oUIHandler) {

        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException();
        }

        Request req = RequestFactory.build(Request.RequestType.REQ_TYPE_DELETE);

        // The id goes as a GET parameter here, as in restore.
        req.addGetParameter("fid", id);

        return TransportOperator.getInstance(mContext).sendRequest(req, listener, oUIHandler);

    }

    /**
     * 清空回收站
     * @param listener 异步回调
     * @param oUIHandler 结果返回UI线程的handler对象
     * @return
     */
    public boolean cleanRecycle(TaskListener listener, Handler oUIHandler) {

        // Sends no parameters.
        Request req = RequestFactory.build(Request.RequestType.REQ_TYPE_CLEAN);

        return TransportOperator.getInstance(mContext).sendRequest(req, listener, oUIHandler);

    }

    /**
     * 从回收站恢复文件
     * @param id 恢复文件的id
     * @param listener 异步回调
     * @param oUIHandler 结果返回UI线程的handler对象
     * @return
     */
    public boolean restore(String id, TaskListener listener, Handler oUIHandler) {

        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException();
        }

        Request req = RequestFactory.build(Request.RequestType.REQ_TYPE_RESTORE);

        req.addGetParameter("fid", id);

        return TransportOperator.getInstance(mContext).sendRequest(req, listener, oUIHandler);

    }

    /**
     * 上传初始化
     * @param path 文件路径
     * @param oUIHandler 结果返回UI线程的handler对象
     * @return
     */
    public boolean uploadInit(String path, TaskListener listener, Handler oUIHandler ) {
        // Stays false when either local check fails, and no request is sent then.
        boolean ret = false;
        // Checked before the size so a missing file gets its own message, since File.length() also
        // returns 0 for a missing file.
        if(!CloudUtils.isFileExisted(path)) {
            sLogger.d("=======file not found in uploadCheck");
            Toast.makeText(mContext, mContext.getString(R.string.toast_upload_failed_due_to_file_not_found), Toast.LENGTH_LONG).show();
            return ret;
        }
        
        File f = new File(path);
        if(0 == f.length()) {
            sLogger.d("=======file size is 0 in uploadCheck");
            Toast.makeText(mContext, mContext.getString(R.string.toast_upload_failed_due_to_file_size_zero), Toast.LENGTH_LONG).show();
            return ret;
        }
        
        Request req = RequestFactory.build(Request.RequestType.REQ_TYPE_UPLOAD_INIT);
        // Only the name taken from the path is sent; the length checked above is not.
        req.addGetParameter("fname", CloudUtils.getFilenameByPath(path));

        TransportOperator to= TransportOperator.getInstance(mContext);
        ret = to.sendRequest(req, listener, oUIHandler);
        return ret;
        
    }

    /**
     * 获取下载url
     * @param id 下载文件的id
     * @param listener 异步回调
     * @param oUIHandler 结果返回UI线程的handler对象
     * @return
     */
    public boolean getCloudFileDownUrl(String id, TaskListener listener, Handler oUIHandler) {

        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException();
        }

        Request req = RequestFactory.build(Request.RequestType.REQ_TYPE_DOWNURL);

        // Unlike delete and restore, the id goes as a POST parameter.
        req.addPostParameter("fid", id);

        return TransportOperator.getInstance(mContext).sendRequest(req, listener, oUIHandler);
    }

}
