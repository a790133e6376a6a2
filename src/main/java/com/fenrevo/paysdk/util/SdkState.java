/*
 * Keeps one integer state in a shared instance that the first getInstance call creates. setState
 * stores any value it is given without checking it.
 */
package com.fenrevo.paysdk.util;

/**
 * SDK状态：-1 未初始化
 */
public class SdkState {
    private static SdkState instance = null;
    private int state = -1;

    public static SdkState getInstance() {
        if (instance == null) {
            instance = new SdkState();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
