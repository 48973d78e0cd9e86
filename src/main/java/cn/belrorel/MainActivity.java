/*
 * Shows a centered loading view and starts the LSSDK channel SDK. In onCreate, a 150dp square
 * loading view becomes the content, then initSdk runs. initSdk checks stored privacy consent: if
 * the user agreed, it marks privacy as checked in LebianSdk; otherwise it turns off a third-party
 * ad clipboard feature through reflection. It then registers an LSListener and calls LSCore init.
 * On success the listener marks privacy as checked and queries for updates; on failure it shows a
 * non-cancelable dialog whose buttons either retry init or finish the activity.
 */
package cn.belrorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.belrorel.dialog.loading.LoadingView;

import com.excelliance.lbsdk.LebianSdk;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.views.weidgets.PrivacyPolicyDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends Activity {

    /**
     * Created on the first init failure and reused for later failures; onDestroy clears it.
     */
    private Dialog dialog;

    /**
     * Converts density-independent pixels to pixels using the display metrics, truncating toward
     * zero; for example, 150dp at density 2.0 gives 300.
     */
    private int dp2px(float dp) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingView loadingView = new LoadingView(this);
        int width = dp2px(150f);
        int height = dp2px(150f);
        // These FrameLayout params center a fixed 150dp square in the content frame instead of
        // filling the screen.
        setContentView(loadingView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        initSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog = null;
    }

    /**
     * The listener is added before init is called, so the init result reaches it. Each call adds
     * one more listener, and onCreate calls this once.
     */
    public void initSdk() {
        if (PrivacyPolicyDialog.isAgreedPrivacyPolicy(this)) {
            // 表示用户已经同意过隐私政策协议了，所以需要设置一下相关sdk
            LebianSdk.setPrivacyChecked(getApplication());
        } else {
            // 用户还没有同意隐私政策，这时需要关闭三方广告的剪切板功能
            try {
                // Reflection lets this run even when the ad class is absent; lookup or invocation
                // failures are caught and ignored, and startup continues.
                Class clickProcessor = Class.forName("com.baidu.mobads.action.BaiduAction");
                Method setClipboard = clickProcessor.getMethod("enableClip", boolean.class);
                // The null receiver calls enableClip as a static method, and false turns the
                // clipboard feature off.
                setClipboard.invoke(null, false);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored) {
            }
        }

        // 添加LSSDK初始化回调
        LSCore.getInstance().addCallback(new LSListener() {
            @Override
            public void init(int state, String msg) {
                // A state of 0 means success; any other value is a failure, and msg is shown to
                // the user.
                if (state == 0) {
                    // 表示初始化成功，这里需要设置一下相关sdk
                    LebianSdk.setPrivacyChecked(getApplication());
                    LebianSdk.queryUpdate(MainActivity.this, null, null);
                } else {
                    // The dialog is built only once, so a later failure shows the message from the
                    // first failure, because setMessage is not called again.
                    if (dialog == null) {
                        // 初始化失败时弹出对话框，提示用户重试还是退出
                        dialog = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("")
                                .setMessage(msg)
                                .setCancelable(false)
                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The retry button runs an update query with the
                                        // application context and then init again; the listener
                                        // registered earlier gets the new result, so another
                                        // failure shows the dialog again.
                                        LebianSdk.queryUpdate(getApplicationContext(), null, null);
                                        // 再调用联运初始化一次
                                        LSCore.getInstance().init(MainActivity.this);
                                    }
                                })
                                .setNeutralButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // 选择退出应用
                                        finish();
                                    }
                                }).create();
                    }
                    dialog.show();
                }
            }

            // The remaining callbacks are empty, so logout, exit, login and payment events are
            // ignored on this screen.
            @Override
            public void logout() {
            }

            @Override
            public void exit() {
            }

            @Override
            public void login(int state, String msg) {
            }

            @Override
            public void paySuccess(int code, String msg) {
            }

            @Override
            public void payCancel() {
            }
        });
        // 初始化LSSDK
        LSCore.getInstance().init(this);
    }
}
