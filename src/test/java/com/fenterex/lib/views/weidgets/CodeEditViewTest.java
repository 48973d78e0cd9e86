/*
 * Drives CodeEditView through its EditText and reads the digit boxes back, checking that typing,
 * the delete key, deletions made straight on the text and clear() keep the boxes and callbacks in
 * step with the text. The boxes helper turns the view into a string with one character per box,
 * using _ for an empty box.
 */
package com.fenterex.lib.views.weidgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeEditViewTest {

    /**
     * Every code passed to onInputChanged, in call order.
     */
    private final List<String> changed = new ArrayList<>();
    /**
     * Every code passed to onInputComplete; one entry means one completion.
     */
    private final List<String> completed = new ArrayList<>();

    /**
     * Skips child 0 and reads every later child as a TextView, so with four boxes and the text
     * "12" it gives "12__".
     */
    private static String boxes(CodeEditView view) {
        StringBuilder shown = new StringBuilder();
        for (int i = 1; i < view.getChildCount(); i++) {
            CharSequence digit = ((TextView) view.getChildAt(i)).getText();
            shown.append(digit.length() == 0 ? "_" : digit);
        }
        return shown.toString();
    }

    @Test
    public void typedDigitsFillTheBoxesAndTheFourthCompletesTheCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CodeEditView view = new CodeEditView(activity);
        activity.setContentView(view);
        view.setOnInputEndCallBack(new CodeEditView.InputCallback() {
            @Override
            public void onInputChanged(String code) {
                changed.add(code);
            }

            @Override
            public void onInputComplete(String code) {
                completed.add(code);
            }
        });
        EditText input = view.getEditText();

        // Two digits fill two of the four boxes and report "12" as changed without completing the
        // code.
        input.append("12");
        assertEquals("12__", boxes(view));
        assertEquals("12", changed.get(changed.size() - 1));
        assertEquals(0, completed.size());

        // Three more digits would make five; the checks expect the text to stop at four, "1234",
        // with exactly one completion.
        input.append("345");
        assertEquals("1234", view.getText());
        assertEquals("1234", boxes(view));
        assertEquals("[1234]", completed.toString());

        // the delete key empties the box of the digit it removes
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("123", view.getText());
        assertEquals("123_", boxes(view));

        // an input method may remove digits without a delete key
        input.getText().delete(1, 3);
        assertEquals("1___", boxes(view));

        // clear() has to empty both the text and every box.
        view.clear();
        assertEquals("", view.getText());
        assertEquals("____", boxes(view));
    }
}
