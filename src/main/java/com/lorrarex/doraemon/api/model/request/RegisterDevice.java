/*
 * Describes the current device. The UDID comes from UDIDUtils at construction. The operating
 * system type and version, device name, client version and push token are passed in by the caller
 * and are fixed afterwards.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.util.UDIDUtils;

public class RegisterDevice {
    private final String udid;
    private final String osType;
    private final String osVersion;
    private final String deviceName;
    private final String clientVersion;
    private final String pushToken;

    public RegisterDevice(String osType, String osVersion, String deviceName, String clientVersion, String pushToken) {
        this.udid = UDIDUtils.getUDID();
        this.osType = osType;
        this.osVersion = osVersion;
        this.deviceName = deviceName;
        this.clientVersion = clientVersion;
        this.pushToken = pushToken;
    }
}
