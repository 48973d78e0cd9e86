/*
 * A two-button modal dialog that sizes its window from the screen dimensions, then inflates its
 * layout and routes clicks on a cancel view and a confirm view to itself. The theme, layout and
 * both view ids are looked up by name at runtime through ResourceHelper, with each name taken from
 * NativeBridge.decode. Only confirmation reaches the caller, through DialogListener, so
 * setListener must be called before the confirm view can be clicked.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melviria.NativeBridge;

import java.util.HashMap;

/**
 * 弹窗有两个按钮的样式
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private int dialogWidth;
    private int dialogHeight;
    private DialogListener listener;
    /**
     * Holds the computed width and height under decoded keys; onCreate replaces it with a freshly
     * built map.
     */
    private HashMap<String, Object> sizeMap = new HashMap<>();
    private View rootView;
    private View cancelButton;
    private View confirmButton;

    public ConfirmDialog(Context context) {
        // The theme is resolved from a name at runtime rather than from a compile-time style
        // constant.
        super(context, com.fenterex.lib.utils.ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.context = context;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Selects which portrait sizing rule applies below; landscape ignores it.
        String sizeStyle = NativeBridge.decode(new byte[]{}, new byte[]{});
        HashMap<String, Object> map = new HashMap<>();
        // The service name is decoded at runtime, and the result is cast to WindowManager.
        WindowManager windowManager = (WindowManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int width;
        int height;
        // 按屏幕的十分之一为单位计算弹窗大小
        if (screenHeight < screenWidth) {
            // Landscape takes four tenths of each dimension, with integer division truncating
            // first; a 1920x1080 screen gives units of 192 and 108 and a 768x432 dialog.
            int unitX = screenWidth / 10;
            int unitY = screenHeight / 10;
            width = unitX * 4;
            height = unitY * 4;
        } else {
            int unitX = screenWidth / 10;
            int unitY = screenHeight / 10;
            // Portrait sizes also use tenths; on a 1080x2340 screen this branch gives 972x936.
            if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(sizeStyle)) {
                width = unitX * 9;
                height = unitY * 4;
            } else if (!NativeBridge.decode(new byte[]{}, new byte[]{}).equals(sizeStyle)) {
                if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(sizeStyle)) {
                    width = unitX * 8;
                    height = unitY * 7;
                } else {
                    width = unitX * 8;
                    // This case gives the dialog the full screen height.
                    height = screenHeight;
                }
            } else {
                width = unitX * 9;
                // Dividing before multiplying truncates first; 2340 / 12 is 195, times 4 gives
                // 780.
                height = screenHeight / 12 * 4;
            }
        }
        map.put(NativeBridge.decode(new byte[]{}, new byte[]{}), width);
        map.put(NativeBridge.decode(new byte[]{}, new byte[]{}), height);
        sizeMap = map;
        // The values are read back with the same decoded keys; a key with no entry yields null,
        // and unboxing it throws NullPointerException.
        dialogWidth = (Integer) map.get(NativeBridge.decode(new byte[]{}, new byte[]{}));
        dialogHeight = (Integer) sizeMap.get(NativeBridge.decode(new byte[]{}, new byte[]{}));
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        // The window size is applied before super.onCreate and setContentView.
        window.setAttributes(lp);
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the layout root's own size parameters, so the window
        // attributes set above decide the dialog's size.
        rootView = LayoutInflater.from(getContext()).inflate(com.fenterex.lib.utils.ResourceHelper.getLayoutId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), null, false);
        cancelButton = rootView.findViewById(com.fenterex.lib.utils.ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        confirmButton = rootView.findViewById(com.fenterex.lib.utils.ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Touches outside the window do not close it; only the two views or the back key do.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    @Override
    public void onClick(View view) {

        // 取消
        if (view == cancelButton) {
            dismiss();
        }
        if (view == confirmButton) {
            // The dialog is dismissed before the listener runs; cancel dismisses without any
            // callback.
            dismiss();
            listener.onConfirm();
        }
    }

    public interface DialogListener {
        void onConfirm();
    }

}
