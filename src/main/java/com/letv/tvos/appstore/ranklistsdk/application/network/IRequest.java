package com.letv.tvos.appstore.ranklistsdk.application.network;

import java.lang.reflect.Type;

/**
 * One call of the store API: its address, the type its entity is read as, and, once it has run,
 * the reply.
 */
public class IRequest<T> {

    final String url;
    final Type type;
    OnNetworkCompleteListener<T> listener;
    ResponseObject<T> response;

    IRequest(String url, Type type) {
        this.url = url;
        this.type = type;
    }

    public void setOnNetworkCompleteListener(OnNetworkCompleteListener<T> listener) {
        this.listener = listener;
    }

    /** Runs the request; the listener set before hears how it ended. */
    public void start() {
        HttpRequestManager.getInstance().start(this, listener);
    }

    public ResponseObject<T> getResponseObject() {
        return response;
    }
}
