/*
 * Holds a single shared set of device and app identifiers and renders them as a query string.
 */
package com.ralnelia.lohsy.ljsomsh;

public class DeviceInfo {
    // 设备id
    public String device;
    // 包名
    public String packageName;
    // 版本号
    public String versionNo;
    // 构建号
    public String buildNo;

    private static DeviceInfo instance = new DeviceInfo();

    public String toString() {
        // Example: device "d1", package "p", version "1" and build "7" give
        // device=d1&packagename=p&verno=1&buildno=7. Values are not encoded, and an unset field
        // prints as null.
        StringBuffer bldr = new StringBuffer();
        bldr.append("device=");
        bldr.append(this.device);
        bldr.append("&packagename=");
        bldr.append(this.packageName);
        bldr.append("&verno=");
        bldr.append(this.versionNo);
        bldr.append("&buildno=");
        bldr.append(this.buildNo);
        return bldr.toString();
    }

    public static DeviceInfo getInstance() {
        return DeviceInfo.instance;
    }
}
