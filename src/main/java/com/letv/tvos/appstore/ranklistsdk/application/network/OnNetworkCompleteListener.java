package com.letv.tvos.appstore.ranklistsdk.application.network;

/**
 * How a request ended, told on the main thread.
 */
public interface OnNetworkCompleteListener<T> {

    void onNetworkCompleteSuccess(IRequest<T> request, String message);

    void onNetworkCompleteFailed(IRequest<T> request, String message);
}
