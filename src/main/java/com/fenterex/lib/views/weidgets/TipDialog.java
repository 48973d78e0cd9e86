/*
 * A bar anchored at the top of the screen shows a message built from the phone number, a spinner
 * and an action button. Each show queues message 3 after 1500 ms, and that message calls
 * requestCode with the stored phone and code. Empty input or no network queues message 2, which
 * dismisses the dialog and opens the login page; otherwise the code is posted and ResponseCallback
 * takes the reply. Tapping the button or pressing back drops the queued messages and goes to the
 * login page.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.LoginManager;
import com.fenterex.PrefsStore;
import com.fenterex.lib.http.HttpHelper;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.melviria.NativeBridge;

public class TipDialog extends Dialog implements View.OnClickListener {
	/**
	 * The handler runs on the main looper so each step can touch views: 1 finishes the flow, 2
	 * falls back to the login page, 3 starts the code request.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (layout != null)
						layout.actionButton.setEnabled(false);
					dismiss();
					// A pending bind-phone or real-name requirement sends the user to the
					// bind-info screen; otherwise login checking continues.
					if (ReferResolver.bindPhoneNeeded || ReferResolver.realNameNeeded || ReferResolver.bindEither)
						getContext().startActivity(LSBindInfoActivity.newIntent(getContext(), true));
					else
						LoginManager.getInstance().checkLogin();
					break;
				case 2:
					if (layout != null) layout.actionButton.setEnabled(false);
					TipDialog.this.dismiss();
					PrefsStore.openLoginPage(getContext(), 1);
					break;
				case 3:
					requestCode(TipDialog.this,
							getContext(), phone, code);
					break;
			}
		}
	};
	long showTime;
	private String phone;
	private String code;
	/**
	 * This is resolved during construction, after the Dialog constructor has set the context; show
	 * fills it with the phone number.
	 */
	private final String formatTemplate = ResourceHelper.getString(this.getContext(),
			NativeBridge.decode(new byte[]{}, new byte[]{}));
	ActionBarLayout layout;

	/**
	 * An empty phone or code, or no network, shows a toast and queues message 2 after 300 ms,
	 * which dismisses the dialog and opens the login page. Otherwise the code is posted and
	 * ResponseCallback handles the reply.
	 */
	static void requestCode(TipDialog dialog, Context context, String phone, String code) {
		if ("".equals(phone) || "".equals(code)) {
			ToastUtil.toast(context, NativeBridge.decode(new byte[]{}, new byte[]{96, -13}));
			dialog.handler.sendEmptyMessageDelayed(2, 300);
		} else if (PrefsStore.isNetworkAvailable(context)) {
			HttpHelper.getInstance().postCode(context, phone, code, false, new ResponseCallback(dialog, context, phone, code));
		} else {
			ToastUtil.toast(context, NativeBridge.decode(new byte[]{}, new byte[]{38, -82}));
			dialog.handler.sendEmptyMessageDelayed(2, 300);
		}
	}

	@Override
	public void onClick(View v) {
		// Disables the button against repeat taps and drops any queued request or navigation
		// before going to the login page.
		if (v == layout.actionButton) {
			layout.actionButton.setEnabled(false);
			handler.removeCallbacksAndMessages(null);
			TipDialog.this.dismiss();
			PrefsStore.openLoginPage(getContext(), 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		layout = new ActionBarLayout(getContext());
		layout.actionButton.setOnClickListener(this);
		// The bar is 350 x 44 dp, placed 55 dp below the top. The window height adds that margin,
		// so at density 2 the window is 700 x 198 px.
		int width = PrefsStore.dpToPx(getContext(), 350.0F);
		int height = PrefsStore.dpToPx(getContext(), 44.0F);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		params.topMargin = PrefsStore.dpToPx(getContext(), 55.0F);
		setContentView(layout, params);
		if (getWindow() != null) {
			getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			getWindow().setLayout(width, height + params.topMargin);
		}
	}

	@Override
	public void show() {
		showTime = System.currentTimeMillis();
		// Show without taking focus, then make the window focusable again
		Window window = getWindow();
		if (window != null)
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		PrefsStore.applyWindowStyle(getWindow());
		Window window2 = getWindow();
		if (window2 != null)
			window2.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Each show queues one request 1500 ms later. The button is re-enabled here because the
		// click path and messages 1 and 2 disable it.
		handler.sendEmptyMessageDelayed(3, 1500);
		if (layout != null)
			layout.actionButton.setEnabled(true);
		if (layout != null) {
			TextView textView = layout.iconLabel;
			final String formatStr = String.format(formatTemplate, phone);
			// FROM_HTML_MODE_LEGACY is used from API 24 on, and the single-argument form below
			// that.
			textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
					Html.fromHtml(formatStr, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(formatStr));
		}
	}

	public TipDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
	}

	@Override
	public void onBackPressed() {
		// A back press acts like a tap on the button only while the button is enabled, then lets
		// the dialog cancel normally.
		if (this.layout != null) {
			if (this.layout.actionButton.isEnabled())
				this.layout.actionButton.callOnClick();
		}
		super.onBackPressed();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears queued messages so that no request or login navigation fires after the dialog is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Set the phone and code before show, because both the message text and the delayed request
	 * read them.
	 */
	public TipDialog setPhone(String phone) {
		this.phone = phone;
		return this;
	}

	public TipDialog setCode(String code) {
		this.code = code;
		return this;
	}

	/**
	 * Clears the saved password and turns off auto-login only when the result equals one fixed
	 * string; any other result changes nothing.
	 */
	static void handleCodeResponse(TipDialog dialog, String result, Context context, String phone) {
		if (result.contentEquals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
			PrefsStore.setSavedPassword(context, "");
			PrefsStore.setAutoLogin(context, false);
		}
	}

	/**
	 * The label with its leading icon sits at the start, a small spinner follows it on API 21 and
	 * above, and a full-height action button sits at the end.
	 */
	class ActionBarLayout extends RelativeLayout {
		TextView actionButton;
		private TextView iconLabel;

		public ActionBarLayout(Context context) {
			super(context);
			initViews();
		}

		private void initViews() {
			setBackground(ResourceHelper.getDrawable(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
			iconLabel = new TextView(getContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMarginStart(dpToPx(19));
			layoutParams.addRule(CENTER_VERTICAL);
			iconLabel.setLayoutParams(layoutParams);
			iconLabel.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawable(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), null, null, null);
			iconLabel.setCompoundDrawablePadding(dpToPx(10));
			iconLabel.setGravity(Gravity.CENTER_VERTICAL);
			iconLabel.setTextColor(ResourceHelper.getColor(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
			iconLabel.setTextSize(13);
			iconLabel.setIncludeFontPadding(false);
			// The generated id lets the spinner be placed END_OF the label.
			int id = View.generateViewId();
			iconLabel.setId(id);
			addView(iconLabel);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ProgressBar progressBar = new ProgressBar(getContext());
				RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(dpToPx(13), dpToPx(13));
				progressParams.setMarginStart(dpToPx(7));
				progressParams.addRule(END_OF, id);
				progressParams.addRule(CENTER_VERTICAL);
				RotateDrawable rotateDrawable = new RotateDrawable();
				rotateDrawable.setDrawable(ResourceHelper.getDrawable(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
				rotateDrawable.setLevel(10000);
				progressBar.setIndeterminateDrawable(rotateDrawable);
				progressBar.setLayoutParams(progressParams);
				progressBar.setScrollBarFadeDuration(1000);
				addView(progressBar);
			}
			actionButton = new TextView(getContext());
			RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			actionParams.addRule(ALIGN_PARENT_END);
			actionButton.setPadding(dpToPx(12), 0, dpToPx(12), 0);
			actionButton.setTextColor(ResourceHelper.getColor(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
			actionButton.setText(ResourceHelper.getString(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
			actionButton.setLayoutParams(actionParams);
			actionButton.setGravity(Gravity.CENTER);
			actionButton.setTextSize(13);
			actionButton.setIncludeFontPadding(false);
			addView(actionButton);
		}

		int dpToPx(int dp) {
			// applyDimension returns a float and the cast truncates it: 19 dp at density 1.5 is
			// 28.5, which gives 28 px.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
		}
	}
}
