/*
 * Builds a four-digit code entry from a hidden EditText that takes the real input and four
 * TextViews that each show one of its characters. Every text change redraws the boxes and notifies
 * the InputCallback, which gets onInputComplete when the text reaches four characters. Tapping a
 * box focuses the hidden field and toggles the soft keyboard. A long press forwards to the field's
 * own long-press handling.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

import java.util.ArrayList;

public class CodeEditView extends LinearLayout implements TextWatcher, View.OnClickListener {

  private final ArrayList<TextView> digitViews = new ArrayList<TextView>();
  private EditText editText;
  private InputCallback inputCallback;
  private Context context;
  private void init(Context context) {
    this.context = context;
    float density = context.getResources().getDisplayMetrics().density;
    // 39dp rounded to whole pixels; at density 3.0, 117 + 0.5 truncates to 117.
    this.setMinimumHeight((int) (39 * density + 0.5f));
    editText = new EditText(context);
    editText.setBackgroundColor(Color.TRANSPARENT);
    editText.setMaxLines(1);
    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Caps input at four characters, matching the four boxes and the completion check.
    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
    editText.addTextChangedListener(this);
    // Zero text size and a 1x1 size keep the field out of sight while it still takes focus and
    // input.
    editText.setTextSize(0f);
    editText.setHeight(1);
    editText.setWidth(1);
    // Stops landscape keyboards from showing a full-screen editor that would show the hidden
    // field.
    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    addView(editText);
    for (int i = 0; i < 4; i++) {
      // Zero width with weight 1 splits the row evenly among the four boxes.
      LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
      layoutParams.weight = 1;
      TextView textView = new TextView(this.context);
       textView.setBackgroundResource(ResourceHelper.getDrawableId(getContext(),NativeBridge.decode(new byte[]{}, new byte[]{})));
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(32f);
      if (i != 0) {
        // Every box but the first gets a 12dp gap before it.
        layoutParams.leftMargin = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
      }
      textView.setLayoutParams(layoutParams);
      textView.setInputType(InputType.TYPE_CLASS_NUMBER);
      textView.setTextColor(Color.BLACK);
      textView.setOnClickListener(this);
      textView.setOnLongClickListener(new OnLongClickListener() {
        public boolean onLongClick(View view) {
          editText.setFocusable(true);
          editText.setFocusableInTouchMode(true);
          editText.requestFocus();
          editText.performLongClick();
          return true;
        }
      });

      digitViews.add(textView);
      addView(textView);
    }

    editText.setOnKeyListener(new OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Clears the box at the current text length, which on an event seen after the deletion is
        // the box just emptied, so 3 characters dropping to 2 clears box 2. At four or more
        // characters that index would be outside the list, so it returns early; returning false
        // lets the EditText still handle the key.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
          if (editText.getText().length() >= digitViews.size()) {
            return false;
          }
          digitViews.get(editText.getText().length()).setText("");
        }
        return false;
      }
    });


  }

  public CodeEditView(Context context) {
    this(context, null);
  }

  public CodeEditView(Context context, AttributeSet attr) {
    super(context, attr);
    init(context);
  }

  public void afterTextChanged( Editable s) {


    String text = s.toString();
    // one character per digit box
    for (int i = 0; i < digitViews.size(); i++) {
      // Boxes past the end of the text are emptied, so "72" fills boxes 0 and 1 and clears 2 and
      // 3.
      String str = i < text.length() ? String.valueOf(text.charAt(i)) : "";
      digitViews.get(i).setText(str);
    }
    // Completion is reported before onInputChanged, so a callback sees the full code first.
    if (s.length() == 4) {
      if (inputCallback != null) {
        inputCallback.onInputComplete(editText.getText().toString());
      }

    }
    if (inputCallback != null) {
      inputCallback.onInputChanged(s.toString());
    }
  }

  public void beforeTextChanged( CharSequence s, int start, int count,
                                 int after) {
  }

  public EditText getEditText() {
    return editText;
  }

  public String getText() {
    return editText.getText().toString();
  }

  public void onClick(View v) {
    editText.setFocusable(true);
    editText.setFocusableInTouchMode(true);
    editText.requestFocus();

    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
    // A toggle, so a second tap on a box can hide the keyboard again.
    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public void onTextChanged( CharSequence s, int start, int before, int count) {
  }

  public void setOnInputEndCallBack(InputCallback inputCallback) {
    this.inputCallback = inputCallback;
  }

  public void clear() {
    // Clearing the text already runs afterTextChanged, which empties the boxes and reports the
    // empty string to onInputChanged.
    editText.setText("");
    for (TextView tv:digitViews
    ) {
      tv.setText("");
    }
  }

  public interface InputCallback {

    void onInputChanged(String code);

    void onInputComplete(String code);

  }
}
