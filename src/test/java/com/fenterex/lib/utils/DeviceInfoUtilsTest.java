package com.fenterex.lib.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.fenterex.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSavedDeviceIdIsTheDeviceId() {
        // The id's preference key is hidden (""); making a new id stops at its hidden digest name.
        PrefsStore.putString(app, "", "dev-1");

        assertEquals("dev-1", DeviceInfoUtils.getDeviceId(app));
    }

    @Test
    public void theAndroidIdComesFromTheSecureTable() {
        // its setting name is hidden ("")
        Settings.Secure.putString(app.getContentResolver(), "", "aid-3");

        assertEquals("aid-3", DeviceInfoUtils.getAndroidId(app));
    }
}
