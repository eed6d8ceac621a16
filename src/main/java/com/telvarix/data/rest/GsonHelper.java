/*
 * Builds Gson instances whose field naming strategy maps each Java field name to a JSON key by
 * lower-casing its first letter, keeping any leading non-letter characters.
 */
package com.telvarix.data.rest;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * Helper class encapsulates creation of instances of {@link Gson}
 */
public class GsonHelper
{
    public static Gson create()
    {
        return new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamingStrategy()
                {
                    @Override
                    public String translateName(Field f)
                    {
                        return lowerCaseFirstLetter(f.getName());
                    }
                }).create();
    }

    /**
     * e.g. "UserName" gives "userName" and "_Name" gives "_name"; a name whose first letter is
     * already lower case is returned unchanged.
     */
    private static String lowerCaseFirstLetter(final String name)
    {
        StringBuilder result = new StringBuilder();

        int pos = 0;

        char first = name.charAt(0);
        int strlen = name.length();

        // Keep leading non-letter characters as they are
        while (pos < strlen - 1 && !Character.isLetter(first)) {
            result.append(first);
            pos++;

            first = name.charAt(pos);
        }

        if (Character.isLowerCase(first))
            return name;

        char lowerCaseFirst = Character.toLowerCase(first);

        pos++;

        result.append(modifyString(lowerCaseFirst, name, pos));

        return result.toString();
    }

    private static String modifyString(char lowerCaseFirst, String s, int pos)
    {
        // When the letter was the last character, only the lower-cased letter is returned, e.g.
        // "X" becomes "x".
        return (pos < s.length()) ? lowerCaseFirst + s.substring(pos) : String.valueOf(lowerCaseFirst);
    }
}
