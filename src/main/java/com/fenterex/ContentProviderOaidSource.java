/*
 * Reads an OAID from a system content provider: isSupported checks that the provider's authority
 * resolves, and fetch queries a fixed URI, reads one column from the first row, and passes either
 * the non-empty value or the failure to the ResultCallback.
 */
package com.fenterex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

class ContentProviderOaidSource implements IdSupplier {

    private final Context context;

    public ContentProviderOaidSource(Context context) {
        this.context = context;
    }

    @Override
    public void fetch(@NonNull ResultCallback callback) {
        Uri uri = Uri.parse(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
        // Query and cursor failures, as well as a failing close, are reported to the callback
        try (Cursor cursor = context.getContentResolver().query(uri, null, null,
                new String[]{}, null)) {
            // On an empty cursor the column read below throws, and that error reaches onError.
            cursor.moveToFirst();

            String oaid = cursor.getString(cursor.getColumnIndex(NativeBridge.decryptString(new byte[]{}, new byte[]{})));
            // A null or empty value is treated as failure, so onSuccess only ever receives a
            // non-empty string.
            if (oaid == null || oaid.length() == 0) {
                throw new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            }
            DebugLog.log(NativeBridge.decryptString(new byte[]{}, new byte[]{}) + oaid);
            callback.onSuccess(oaid);

        } catch (Exception e) {
            DebugLog.log(e);
            callback.onError(e);
        }
    }

    @Override
    public boolean isSupported() {
        // Any exception from the package manager is logged and reported as unsupported.
        try {
            return context.getPackageManager()
                    .resolveContentProvider(NativeBridge.decryptString(new byte[]{}, new byte[]{}), 0) != null;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

}
