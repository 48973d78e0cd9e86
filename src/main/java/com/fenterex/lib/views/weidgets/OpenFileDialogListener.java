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
        new LoadingDialog(context)
                .init()
                .title(NativeBridge.decode(new byte[]{}, new byte[]{}))
                .message(path)
                .gravity(Gravity.CENTER)
                .button(NativeBridge.decode(new byte[]{}, new byte[]{}))
                .onButtonClick(new LoadingDialog.OnDialogReadyListener() {
            @Override
            public void onDialogReady(LoadingDialog dialog) {
                dialog.hide();
            }
        }).show();
    }

}
