/*
 * Decides whether an activation for a given id is allowed, using up to two checks that onInit
 * switches on from game configuration. One check compares the first-run time stored in
 * preferences, and the modification time of a shared cache file, against today's date. The other
 * keeps a per-id marker file under device storage plus a preference flag, and passes only on the
 * first sighting. onInit must run first, because both switches start false and isActivated then
 * returns true without checking anything. Both file paths are built from the refer string, which
 * must split into at least two parts.
 */
package com.fenterex.lib.ad.tracking;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenterex.PrefsStore;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.DeviceFileStore;
import com.melviria.NativeBridge;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

class ActivationFileGuard extends ActionHandler.Callback {
    private static final String keyPrefix = NativeBridge.decode(new byte[]{}, new byte[]{});
    /**
     * Turns on the per-id marker check in isActivated; set only in onInit, when a configured
     * property equals the expected decoded value.
     */
    private boolean dailyCheckEnabled;
    /**
     * Turns on the same-day check against the first-run time and the cache file; set the same way
     * as the field above.
     */
    private boolean fileCheckEnabled;
    /**
     * Built lazily by getCachePath and then reused, so the path stays fixed for this instance even
     * if the refer string changes later.
     */
    private String cachedPath;
    private static final String FIRST_RUN_KEY = NativeBridge.decode(new byte[]{}, new byte[]{});

    @Override
    public boolean isAllowed(Context context, int id) {
        return isActivated(context, id);
    }

    @Override
    public void onInit(Application application) {
        super.onInit(application);
        CoreData coreData = CoreData.getInstance();
        GameData gameData = coreData.getGameData(application);
        this.dailyCheckEnabled = NativeBridge.decode(new byte[]{}, new byte[]{}).equals(gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.fileCheckEnabled = NativeBridge.decode(new byte[]{}, new byte[]{}).equals(gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{})));
        // The first-run time is written only when none is stored, so later launches keep comparing
        // against the original day.
        long firstRunTime = PrefsStore.getLong(application, FIRST_RUN_KEY, 0L);
        if (firstRunTime == 0L) {
            PrefsStore.putLong(application, FIRST_RUN_KEY, System.currentTimeMillis());
        }

        try {
            // The cache file is created up front so its modification time marks the day it first
            // appeared; with both checks off nothing is touched on disk.
            if (this.fileCheckEnabled || this.dailyCheckEnabled) {
                File file = new File(this.getCachePath(application));
                if (!file.isFile()) {
                    if (!file.getParentFile().isDirectory()) {
                        file.getParentFile().mkdirs();
                    }

                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            // An I/O failure only prints a trace; isActivated creates the file again later if it
            // is still missing.
            e.printStackTrace();
        }

    }

    // Returns true only when neither the stored flag nor the marker file existed for this id yet.
    private boolean ensureMarkerFile(Context context, int id) throws IOException {
        String refer = GameCore.getRefer(context);
        String[] parts = refer.split(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // The marker path is the cache path from getCachePath with the id appended, so each id
        // gets its own file. A refer string without a second part makes parts[1] throw, which
        // isActivated catches and answers with true.
        File markerFile = new File(DeviceFileStore.getStoragePath(context) + NativeBridge.decode(new byte[]{}, new byte[]{}) + File.separator + NativeBridge.decode(new byte[]{}, new byte[]{}) + parts[0] + NativeBridge.decode(new byte[]{}, new byte[]{}) + parts[1] + context.getPackageName().replace(NativeBridge.decode(new byte[]{}, new byte[]{}), "") + id);
        String key = NativeBridge.decode(new byte[]{}, new byte[]{}) + id;
        // The flag is read under this key, and written below under a key rebuilt by a separate
        // decode call plus the id.
        if (!PrefsStore.getBoolean(context, keyPrefix + key, false)) {
            if (!markerFile.isFile()) {
                key = NativeBridge.decode(new byte[]{}, new byte[]{}) + id;
                PrefsStore.putBoolean(context, keyPrefix + key, true);
                if (!markerFile.getParentFile().isDirectory()) {
                    markerFile.getParentFile().mkdirs();
                }

                markerFile.createNewFile();
                return true;
            }

            key = NativeBridge.decode(new byte[]{}, new byte[]{}) + id;
            // Marker file present but flag unset: the flag is recorded and the result is false, so
            // a file that already exists counts as already seen.
            PrefsStore.putBoolean(context, keyPrefix + key, true);
        } else if (!markerFile.isFile()) {
            if (!markerFile.getParentFile().isDirectory()) {
                markerFile.getParentFile().mkdirs();
            }

            markerFile.createNewFile();
        }

        return false;
    }

    @Override
    public boolean isActivated(Context context, int id) {
        try {
            // With both checks off, every id is allowed.
            if (!this.fileCheckEnabled && !this.dailyCheckEnabled) {
                return true;
            } else {
                boolean markerOk = true;
                boolean sameDayOk = true;
                if (this.fileCheckEnabled) {
                    long firstRunTime = PrefsStore.getLong(context, FIRST_RUN_KEY, 0L);
                    // Once the stored first-run day has passed, the same-day check fails on every
                    // later day, whatever the cache file says.
                    if (firstRunTime != 0L && !this.isSameDay(firstRunTime)) {
                        sameDayOk = false;
                    } else {
                        File file = new File(this.getCachePath(context));
                        // Only reached on the first-run day, or when no first-run time is stored;
                        // then the cache file's modification time must also fall on today.
                        if (file.isFile()) {
                            sameDayOk = this.isSameDay(file.lastModified());
                        } else {
                            if (!file.getParentFile().isDirectory()) {
                                file.getParentFile().mkdirs();
                            }

                            // A missing cache file is recreated and the check passes for this
                            // call.
                            file.createNewFile();
                            sameDayOk = true;
                        }
                    }
                }

                if (this.dailyCheckEnabled) {
                    // When enabled, the marker step runs on every call, so it creates files and
                    // flags even when the same-day check has already failed.
                    markerOk = this.ensureMarkerFile(context, id);
                }

                return sameDayOk && markerOk;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a file error or a malformed refer string, allows the
            // activation rather than blocking it.
            return true;
        }
    }

    private String getCachePath(Context context) {
        if (TextUtils.isEmpty(this.cachedPath)) {
            String refer = GameCore.getRefer(context);
            String[] parts = refer.split(NativeBridge.decode(new byte[]{}, new byte[]{}));
            this.cachedPath = DeviceFileStore.getStoragePath(context) + NativeBridge.decode(new byte[]{}, new byte[]{}) + File.separator + NativeBridge.decode(new byte[]{}, new byte[]{}) + parts[0] + NativeBridge.decode(new byte[]{}, new byte[]{}) + parts[1] + context.getPackageName().replace(NativeBridge.decode(new byte[]{}, new byte[]{}), "");
        }

        return this.cachedPath;
    }

    // Same calendar year and same day of year as now.
    private boolean isSameDay(long time) {
        Calendar now = Calendar.getInstance();
        Date nowDate = new Date(System.currentTimeMillis());
        now.setTime(nowDate);
        Calendar other = Calendar.getInstance();
        Date otherDate = new Date(time);
        other.setTime(otherDate);
        // Example: a time from 31 Dec checked on 1 Jan differs in YEAR and returns false; the same
        // date one year earlier matches DAY_OF_YEAR but fails the year test.
        if (other.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            int dayDiff = other.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
            if (dayDiff == 0) {
                return true;
            }
        }

        return false;
    }
}
