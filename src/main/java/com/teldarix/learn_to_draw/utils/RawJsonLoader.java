/*
 * Parses a raw resource as a JSON array with Gson into a List of the given class, closing the
 * reader whether parsing succeeds or throws.
 */
package com.teldarix.learn_to_draw.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.List;

/**
 * Reads a JSON array from res/raw into a list of beans.
 */
public class RawJsonLoader {

    public static <T> List<T> loadList(Context context, int rawId, Class<T> cls) {
        InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(rawId));
        try {
            // getParameterized builds the List-of-cls type at runtime, since T alone is erased; an
            // empty resource makes Gson return null.
            return new Gson().fromJson(reader, TypeToken.getParameterized(List.class, cls).getType());
        } finally {
            try {
                reader.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }
}
