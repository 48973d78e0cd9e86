/*
 * Hosts the login and registration flow in one activity by swapping page views inside a ScrollView
 * container. onCreate reads a page type from the intent, defaulting to 4, and calls showPage.
 * showPage clears the container, picks an optional slide-in animation and adds the view for that
 * mode. Back presses, and destruction without finish(), report codes through CoreData's listener
 * login(code, message). dispatchTouchEvent also watches for a four-finger gesture that opens a
 * DebugInfoDialog.
 */
package com.fenterex.lib.moudle.login.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.views.weidgets.DebugInfoDialog;
import com.fenterex.LoginPresenter;
import com.fenterex.LoginPresenter2;
import com.fenterex.AccountApi;
import com.melviria.NativeBridge;

import java.util.Arrays;

/**
 * 登录注册activity 用于显示登录注册流程中的页面controller
 */
public class LoginRegisterActivity extends Activity {

    /**
     * Intent extra key for the starting page; showPage handles modes 1, 3, 4 and 5.
     */
    public static String PAGE_TYPE_EXTRA = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    private LoginView accountLoginView;
    private PhoneLoginView loginView;
    public RegisterSuccessView registerSuccessView;
    private RecentAccountView recentAccountView;

    /**
     * Mode last passed to showPage; onBackPressed reads it to block leaving the register-success
     * page.
     */
    private int pageType;
    public ViewGroup container;
    /**
     * Set by every showPage call; null means the new page appears without animation.
     */
    Animation currentAnimation;
    /**
     * Cached after first use, so the slide distance stays the container width measured when each
     * animation was first built.
     */
    private TranslateAnimation enterFromLeftAnimation;
    private TranslateAnimation enterFromRightAnimation;
    /**
     * Set only in finish(), letting onDestroy tell a finish() exit from destruction by other
     * means.
     */
    private boolean finishCalled;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the phone page's countdown so it does not keep running after the activity is gone.
        if (loginView != null) loginView.cancelCountDown();
        // Destruction without finish() reports login code -1, but only when the app's main
        // activity uses singleTask launch mode.
        if (!finishCalled) {
            ActivityInfo mainActivityInfo = DeviceInfoUtils.getMainActivityInfo(this);
            if (mainActivityInfo != null && mainActivityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                CoreData.getInstance().getListener().login(-1, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flag set elsewhere. Cleared here even when there is no recent-account view, so the
        // refill runs at most once per change.
        if (ReferResolver.savedLoginChanged) {
            if (recentAccountView != null) {
                String account = PrefsStore.getSavedAccount(this);
                String password = PrefsStore.getSavedPassword(this);
                recentAccountView.fillAccount(account, password);
            }
            ReferResolver.savedLoginChanged = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int i;
        final int pointerCount;
        // Highest finger count seen since the last full release; a fifth finger disables the
        // gesture until all fingers lift.
        pointerCount = ev.getPointerCount();
        if (maxPointerCount < pointerCount) {
            maxPointerCount = pointerCount;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records start positions only when the fourth finger lands and no more than four
                // were ever down. startY[0] != 0 marks positions as already recorded.
                if (maxPointerCount > 4 || pointerCount != 4 || startY[0] != 0) {
                    return super.dispatchTouchEvent(ev);
                }
                // start getting data
                touchStartTime = System.currentTimeMillis();
                // If getY throws, the loop stops and the remaining entries stay 0.
                for (i = 0; i < 4; i++) {
                    try {
                        startY[i] = ev.getY(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_POINTER_UP:
                if (maxPointerCount > 4) {
                    return super.dispatchTouchEvent(ev);
                }
                try {
                    // Triggers when a finger lifts while four are down, more than 3000 ms after
                    // the fourth landed.
                    if (pointerCount == 4 && System.currentTimeMillis() - touchStartTime > 3 * 1000) {
                        // A count of 5 makes both pointer-down and pointer-up checks bail out
                        // until the last finger lifts and resets it.
                        maxPointerCount = 5; // to avoid multiple times triggering.
                        final boolean[] result = new boolean[]{false, false, false, false};
                        // start compare
                        for (int j = 3; j > -1; j--) {
                            // Each finger must have moved over 500 px vertically in either
                            // direction; for example a start of 200 and an end of 800 gives 600,
                            // which passes.
                            result[j] = Math.abs(ev.getY(j) - startY[j]) > 500;

                        }
                        if (result[0] && result[1] && result[2] && result[3]) {
                            if (debugDialog == null) {
                                debugDialog = new DebugInfoDialog(this, true);
                            }
                            if (!debugDialog.isShowing()) {
                                debugDialog.show();
                            }
                            // Consumes the event so the views below never see this pointer-up.
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // A pointer-up that did not open the dialog falls through to here, but its pointer
            // count is at least 2, so only the final ACTION_UP with one finger resets the
            // tracking.
            case MotionEvent.ACTION_UP:
                if (pointerCount == 1) {
                    // clear
                    maxPointerCount = 0;
                    Arrays.fill(startY, 0);
                }
                break;
        }
        //处理事件 --事件流向Activity
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);//不允许点击屏幕以外使界面消失
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // The window fills the screen while the container wraps its content and is centered in it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        container = new ScrollView(this);
        if (Build.VERSION.SDK_INT >= 21) {
            // View.setElevation exists only from API 21.
            container.setElevation(10);
        }
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        setContentView(container, layoutParams);
        pageType = getIntent().getIntExtra(PAGE_TYPE_EXTRA, 4);
        // Animation mode 0, so the first page appears without sliding.
        showPage(pageType, 0);

    }

    /**
     * Replaces the shown page; animMode 1 slides in from the right, 2 from the left, anything else shows no animation.
     */
    public void showPage(int mode, int animMode) {

        // Guards calls made before onCreate has built the container.
        if (container == null) {
            return;
        }

        int width = container.getWidth();
        // Width is 0 before the first layout pass, so the screen width is used for the slide
        // distance.
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Removes the previous page, so exactly one page is shown after a recognized mode and none
        // after an unrecognized one.
        container.removeAllViews();


        switch (animMode) {
            default:
            case 0:
                currentAnimation = null;
                break;

            case 1:
                if (enterFromRightAnimation == null) {
                    enterFromRightAnimation = new TranslateAnimation(width, 0, 0, 0);
                    enterFromRightAnimation.setDuration(200);
                }
                currentAnimation = enterFromRightAnimation;
                break;
            case 2:
                if (enterFromLeftAnimation == null) {
                    enterFromLeftAnimation = new TranslateAnimation(-width, 0, 0, 0);
                    enterFromLeftAnimation.setDuration(200);
                }
                currentAnimation = enterFromLeftAnimation;
        }


        switch (mode) {
            case 1:
                // Unlike the other pages, this view and its LoginPresenter2 are created fresh on
                // every call.
                recentAccountView = new RecentAccountView(this);
                recentAccountView.setPresenter(new LoginPresenter2(this, this));
                container.addView(recentAccountView);
                if (currentAnimation != null) recentAccountView.startAnimation(currentAnimation);
                break;

            case 4:
                if (loginView == null) {
                    loginView = new PhoneLoginView(this);
                    loginView.setPresenter(new AccountApi(this));
                }
                // Reads the launch intent, not the current pageType, so the recent-account link
                // shows only when the activity was started on page 1.
                loginView.setRecentAccountVisible(getIntent().getIntExtra(PAGE_TYPE_EXTRA, 4) == 1);
                container.addView(loginView);
                if (currentAnimation != null) loginView.startAnimation(currentAnimation);
                break;

            case 3:
                if (registerSuccessView == null) {
                    registerSuccessView = new RegisterSuccessView(this, null);
                }
                container.addView(registerSuccessView);
                // Posted so the capture and toast run after the view is attached and queued for
                // layout.
                registerSuccessView.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean enable = true;
                        // Below Android M no runtime check is made and capture always runs; from M
                        // on, a missing grant skips the capture and picks the other toast string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkCallingOrSelfPermission(NativeBridge.decodeString(new byte[]{}, new byte[]{}))
                                    != PackageManager.PERMISSION_GRANTED) {
                                enable = false;
                            }
                        }
                        if (enable) {
                            DeviceInfoUtils.captureView(LoginRegisterActivity.this, registerSuccessView.getInfoLayout());
                        }
                        ToastUtil.toast(LoginRegisterActivity.this, LoginRegisterActivity.this.getString(ResourceHelper.getStringId(LoginRegisterActivity.this, enable ? NativeBridge.decodeString(new byte[]{}, new byte[]{-41, -121}) : NativeBridge.decodeString(new byte[]{}, new byte[]{71, 3}))));
                    }
                });
                //保存截图 toast提示
                if (currentAnimation != null) registerSuccessView.startAnimation(currentAnimation);
                break;
            case 5://账号密码登录
                if (accountLoginView == null) {
                    accountLoginView = new LoginView(this);
                    accountLoginView.setPresenter(new LoginPresenter(this));
                }
                container.addView(accountLoginView);
                if (currentAnimation != null) accountLoginView.startAnimation(currentAnimation);
                break;
        }
        // Updated even for an unrecognized mode, which leaves the container empty.
        pageType = mode;

    }


    @Override
    public void finish() {
        // Set before super.finish() so the following onDestroy skips the -1 report.
        finishCalled = true;
        super.finish();
        // Zero resources turn off the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on the register-success page (mode 3).
        if (pageType == 3) return;
        // Reports code 205 first. super.onBackPressed then finishes the activity through finish(),
        // so onDestroy does not also report -1.
        CoreData.getInstance().getListener().login(205, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        super.onBackPressed();
    }


    /**
     * Created on the first successful gesture and reused afterward.
     */
    private DebugInfoDialog debugDialog;
    /**
     * 用户触摸输入
     */
    private final float[] startY = new float[4];
    /**
     * Time the fourth finger landed; pointer-up compares against it for the 3000 ms hold.
     */
    private long touchStartTime;
    private int maxPointerCount;


}
