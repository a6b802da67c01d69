/*
 * Builds a Request for each RequestType with the session Cookie header, the endpoint path, the
 * method and the fixed parameters that endpoint expects. Most types use GET with platform=tv and
 * the device's Build.PRODUCT as channel. Callers add per-call parameters afterwards, and HttpTask
 * adds the token when sending.
 */
package com.renmetor.filemanager.cloud.transport;

import android.os.Build;

import com.renmetor.filemanager.cloud.util.AccountUtils;

public class RequestFactory {

    /**
     * REQ_TYPE_NONE throws IllegalArgumentException; a null type throws NullPointerException at
     * the switch.
     */
    public static Request build(Request.RequestType rt) {
        Request request = new Request();
        request.setReqType(rt);
        // The session id and UID are read when the request is built, not when it is sent.
        request.addHeader("Cookie", "session_id=" + AccountUtils.getInstance().getSessionId() + ";UID=" + AccountUtils.getInstance().getUID());
        String name = Build.PRODUCT;

        switch (rt) {
            case REQ_TYPE_LIST:
                request.setPath("ledisk/list/index");
                request.setMethodType("GET");
                request.addGetParameter("platform", "tv");
                request.addGetParameter("channel", name);
                break;
            case REQ_TYPE_ROOT_LIST:
                request.setPath("ledisk/rlist/index");
                request.setMethodType("GET");
                request.addGetParameter("platform", "tv");
                request.addGetParameter("channel", name);
                break;
            // Sets only the method, with no path or parameters.
            case REQ_TYPE_UPLOAD:
                request.setMethodType("POST");
                break;
            case REQ_TYPE_DELETE:
                request.setPath("ledisk/delete/index");
                request.setMethodType("GET");
                request.addGetParameter("platform", "tv");
                request.addGetParameter("channel", name);
                break;
            // Uses POST with no preset parameters, unlike the GET delete.
            case REQ_TYPE_DELETE_GROUP:
                request.setPath("ledisk/delete/index");
                request.setMethodType("POST");
                break;
            case REQ_TYPE_CLEAN:
                request.setPath("ledisk/clean/cleanall");
                request.setMethodType("GET");
                request.addGetParameter("platform", "tv");
                request.addGetParameter("channel", name);
                break;
            case REQ_TYPE_DELETE_RECYCLE_FILE:
                request.setPath("ledisk/clean/index");
                request.setMethodType("GET");
                request.addGetParameter("platform", "tv");
                request.addGetParameter("channel", name);
                break;
            case REQ_TYPE_RESTORE:
                request.setPath("ledisk/restore/index");
                request.setMethodType("GET");
                request.addGetParameter("platform", "tv");
                request.addGetParameter("channel", name);
                break;
            case REQ_TYPE_UPLOAD_INIT:
                request.setPath("ledisk/upload/index");
                request.setMethodType("GET");
                request.addGetParameter("platform", "tv");
                // Upload init is the only type that sends platformid.
                request.addGetParameter("platformid", "100103");
                request.addGetParameter("channel", name);
                break;

            // platform goes in the body and channel in the query; HttpTask also adds sso_tk to the
            // body for this path.
            case REQ_TYPE_DOWNURL:
					request.setPath("ledisk/download/index");
					request.setMethodType("POST");
					request.addPostParameter("platform", "tv");
					request.addGetParameter("channel", name);
            	break;

            default:
                throw new IllegalArgumentException("illegal request type " + rt);
        }

        return request;
    }
}
