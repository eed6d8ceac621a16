/*
 * Collects device facts into public fields: build properties, RAM in MiB, a derived device UUID
 * and the IMEI. GetDeviceInformation fills an instance, while GetDeviceID is static and can be
 * called alone. Fields that a return path skips stay null or 0. The width and height fields are
 * only zeroed by the constructor.
 */
package com.telvarix.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class Device {
    public String	DeviceID;
    public String	Imei;
    public String	IndustrialDeviceName;
    public String	Model;		// Device model
    public String	Product;	// Device Product
    public String	Brand;		// The brand (e.g., carrier) the software is customized for, if any
    public String	Display;	// A build ID string meant for displaying to the user
    public String	Cpu;
    public String	Manufacture;	// The consumer-visible brand with which the product/hardware will be associated
    public String	Version;
    /**
     * Both RAM fields are in MiB, or 0 on systems older than API 16.
     */
    public long     TotalOfRam;
    public long     AvailableOfRam;

    public int		Device_Width;
    public int 		Device_Height;

    public Device() {
        Device_Width = 0;
        Device_Height = 0;
    }

    @SuppressLint("HardwareIds")
    public void GetDeviceInformation(Context context) {
        try {
            Version = Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
            IndustrialDeviceName = Build.DEVICE;
            Model = Build.MODEL;
            Product = Build.PRODUCT;
            Brand = Build.BRAND;
            Display = Build.DISPLAY;
            Cpu = Build.HARDWARE;
            Manufacture = Build.MANUFACTURER;

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing ActivityManager returns before RAM, DeviceID and Imei are set, leaving
            // them at 0 or null.
            if(activityManager == null)
                return;
            activityManager.getMemoryInfo(mi);
            // MemoryInfo.totalMem exists from API 16. Dividing by 0x100000 gives MiB: 3221225472
            // bytes becomes 3072.
            if(Telvarix.apiBiggerThan(Build.VERSION_CODES.JELLY_BEAN)) {
                TotalOfRam = mi.totalMem / 0x100000L;
                AvailableOfRam = mi.availMem / 0x100000L;
            }else{
                TotalOfRam = 0;
                AvailableOfRam = 0;
            }

            DeviceID = Device.GetDeviceID(context);

            TelephonyManager telephonyManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without READ_PHONE_STATE, Imei stays null. DeviceID is null too, because GetDeviceID
            // makes the same permission check.
            if (ActivityCompat.checkSelfPermission(context,  Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if(telephonyManager == null)
                return;
            Imei = telephonyManager.getDeviceId();



        }catch (Exception ex){
            // On any exception the build fields and DeviceID are set again. RAM and Imei keep
            // whatever was assigned before the throw.
            Version = Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
            IndustrialDeviceName = Build.DEVICE;
            Model = Build.MODEL;
            Product = Build.PRODUCT;
            Brand = Build.BRAND;
            Display = Build.DISPLAY;
            Cpu = Build.HARDWARE;
            Manufacture = Build.MANUFACTURER;
            DeviceID = Device.GetDeviceID(context);
        }
    }

    /**
     * Returns null without READ_PHONE_STATE or without a TelephonyManager; otherwise it returns
     * the same UUID string for the same three inputs.
     */
    @SuppressLint("HardwareIds")
    public static String GetDeviceID(Context context) {

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(context,  Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if(tm == null)
            return null;

        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null", so hashCode never sees null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The high 64 bits are androidId's hash, sign-extended from int. The low 64 bits OR the
        // device id's hash, shifted into the upper 32 bits, with the SIM serial's hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();

        return deviceId;
    }
}
