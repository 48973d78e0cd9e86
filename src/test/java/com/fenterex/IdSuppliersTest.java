/*
 * Drives three id sources against Robolectric fakes and records what each reports through a
 * RecordingCallback, whose heard list the assertions read. The service source talks to a fake
 * binder that logs the transaction codes it gets, and the content-provider source reads an
 * installed provider through a stub cursor. The call-provider source runs with nothing installed
 * to reach its error path.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.util.ArrayList;
import java.util.List;

/** Every package, authority, column and descriptor name is hidden (""), so the test serves those. */
@RunWith(RobolectricTestRunner.class)
public class IdSuppliersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * Aliases the callback's list so assertions read it directly.
     */
    private final List<String> heard = callback.heard;

    /**
     * A minimal PackageInfo whose application info carries the same name, enough for the shadow
     * package manager to list it as installed.
     */
    private PackageInfo install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void theAdIdServiceIsAskedThroughItsBinderProtocol() {
        final List<Integer> codes = new ArrayList<>();
        shadowOf(app.getPackageManager()).installPackage(install(""));
        // Any bind to a service now yields this component and binder; onTransact checks the
        // interface token, logs each code and writes a reply as the real service would.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("ads", "ads.Id"), new Binder() {
            @Override
            protected boolean onTransact(int code, @NonNull Parcel data, Parcel reply, int flags) {
                data.enforceInterface("");
                codes.add(code);
                reply.writeNoException();
                // Code 1 answers with the id string; any other code also has its int argument
                // logged and gets 0 back.
                if (code == IBinder.FIRST_CALL_TRANSACTION) {
                    reply.writeString("ad-id-7");
                } else {
                    codes.add(data.readInt());
                    reply.writeInt(0);
                }
                return true;
            }
        });
        ServiceIdSource source = new ServiceIdSource(app);

        assertTrue(source.isSupported());
        source.fetch(callback);
        // The service connection is delivered on the main looper, so it must be drained before the
        // callback has heard anything.
        shadowOf(Looper.getMainLooper()).idle();

        // isLimitAdTrackingEnabled(true) (code 2 with its argument 1), then getId (code 1)
        assertEquals("[2, 1, 1]", codes.toString());
        assertEquals("[ok ad-id-7]", heard.toString());
    }

    @Test
    public void theProviderSourceReadsTheIdColumn() {
        PackageInfo owner = install("ids");
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "";
        provider.packageName = "ids";
        provider.name = "ids.IdProvider";
        owner.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(owner);
        final boolean[] closed = {false};
        // The stub always has a first row; one column name maps to index 0 and only index 0 has a
        // value, and close() sets a flag the test checks.
        BaseCursor cursor = new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return column.isEmpty() ? 0 : -1;
            }

            @Override
            public String getString(int index) {
                return index == 0 ? "oaid-9" : null;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // A query on this uri returns the stub cursor.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse(""), cursor);
        ContentProviderOaidSource source = new ContentProviderOaidSource(app);

        assertTrue(source.isSupported());
        source.fetch(callback);

        assertEquals("[ok oaid-9]", heard.toString());
        // The source must close the cursor once it has read the id.
        assertTrue(closed[0]);
    }

    @Test
    public void theCallProviderReportsAnErrorWhenItHasNoClient() {
        // Nothing is installed here, so the fetch reports IdException instead of an id.
        new ProviderOaidProvider(app).fetch(callback);

        assertEquals("[error IdException]", heard.toString());
    }
}
