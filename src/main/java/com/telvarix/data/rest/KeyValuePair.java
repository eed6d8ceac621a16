package com.telvarix.data.rest;

/**
 * One form field: a key and its value, sent in list order by postUtlEncoded.
 */
public class KeyValuePair
{
    public String Key;
    public String Value;

    public KeyValuePair(String key, String value)
    {
        this.Key = key;
        this.Value = value;
    }
}
