/*
 * Chooses which IdSupplier implementation the process uses for ID lookups. createSupplier tests
 * Build fields and system property values against a fixed, ordered list of device checks and
 * builds the supplier for the first match. getSupplier keeps the result in a static field. When no
 * check matches, or the chosen supplier reports itself unsupported, it falls back to OaidProvider,
 * then ServiceIdSource, and finally FallbackIdSource. Later calls return the stored supplier
 * without checking support again.
 */
package com.fenterex;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.melviria.NativeBridge;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SupplierFactory {

    /**
     * Set during the first getSupplier call and, once non-null, returned unchanged by every later
     * call.
     */
    private static IdSupplier supplier;

    // Picks a supplier from the device's manufacturer, brand, display and property values
    private static IdSupplier createSupplier(Context context) {
        // The branches are tested top to bottom and the first match wins. A device that matches
        // several checks gets the supplier of the earliest one, so reordering branches changes
        // which supplier such a device uses.
        boolean matchesFirstVendor = Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}));
        if (matchesFirstVendor ||
                (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                        || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{})))) {
            return new VendorIdSupplierI(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.DISPLAY.toUpperCase().contains(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            return new ReflectIdSupplier(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            return new ProviderOaidProvider(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || !TextUtils.isEmpty(PropertyReader.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}), ""))
                || Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            return new SettingsIdSupplier(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            return new OaidFetcher(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || !TextUtils.isEmpty(PropertyReader.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}), ""))) {
            return new CursorIdSupplier(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            return new ServiceOaidProvider(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || !TextUtils.isEmpty(PropertyReader.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}), ""))) {
            return new SignatureOaidFetcher(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || !TextUtils.isEmpty(PropertyReader.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}), ""))
                || Build.MANUFACTURER.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))
                || Build.BRAND.equalsIgnoreCase(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            return new ContentProviderOaidSource(context);
        } else {
            // No check matched; getSupplier treats null like an unsupported supplier and moves on
            // to its fallbacks.
            return null;
        }
    }

    public static IdSupplier getSupplier(@NonNull Context context) {

        // An Application is used as is, and any other context is swapped for its application
        // context. The supplier kept in the static field is therefore built on the process-wide
        // context rather than a shorter-lived one such as an Activity.
        Context appContext = context instanceof Application ? context : context.getApplicationContext();

        if (supplier != null) {
            // 已经创建过，直接返回
            return supplier;
        }

        // 创建supplier
        supplier = createSupplier(appContext);

        // A null from createSupplier and a supplier whose isSupported returns false both go to the
        // fallback chain below.
        if (supplier != null && supplier.isSupported()) {
            // 检测是否支持supplier
            DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + supplier.getClass().getName());
            return supplier;
        } else {

            // Each fallback is tried only if the one before it reports unsupported. For example,
            // when OaidProvider is unsupported but ServiceIdSource is supported, ServiceIdSource
            // is stored and FallbackIdSource is never built.
            IdSupplier innerSupplier = new OaidProvider(appContext);

            if (innerSupplier.isSupported()) {
                DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + OaidProvider.class.getName());
            } else {
                innerSupplier = new ServiceIdSource(appContext);

                if (innerSupplier.isSupported()) {
                    DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + ServiceIdSource.class.getName());
                } else {
                    // The last fallback is used without an isSupported check, so getSupplier never
                    // returns null.
                    innerSupplier = new FallbackIdSource();

                    DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + FallbackIdSource.class.getName());
                }
            }
            // The fallback replaces the rejected supplier in the static field, so later calls skip
            // both createSupplier and the support checks.
            supplier = innerSupplier;
            return innerSupplier;
        }
    }
}
