package com.telvarix.util;

/**
 * Points a fixed address of the app at another server: when the system property
 * {@code telvarix.server} is set (for example {@code http://127.0.0.1:8089}), the address keeps
 * its path and takes that scheme, host and port; when it is unset the address stands as written.
 */
public final class ServerAddress
{
    public static final String SETTING = "telvarix.server";

    private ServerAddress() { }

    public static String of(String address)
    {
        String server = System.getProperty(SETTING);
        if (server == null || server.isEmpty() || address == null)
            return address;
        int hostStart = address.indexOf("://");
        if (hostStart < 0)
            return address;
        int pathStart = address.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "/" : address.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }
}
