// Stand-in for the kobjects Base64 codec: decoding is handed on to android.util.Base64.
package org.kobjects.base64;

public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String string) {
        return android.util.Base64.decode(string, android.util.Base64.DEFAULT);
    }
}
