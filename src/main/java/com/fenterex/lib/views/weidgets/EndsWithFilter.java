/*
 * Accepts a name only when it ends with the suffix returned by NativeBridge.decode. A null name
 * throws NullPointerException.
 */
package com.fenterex.lib.views.weidgets;

import com.melviria.NativeBridge;

final class EndsWithFilter implements DownloadProgressListener.Filter<String> {

    @Override
    public boolean accept(String name) {
        return name.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

}
