/*
 * Callback for hide events and for clicks that carry an EdgeSnapLayout.
 */
package com.fenterex;

import com.fenterex.lib.views.weidgets.EdgeSnapLayout;

public interface UpdateListener {
    void onHide();
    void onClick(EdgeSnapLayout layout);
}
