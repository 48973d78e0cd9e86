/*
 * Captures the default locale once, at class load; later changes are not seen.
 */
package com.fenterex;

import java.util.Locale;

public final class LocaleConstants {
    public static final Locale DEFAULT = Locale.getDefault();

    private LocaleConstants() {
    }
}
