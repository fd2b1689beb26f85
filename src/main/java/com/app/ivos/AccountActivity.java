/*
 * Shows the stored username, opcode, password and caller ID from the default SharedPreferences and
 * lets the user edit each one in a pop-up dialog. onCreate loads the preferences into the static
 * sharedpreferences field, fills the rows through setValue and connects each row to its show
 * method. Each dialog's OK listener checks the entry, writes it with apply and updates the row;
 * username and password changes set callGetRegistered, an opcode change raises a blocking alert,
 * and a caller ID is passed to SettingsTunnel. The OK button, back and the Up arrow all run
 * validate on the stored values first, so the screen cannot be left while a required value is
 * empty or holds a space.
 */
package com.app.ivos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.pjsip.pjsua2.SettingsTunnel;

public class AccountActivity extends AppCompatActivity {
    LinearLayout username;
    LinearLayout opcode;
    LinearLayout password;
    LinearLayout callerId;
    LinearLayout about_us;
    LinearLayout ivr;

    View rootView;

    Button image_button_ok;

    TextView setting_username;
    TextView setting_password;
    TextView setting_opcode;
    TextView setting_callerID;

    /**
     * Set to true when the opcode dialog saves a value that differs, ignoring case, from the
     * stored one; no code here sets it back to false.
     */
    public boolean opcodeChange;

    /**
     * Shared by the username, opcode and caller ID dialogs. Each show method dismisses a dialog
     * that is still showing before replacing it, and dismissSoftKeyboard reads its focused view.
     */
    PreferenceDialog dialog;
    /**
     * Kept apart from dialog because the password uses its own dialog class, and its listeners
     * hide the keyboard themselves.
     */
    PreferenceDialogPassword dialogPass;

    /**
     * Static and assigned in onCreate before setValue; setValue, validate and every dialog read
     * and write through it.
     */
    public static SharedPreferences sharedpreferences;
    /**
     * Loaded from pref_key_ivr by setValue.
     */
    String ivr_string;
    /**
     * Set when a dialog saves a username that differs, ignoring case, or a password that differs
     * in any way from the stored one. The OK button re-registers only while it is set and clears
     * it afterwards.
     */
    static boolean callGetRegistered;

    Toolbar toolbar;


    /**
     * Finds the value text views, the OK button and the clickable rows. It must run after
     * setContentView, and before setValue and the listener setup, which use these fields.
     */
    public void initView() {
        setting_username = findViewById(R.id.settings_username);
        setting_opcode = findViewById(R.id.settings_opcode);
        setting_password = findViewById(R.id.settings_password);
        setting_callerID = findViewById(R.id.settings_callerId);
        image_button_ok = findViewById(R.id.image_button_ok);


        username = findViewById(R.id.username);
        opcode = findViewById(R.id.opcode);
        password = findViewById(R.id.password);
        callerId = findViewById(R.id.callerId);
    }


    /**
     * Shows the stored values in the rows. A missing username, opcode or password key shows a
     * prompt such as Enter Username, but a missing caller ID defaults to empty and hides its row.
     */
    public void setValue() {
        setting_username.setText(sharedpreferences.getString("pref_key_username", "Enter Username"));
        setting_opcode.setText(sharedpreferences.getString("pref_key_opcode", "Enter Opcode"));
        setting_password.setText(sharedpreferences.getString("pref_key_password", "Enter Password"));
        String callerIdValue = sharedpreferences.getString("pref_key_callerid", "");
        // A null, empty or single-space value hides the caller ID row, as an empty entry does.
        if (TextUtils.isEmpty(callerIdValue) || callerIdValue.equals(" ")) {
            setting_callerID.setVisibility(View.GONE);
        } else {
            setting_callerID.setVisibility(View.VISIBLE);
        }
        setting_callerID.setText(sharedpreferences.getString("pref_key_callerid", ""));
        // Read on every refresh so the field tracks the stored value.
        ivr_string = sharedpreferences.getString("pref_key_ivr", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(AccountActivity.this);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        // The Up arrow enabled here is handled in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        initView();
        setValue();

        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogUsername();
            }
        });


        opcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogOpCode();
            }
        });

        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogPassword();

            }
        });

        callerId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogCallerId();
            }
        });

        //OK Button listener
        image_button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate checks the saved preferences rather than the text on screen, so a
                // cancelled dialog leaves the old stored value in force.
                if (validate()) {
                    // Re-registers only when a username or password save changed the value. The
                    // status is reset to a single space and refreshed before getRegistered is
                    // called, and the flag is then cleared so a later OK does not register again.
                    if (callGetRegistered) {
                        MainActivity.lastRegStatus = " ";
                        MainActivity.updateRegistrationStatus();
                        MainActivity.getRegistered();
                        callGetRegistered = false;
                    }
                    // onBackPressed runs validate a second time. That check passes here because
                    // nothing changed between the two calls.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (validate()) {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (validate()) {
                    MainActivity.lastRegStatus = " ";
                    MainActivity.updateRegistrationStatus();
                    MainActivity.getRegistered();
                    callGetRegistered = false;
                    finish();
                }
        }

        // Reached for every item, including Up after finish has been called.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks username, password and opcode, in that order, as stored and trimmed. The first value
     * that is empty or contains a space shows a toast and returns false. Because of the trim, a
     * stored " bob " is accepted as "bob", while "bo b" fails. The caller ID is not checked.
     */
    public boolean validate() {
        final String user_string = sharedpreferences.getString("pref_key_username", "").trim();
        final String pass_string = sharedpreferences.getString("pref_key_password", "").trim();
        final String opcode_string = sharedpreferences.getString("pref_key_opcode", "").trim();
        if (TextUtils.isEmpty(user_string)) {
            Toast.makeText(getApplicationContext(), "Username can't be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (user_string.contains(" ")) {
            Toast.makeText(getApplicationContext(), "Space not allowed in Username", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(pass_string)) {
            Toast.makeText(getApplicationContext(), "Password can't be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (pass_string.contains(" ")) {
            Toast.makeText(getApplicationContext(), "Space not allowed in Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(opcode_string)) {
            Toast.makeText(getApplicationContext(), "Opcode can't be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (opcode_string.contains(" ")) {
            Toast.makeText(getApplicationContext(), "Space not allowed in Opcode", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //Username Dialog
    public void showDialogUsername() {
        // Captured before the dialog opens so the OK listener compares against the value that was
        // stored at that moment.
        final String user_string = sharedpreferences.getString("pref_key_username", "");
        // Closes any dialog still on screen before the field is overwritten, because the listeners
        // read dialog at click time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PreferenceDialog(this, "Username", user_string, "OK", "CANCEL");
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit_box = dialog.findViewById(R.id.edit_box_entry);

                // Not trimmed, so " bob" fails the space check.
                String entry = edit_box.getText().toString();

                // The space check comes first, so an entry made only of spaces gets the space
                // message rather than the empty one.
                if (entry.contains(" ")) {
                    Toast.makeText(AccountActivity.this, "Space not allowed in Username", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(entry)) {
                    Toast.makeText(AccountActivity.this, "Username can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    setting_username.setText(entry);
                    sharedpreferences.edit().putString("pref_key_username", entry).apply();
                    // Example: changing "Bob" to "bob" saves the new text but does not set the
                    // flag.
                    if (!user_string.equalsIgnoreCase(entry))
                        callGetRegistered = true;
                    // Hides the keyboard while the dialog still holds focus, since
                    // dismissSoftKeyboard reads dialog.getCurrentFocus.
                    dismissSoftKeyboard();
                    dialog.dismiss();
                }
            }
        });

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSoftKeyboard();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Opcode Dialog
    public void showDialogOpCode() {
        final String opcode_string = sharedpreferences.getString("pref_key_opcode", "");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PreferenceDialog(this, "Opcode", opcode_string, "OK", "CANCEL");
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit_box = dialog.findViewById(R.id.edit_box_entry);
                // Trimmed, so " abc " becomes "abc" and only a space inside the code trips the
                // first check.
                final String entry = edit_box.getText().toString().trim();
                if (entry.contains(" ")) {
                    Toast.makeText(AccountActivity.this, "Space not allowed in App code", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(entry)) {
                    Toast.makeText(AccountActivity.this, "App Code can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Aparma", opcode_string);
                    Log.e("Aparma", entry);
                    // The row and the preference are updated only inside this branch. An entry
                    // equal to the stored one ignoring case, such as "ABC" for "abc", is not
                    // written, and the stored text stays as it was.
                    if (!opcode_string.equalsIgnoreCase(entry)) {
                        opcodeChange = true;
                        // The alert has only a YES button and is made non-cancelable, so it closes
                        // only through YES, which posts a message with what = 0 to
                        // MainActivity.handler_.
                        AlertDialog alertDialog = new AlertDialog.Builder(AccountActivity.this).create();
                        alertDialog.setMessage("Opcode has changed. Please click YES to exit the app ");
                        alertDialog.setButton("YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                        Message.obtain(MainActivity.handler_, 0).sendToTarget();


                                    }
                                });
                        alertDialog.show();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        setting_opcode.setText(entry);
                        sharedpreferences.edit().putString("pref_key_opcode", entry).apply();
                    }
                    // Runs on both paths, changed or not, so the editor closes after any accepted
                    // entry.
                    dismissSoftKeyboard();
                    dialog.dismiss();
                }
            }
        });

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSoftKeyboard();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //Password Dialog
    public void showDialogPassword() {
        // Stored value used for the exact comparison once the user presses OK.
        final String pass_string = sharedpreferences.getString("pref_key_password", "");
        if (dialogPass != null && dialogPass.isShowing()) {
            dialogPass.dismiss();
        }
        dialogPass = new PreferenceDialogPassword(this, "Password", pass_string, "OK", "CANCEL");
        dialogPass.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit_box = dialogPass.findViewById(R.id.edit_box_entry);
                // Not trimmed, so leading or trailing spaces are rejected by the space check.
                String entry = edit_box.getText().toString();
                if (entry.contains(" ")) {
                    Toast.makeText(AccountActivity.this, "Space not allowed in Password", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(entry)) {
                    Toast.makeText(AccountActivity.this, "Pasword can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    setting_password.setText(entry);
                    sharedpreferences.edit().putString("pref_key_password", entry).apply();
                    // Case-sensitive, unlike the username: changing "Secret" to "secret" counts as
                    // a change and re-registers on OK.
                    if (!pass_string.equals(entry))
                        callGetRegistered = true;
                    // The keyboard is hidden here from dialogPass's focus, because
                    // dismissSoftKeyboard only looks at dialog.
                    View view_edit = dialogPass.getCurrentFocus();
                    if (view_edit != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view_edit.getWindowToken(), 0);
                    }
                    dialogPass.dismiss();
                }

            }
        });

        dialogPass.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view_edit = dialogPass.getCurrentFocus();
                if (view_edit != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_edit.getWindowToken(), 0);
                }
                dialogPass.dismiss();
            }
        });
        dialogPass.show();
    }

    //CallerId Dialog
    public void showDialogCallerId() {
        // Used only to pre-fill the dialog; the OK listener does not compare against it.
        final String callerIdValue = sharedpreferences.getString("pref_key_callerid", "");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PreferenceDialog(this, "CallerID", callerIdValue, "OK", "CANCEL");
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit_box = dialog.findViewById(R.id.edit_box_entry);

                // Not checked: any text, including an empty entry or spaces, is stored as typed,
                // and the row is shown first.
                String entry = edit_box.getText().toString();
                setting_callerID.setText(entry);
                setting_callerID.setVisibility(View.VISIBLE);
                sharedpreferences.edit().putString("pref_key_callerid", entry).apply();
                // An empty entry hides the row again and sends the stored username to
                // SettingsTunnel instead, while the preference stays empty. Example: username
                // "bob" with a blank caller ID sets "bob".
                if (entry == null || entry.equals("")) {
                    entry = sharedpreferences.getString("pref_key_username", "");
                    setting_callerID.setVisibility(View.GONE);
                }
                SettingsTunnel.setCallerId(entry);
                dismissSoftKeyboard();
                dialog.dismiss();
            }
        });

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSoftKeyboard();
                dialog.dismiss();
            }
        });


        dialog.show();


    }


    //Removes keyboard
    public void dismissSoftKeyboard() {

        View view_edit = dialog.getCurrentFocus();
        if (view_edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view_edit.getWindowToken(), 0);
        }
    }


}
