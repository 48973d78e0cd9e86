/*
 * Reads a JSON record for this app's package from a content provider at a decoded URI. It joins
 * two numeric fields of that record with a decoded separator. A failure anywhere, from the query
 * to the parsing, falls back to a fixed decoded string.
 */
package com.fenterex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderInfoReader {
    private static final String providerUri = NativeBridge.decode(new byte[]{}, new byte[]{});

    public static String readProviderInfo(Context context) {
        Cursor cursor = null;
        String text = null;
        String packageName = context.getPackageName();
        Uri uri = Uri.parse(providerUri);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            try {
                // The package name is the only selection argument and the selection is null, so
                // the provider decides how to use it.
                cursor = contentResolver.query(uri, null, null, new String[]{packageName}, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Which column is read depends on the cursor's width. More than four columns
                    // reads column 4, and three or four columns read column 0. Two or fewer leave
                    // text null, so the fallback is returned.
                    if (cursor.getColumnCount() > 4) {
                        text = cursor.getString(4);
                    } else if (cursor.getColumnCount() > 2) {
                        text = cursor.getString(0);
                    }
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable ignored) {
            // A failing query or close leaves whatever was read so far
        }
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject json = new JSONObject(text);
                // Each missing field defaults to 1, so the JSON {} yields 1, then the separator,
                // then 1 again.
                return json.optLong(NativeBridge.decode(new byte[]{}, new byte[]{}), 1L) + NativeBridge.decode(new byte[]{}, new byte[]{}) + json.optLong(NativeBridge.decode(new byte[]{}, new byte[]{}), 1L);
            } catch (JSONException e) {
                // Malformed data falls back to the default value
            }
        }
        return NativeBridge.decode(new byte[]{}, new byte[]{});
    }
}
