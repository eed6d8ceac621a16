/*
 * Plain holder for one application release: its version numbers, minimum SDK, change log, package
 * bytes and active and forced-update flags.
 */
package com.telvarix.data.model;

public class AppVersion {
    public int ID;
    public int VersionCode;
    public int MinSDK;
    public String VersionName;
    public String UpdateDate;
    public String ChangeLog;
    public byte[] ApkPackage;
    public boolean IsActive;
    public boolean Forcible;
}
