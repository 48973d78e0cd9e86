/*
 * Tests how OaidStore obtains and caches an OAID through SupplierFactory. Both keep static state,
 * so reset clears the factory's supplier and the store's initialized and oaid fields by reflection
 * before and after each test. One test serves the id from a bound service stub and checks that a
 * second init answers from the cache and that the connection was unbound. The other has no id
 * service and checks that each init reports an error and getOaid gives an empty string.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OaidStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();
    private final List<String> heard = callback.heard;

    // the store and the factory are static: no test leaves them to the next class
    @Before
    @After
    public void reset() throws Exception {
        // Clearing the private static supplier makes the next test build a new one.
        Field supplier = SupplierFactory.class.getDeclaredField("supplier");
        supplier.setAccessible(true);
        supplier.set(null, null);
        // The singleton lives in a nested holder's INSTANCE field; its fields are reset in place
        // because the instance itself is kept.
        Field instance = Class.forName("com.fenterex.OaidStore$Holder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object store = instance.get(null);
        for (String name : new String[]{"initialized", "oaid"}) {
            Field field = OaidStore.class.getDeclaredField(name);
            field.setAccessible(true);
            // oaid goes back to null and initialized to false.
            field.set(store, name.equals("oaid") ? null : false);
        }
    }

    @Test
    public void initTakesTheOaidFromTheBoundServiceAndKeepsIt() {
        // The maker supplier (a hidden helper class) is missing, so the factory falls back to the OAID service.
        PackageInfo service = new PackageInfo();
        service.packageName = "";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = "";
        shadowOf(app.getPackageManager()).installPackage(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("svc", "svc.Oaid"), new IOaidServiceV2.Stub() {
            {
                // attachInterface makes queryLocalInterface on the bound binder return this
                // object, so calls reach these methods directly.
                attachInterface(this, "");
            }

            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return "oaid-42";
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        });

        OaidStore.init(app, callback);
        // The connection is delivered on the main looper, so it is drained before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[ok oaid-42]", heard.toString());
        assertEquals("oaid-42", OaidStore.getOaid(app));
        // A second init answers from the store without binding again; the one connection was let go.
        OaidStore.init(app, callback);
        assertEquals("[ok oaid-42, ok oaid-42]", heard.toString());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Exactly one connection was unbound and none is left bound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void initWithoutAnyIdServiceEndsInAnError() {
        OaidStore.init(app, callback);
        OaidStore.init(app, callback);

        // Nothing is cached after a failure, so the second init fails just like the first.
        assertEquals("[error IdException, error IdException]", heard.toString());
        assertEquals("", OaidStore.getOaid(app));
    }
}
