/*
 * Accepts a listed file only when its name ends with a decoded suffix; the directory argument is
 * ignored.
 */
package com.fenterex;

import com.melviria.NativeBridge;

import java.io.File;
import java.io.FilenameFilter;

final class FileSuffixFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public boolean accept(File dir, String name) {
        return name.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }
}
