/*
 * Reads one ID string from a content provider and reports it through a ResultCallback, while
 * isSupported compares a system property read by PropertyReader against one fixed value. fetch
 * queries the provider, reads the first row's column and then closes the cursor. Failures are
 * logged and passed to onError, and a found ID goes to onSuccess.
 */
package com.fenterex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

class CursorIdSupplier implements IdSupplier {
    private final Context appContext;
    public CursorIdSupplier(Context appContext){
        this.appContext=appContext;
    }
    @Override
    public void fetch(@NonNull ResultCallback callback) {
        // The provider URI and the column name both come from NativeBridge.decode.
        Uri uri = Uri.parse(NativeBridge.decode(new byte[]{},new byte[]{}));
        Cursor cursor;
        String oaid;
        try {
            // If the query throws, fetch stops here with onError, since there is no cursor to
            // close yet.
            cursor=appContext.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            DebugLog.log(e);
            callback.onError(e);
            return;
        }
        try {
            // An empty result or a missing column (index -1) makes getString throw, and the catch
            // below reports that.
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(NativeBridge.decode(new byte[]{},new byte[]{}));
            oaid = cursor.getString(index);
            // Null and empty values both become an IdException, so onSuccess only ever receives a
            // non-empty string.
            if(oaid==null||oaid.length()==0){
                throw new IdException(NativeBridge.decode(new byte[]{},new byte[]{}));
            }
            DebugLog.log(NativeBridge.decode(new byte[]{},new byte[]{}) + oaid);
            callback.onSuccess(oaid);
        } catch (Exception e) {
            // The cursor is closed on the error path too, before the error is reported.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                    // a failing close must not hide the original error
                }
            }
            DebugLog.log(e);
            callback.onError(e);
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            DebugLog.log(e);
            callback.onError(e);
        }
    }

    @Override
    public boolean isSupported() {
        // The property is fetched with a decoded key and default, and the support test is a plain
        // string equality.
        String ver= PropertyReader.getProperty(NativeBridge.decode(new byte[]{},new byte[]{}),NativeBridge.decode(new byte[]{},new byte[]{}));
        return ver.equals(NativeBridge.decode(new byte[]{},new byte[]{}));
    }
}
