/*
 * On each click, builds and shows a new MessageDialog2 with the stored path as a centered message,
 * plus a title and a single button. The context given at construction is used to create the
 * dialog. The button handler only hides that dialog, so closing it triggers nothing else.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.melviria.NativeBridge;

final class OpenFileDialogListener implements View.OnClickListener {

    final Context context;

    final String path;

    OpenFileDialogListener(final Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        new MessageDialog2(context)
                .build()
                .setTitleText(NativeBridge.decode(new byte[]{}, new byte[]{}))
                .setMessage(path)
                .setMessageGravity(Gravity.CENTER)
                .setButtonText(NativeBridge.decode(new byte[]{}, new byte[]{}))
                .setListener(new MessageDialog2.ButtonListener() {
            @Override
            public void onButtonClick(MessageDialog2 dialog) {
                dialog.hide();
            }
        }).show();
    }

}
