/*
 * Stand-in for the P2P play engine's connection listener (the engine is a company SDK that no
 * registry serves): told when the engine is up and when it goes away.
 */
package com.letv.pp.listener;

public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
