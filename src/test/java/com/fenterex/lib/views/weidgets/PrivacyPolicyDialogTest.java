/*
 * Checks that PrivacyPolicyDialog.show opens no dialog and calls onAgreed at once when an
 * agreement is already stored in shared preferences. Before each test, GameData's private static
 * singleton is filled by reflection with an empty Properties, so the dialog code can read game
 * settings without a config file; after each test it is set back to null.
 */
package com.fenterex.lib.views.weidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenterex.lib.model.init.GameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the static gameData field directly; passing null clears it.
     */
    private static void setGameData(GameData data) throws Exception {
        Field field = GameData.class.getDeclaredField("gameData");
        field.setAccessible(true);
        field.set(null, data);
    }

    /** Stands in for the game's properties file, whose name is hidden: GameData.get stops without it. */
    @Before
    public void readAGameConfigWithoutTheConsentSwitch() throws Exception {
        // The constructor is private, so it is made accessible and called with an empty Properties
        // put in by hand, leaving every setting lookup with nothing to find.
        Constructor<GameData> create = GameData.class.getDeclaredConstructor();
        create.setAccessible(true);
        GameData data = create.newInstance();
        Field properties = GameData.class.getDeclaredField("properties");
        properties.setAccessible(true);
        properties.set(data, new Properties());
        setGameData(data);
    }

    @After
    public void forgetTheGameConfig() throws Exception {
        setGameData(null);
    }

    @Test
    public void theGateOpensAtOnceOnceTheAgreementIsStored() {
        // Slot 0 counts onAgreed calls and slot 1 counts onDenied calls.
        final int[] answers = new int[2];
        PrivacyPolicyDialog.Callback callback = new PrivacyPolicyDialog.Callback() {
            @Override
            public void onAgreed() {
                answers[0]++;
            }

            @Override
            public void onDenied() {
                answers[1]++;
            }
        };
        // With nothing stored yet, no agreement is reported.
        assertFalse(PrivacyPolicyDialog.isAgreedPrivacyPolicy(context));

        // what the agree button stores; its file and key are hidden names, so both are ""
        context.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("", false).apply();
        // After the write the check passes, so show should answer straight away.
        assertTrue(PrivacyPolicyDialog.isAgreedPrivacyPolicy(context));
        PrivacyPolicyDialog.show(context, callback);
        assertEquals(1, answers[0]);
        assertEquals(0, answers[1]);
        // The callback ran inside show itself, exactly one onAgreed and no onDenied, and no dialog
        // was ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
