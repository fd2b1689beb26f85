/*
 * Robolectric tests that drive the app as a user would. Each test builds MainActivity and uses the
 * intent it starts to build AccountActivity, then seeds preferences directly or types into the
 * settings dialogs. The checks cover toasts, stored values, row texts and the registration status
 * line. SettingsTunnel.register accepts only when username, password and opcode are all non-empty,
 * so tests call storeAccount before expecting "Registered as ...".
 */
package com.app.ivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SettingsTunnel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app through MainActivity and the AccountActivity that it starts. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    SharedPreferences prefs;
    MainActivity main;

    @Before
    public void setUp() {
        // Static fields survive from one test to the next in the same JVM, so the flag is reset
        // and no test starts with a value left by another.
        AccountActivity.callGetRegistered = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    void store(String key, String value) {
        // commit writes synchronously, so the value can be read as soon as the next line starts or
        // inspects an activity.
        prefs.edit().putString(key, value).commit();
    }

    void storeAccount(String username) {
        store("pref_key_username", username);
        store("pref_key_password", "secret");
        store("pref_key_opcode", "1234");
    }

    void start() {
        // setup() runs create, start and resume, so onCreate's registration and its launch of the
        // settings screen have happened by the time this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    AccountActivity account() {
        start();
        // Takes the intent MainActivity actually started and consumes it from the shadow's queue,
        // so AccountActivity is built the way the app launches it.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AccountActivity.class, started).setup().get();
    }

    String status() {
        return text(main.findViewById(R.id.registration_status));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Types the entry into a settings dialog and presses its yes button. */
    static void enter(PreferenceDialog dialog, String entry) {
        ((EditText) dialog.findViewById(R.id.edit_box_entry)).setText(entry);
        // Runs whatever listener the activity or fragment installed through setYesClickListener.
        dialog.findViewById(R.id.button_yes).performClick();
    }

    @Test
    public void startShowsRegistrationFragmentAndOpensSettings() {
        start();
        // With nothing stored, register receives three empty strings and refuses.
        assertEquals("Registration failed", status());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountFragment);
        assertEquals(AccountActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        storeAccount("alice");
        // A new MainActivity registers again in its onCreate, this time with the stored account.
        start();
        System.out.println("MainActivity shows: " + status());
        assertEquals("Registered as alice", status());
        assertEquals("alice", SettingsTunnel.registeredUser);
    }

    @Test
    public void settingsShowStoredValuesAndPlaceholders() {
        store("pref_key_username", "alice");
        // A caller ID of one space is expected to leave the caller ID row hidden.
        store("pref_key_callerid", " ");
        AccountActivity act = account();
        assertEquals("alice", text(act.setting_username));
        // The unset opcode and password show placeholder texts rather than empty rows.
        assertEquals("Enter Opcode", text(act.setting_opcode));
        assertEquals("Enter Password", text(act.setting_password));
        assertEquals(View.GONE, act.setting_callerID.getVisibility());
        AccountFragment fragment = (AccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("alice", text(fragment.setting_username));
    }

    @Test
    public void okAndBackRefusedWhileInvalidInOrder() {
        AccountActivity act = account();
        // Each step stores one more value and expects the next message, so the rows follow the
        // order in which OK checks the fields: empty username, spaced username, empty password,
        // empty opcode, spaced opcode.
        String[][] steps = {
                {null, null, "Username can't be empty"},
                {"pref_key_username", "a b", "Space not allowed in Username"},
                {"pref_key_username", "alice", "Password can't be empty"},
                {"pref_key_password", "secret", "Opcode can't be empty"},
                {"pref_key_opcode", "1 2", "Space not allowed in Opcode"}};
        for (String[] step : steps) {
            if (step[0] != null) store(step[0], step[1]);
            act.image_button_ok.performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            assertFalse(act.isFinishing());
        }
        // The opcode still holds a space here, so Back is refused too.
        act.onBackPressed();
        assertFalse(act.isFinishing());
    }

    @Test
    public void upReRegistersAndFinishesWhenValid() {
        storeAccount("alice");
        AccountActivity act = account();
        // Changed only in preferences after the activity started; the expected status shows that
        // Up registers again with whatever is stored.
        store("pref_key_username", "bob");
        shadowOf(act).clickMenuItem(android.R.id.home);
        assertEquals("Registered as bob", status());
        assertTrue(act.isFinishing());
    }

    @Test
    public void fragmentMenuShowsRegistrationStatus() {
        start();
        // Hidden first, so the check can pass only if building the fragment's menu makes the
        // status visible again.
        main.findViewById(R.id.registration_status).setVisibility(View.GONE);
        main.getSupportFragmentManager().findFragmentById(R.id.container)
                .onCreateOptionsMenu(new RoboMenu(), main.getMenuInflater());
        assertEquals(View.VISIBLE, main.findViewById(R.id.registration_status).getVisibility());
    }

    @Test
    public void usernameDialogRejectsSpaceAndEmptySavesAndCancels() {
        AccountActivity act = account();
        act.username.performClick();
        // A space is refused with a toast, then an empty entry gets its own message, and neither
        // one stores anything.
        enter(act.dialog, "a b");
        assertEquals("Space not allowed in Username", ShadowToast.getTextOfLatestToast());
        enter(act.dialog, "");
        assertEquals("Username can't be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("pref_key_username"));

        enter(act.dialog, "alice");
        assertEquals("alice", prefs.getString("pref_key_username", null));
        assertEquals("alice", text(act.setting_username));
        assertFalse(act.dialog.isShowing());

        act.username.performClick();
        ((EditText) act.dialog.findViewById(R.id.edit_box_entry)).setText("bob");
        // No closes the dialog without saving the typed text.
        act.dialog.findViewById(R.id.button_no).performClick();
        assertFalse(act.dialog.isShowing());
        assertEquals("alice", prefs.getString("pref_key_username", null));
    }

    @Test
    public void passwordDialogIsMaskedAndSaves() {
        AccountActivity act = account();
        act.password.performClick();
        EditText entry = act.dialogPass.findViewById(R.id.edit_box_entry);
        // Masking keeps only the variation bits: the text class and the password variation give 1
        // | 128 = 129, and 129 & TYPE_MASK_VARIATION (0xff0) leaves 128.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
                entry.getInputType() & InputType.TYPE_MASK_VARIATION);
        enter(act.dialogPass, "pw");
        assertEquals("pw", prefs.getString("pref_key_password", null));
        assertEquals("pw", text(act.setting_password));
    }

    @Test
    public void opcodeChangeAlertsAndYesEndsTheApp() {
        store("pref_key_opcode", "abc");
        AccountActivity act = account();
        act.opcode.performClick();
        // An entry that differs from the stored opcode only in letter case raises no alert.
        enter(act.dialog, "ABC");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        act.opcode.performClick();
        // The entry is trimmed before saving, so " 12 " is stored as "12", and the real change
        // raises an alert that can't be cancelled.
        enter(act.dialog, " 12 ");
        assertEquals("12", prefs.getString("pref_key_opcode", null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The app is expected to end only after the main looper runs its queued work, so the queue
        // is drained before checking that MainActivity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void okReRegistersOnlyAfterAChange() {
        storeAccount("alice");
        AccountActivity act = account();
        // Changing the stored username behind the activity's back does not make OK register again:
        // the status still shows alice. Only an edit through the dialog, below, does.
        store("pref_key_username", "carol");
        act.image_button_ok.performClick();
        assertEquals("Registered as alice", status());
        assertTrue(act.isFinishing());

        act = account();
        act.username.performClick();
        enter(act.dialog, "bob");
        act.image_button_ok.performClick();
        assertEquals("Registered as bob", status());
    }

    @Test
    public void callerIdDialogHandsEntryOrUsername() {
        store("pref_key_username", "alice");
        AccountActivity act = account();
        act.callerId.performClick();
        // The entry is handed to SettingsTunnel and shown in the caller ID row, which becomes
        // visible.
        enter(act.dialog, "555");
        assertEquals("555", SettingsTunnel.callerId);
        assertEquals("555", text(act.setting_callerID));
        assertEquals(View.VISIBLE, act.setting_callerID.getVisibility());

        act.callerId.performClick();
        // An empty entry is saved as empty, but the username is handed over as the caller ID and
        // the row hides.
        enter(act.dialog, "");
        assertEquals("", prefs.getString("pref_key_callerid", null));
        assertEquals("alice", SettingsTunnel.callerId);
        assertEquals(View.GONE, act.setting_callerID.getVisibility());
    }

    @Test
    public void fragmentRowsOpenItsDialogsAndOkGoesBack() {
        start();
        AccountFragment fragment = (AccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.username.performClick();
        enter(fragment.dialog, "bob");
        assertEquals("bob", prefs.getString("pref_key_username", null));
        assertEquals("bob", text(fragment.setting_username));

        fragment.opcode.performClick();
        // The fragment reuses one dialog field for every row, so the title shows which dialog the
        // last click opened.
        assertEquals("App Code", text(fragment.dialog.findViewById(R.id.dialog_title)));
        fragment.callerId.performClick();
        assertEquals("CallerID", text(fragment.dialog.findViewById(R.id.dialog_title)));

        // OK in the fragment is expected to finish MainActivity itself.
        fragment.image_button_ok.performClick();
        assertTrue(main.isFinishing());
    }
}
