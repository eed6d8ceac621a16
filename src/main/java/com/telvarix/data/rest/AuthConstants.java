/*
 * Fixed OAuth client identifier, client secret and grant-type names for this package.
 */
package com.telvarix.data.rest;

class AuthConstants
{
    static String CLIENT = "android";
    static String SECRET = "YOUR_CLIENT_SECRET";
    static String GRANT_PASSWORD = "password";
    static String GRANT_REFRESH = "refresh_token";
}
