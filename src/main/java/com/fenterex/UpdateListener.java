package com.fenterex;

import com.fenterex.lib.views.weidgets.EdgeSnapLayout;

public interface UpdateListener {
    void onConfirm();
    void onDownloaded(EdgeSnapLayout layout);
}
