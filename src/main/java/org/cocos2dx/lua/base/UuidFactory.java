/*
 * Makes a new DeviceIdentity on each call, from the context HcplayApiFactory holds, and returns
 * its device id.
 */
package org.cocos2dx.lua.base;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.paysdk.common2.DeviceIdentity;

/**
 * 设备UUID：与SDK共用 DeviceIdentity 保存的同一个UUID。
 */
public class UuidFactory {

    public String getDeviceUuid() {
        return new DeviceIdentity(HcplayApiFactory.getInstance().getContext()).getDeviceId();
    }
}
