/*
 * Builds a fresh capability record for the current device from the app singleton. One set of
 * values applies when getBuildConfigIsAmazon is true; otherwise tablets and phones get separate
 * values.
 */
package com.evtetec.disneylife.framework.playback;

import com.evtetec.disneylife.managers.HorizonAppBase;

public class DeviceCap {
    /**
     * Resolved once during class initialization, so HorizonAppBase.getInstance must be ready
     * before DeviceCap is first used.
     */
    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public int DeviceType;
    public int DeliveryCapability;
    public int StreamingCapability;
    public int DownloadCapability;

    public static DeviceCap getDeviceCap(){
        DeviceCap dc = new DeviceCap();
        boolean isTablet = horizonApp.isTablet;
        if(horizonApp.getBuildConfigIsAmazon()){
            dc.DeviceType = 20057;
            dc.DownloadCapability = 30348;
            dc.StreamingCapability = 30346;
        } else {
            if (isTablet) {
                dc.DeviceType = 17;
                dc.DownloadCapability = 0x100;
                dc.StreamingCapability = 0xFE;
            } else {
                dc.DeviceType = 16;
                dc.DownloadCapability = 0x104;
                dc.StreamingCapability = 0x102;
            }
            // Set only in the else branch; in the getBuildConfigIsAmazon branch DeliveryCapability
            // stays 0, the int default.
            dc.DeliveryCapability = 0x14A;
        }
        return dc;
    }
}
