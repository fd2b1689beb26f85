/*
 * Shows the same account settings as a fragment, built on the fragment_login layout. onCreate
 * loads the default SharedPreferences into this class's static field, then onCreateView inflates
 * the layout, fills the rows and connects the username, opcode and caller ID rows to
 * PreferenceDialog editors. The dialog listeners store entries and compare them with the prior
 * value the same way the activity's do. A username change sets this class's own callGetRegistered,
 * an opcode change raises a YES-only alert that messages MainActivity.handler_, and a caller ID is
 * passed to SettingsTunnel. The OK button only hands control to the host activity's back handling.
 */
package com.app.ivos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.pjsip.pjsua2.SettingsTunnel;

public class AccountFragment extends BaseFragment {
    LinearLayout username;
    LinearLayout opcode;
    LinearLayout password;
    LinearLayout callerId;
    LinearLayout about_us;
    LinearLayout ivr;

    View rootView;

    Button image_button_ok;
    CheckBox auto_start_check;
    CheckBox echo_check;

    SeekBar seek_mic;
    TextView seek_mic_text;
    SeekBar seek_speaker;
    TextView seek_speaker_text;
    TextView setting_username;
    TextView setting_password;
    TextView setting_opcode;
    TextView setting_callerID;
    TextView setting_ivr;
    CheckBox itegrate_native_check;

    /**
     * Set to true when the opcode dialog saves a value that differs, ignoring case, from the
     * stored one.
     */
    public boolean opcodeChange;

    /**
     * Shared by all three dialogs here, and read by dismissSoftKeyboard for the focused view.
     */
    PreferenceDialog dialog;

    /**
     * Static, and separate from AccountActivity.sharedpreferences; it is assigned in onCreate,
     * which runs before onCreateView reads it.
     */
    public static SharedPreferences sharedpreferences;
    Boolean auto_start_bool;
    Boolean echo_bool;
    String ivr_string;
    Boolean itegrate_native_bool;
    /**
     * Separate from AccountActivity.callGetRegistered. It is set by the username dialog on a
     * case-insensitive change.
     */
    static boolean callGetRegistered;


    public static AccountFragment newInstance() {
        return new AccountFragment();
    }


    /**
     * Looks up views in rootView, so it must run after the layout is inflated in onCreateView.
     */
    public void initView() {
        setting_username = rootView.findViewById(R.id.settings_username);
        setting_opcode = rootView.findViewById(R.id.settings_opcode);
        setting_password = rootView.findViewById(R.id.settings_password);
        setting_callerID = rootView.findViewById(R.id.settings_callerId);
        image_button_ok = rootView.findViewById(R.id.image_button_ok);


        username = rootView.findViewById(R.id.username);
        opcode = rootView.findViewById(R.id.opcode);
        password = rootView.findViewById(R.id.password);
        callerId = rootView.findViewById(R.id.callerId);
    }

    /**
     * Shows a prompt text when the username, opcode or password key is missing. The caller ID
     * defaults to empty, and its row is hidden when blank.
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
        ivr_string = sharedpreferences.getString("pref_key_ivr", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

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
                // Only calls the host activity's back handling; nothing here validates the values
                // or re-registers.
                getActivity().onBackPressed();

            }
        });


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so setValue and the dialogs find the preferences ready.
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    //Username Dialog
    public void showDialogUsername() {
        // Captured before the dialog opens so the OK listener compares against the value stored at
        // that time.
        final String user_string = sharedpreferences.getString("pref_key_username", "");
        // Closes any dialog still on screen before the shared field is replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PreferenceDialog(getActivity(), "Username", user_string, "OK", "CANCEL");
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit_box = dialog.findViewById(R.id.edit_box_entry);

                String entry = edit_box.getText().toString();

                // The space check comes before the empty check. The entry is not trimmed, so "
                // bob" is rejected.
                if (entry.contains(" ")) {
                    Toast.makeText(getActivity(), "Space not allowed in Username", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(entry)) {
                    Toast.makeText(getActivity(), "Username can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    setting_username.setText(entry);
                    sharedpreferences.edit().putString("pref_key_username", entry).apply();
                    // Case-insensitive: changing "Bob" to "bob" saves the text but leaves the flag
                    // unchanged.
                    if (!user_string.equalsIgnoreCase(entry))
                        callGetRegistered = true;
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
        // Titled "App Code" here, where the activity's dialog says "Opcode".
        dialog = new PreferenceDialog(getActivity(), "App Code", opcode_string, "OK", "CANCEL");
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit_box = dialog.findViewById(R.id.edit_box_entry);
                // Trimmed, so only a space inside the code is rejected.
                final String entry = edit_box.getText().toString().trim();
                if (entry.contains(" ")) {
                    Toast.makeText(getActivity(), "Space not allowed in App code", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(entry)) {
                    Toast.makeText(getActivity(), "App Code can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Aparma", opcode_string);
                    Log.e("Aparma", entry);
                    // Stores the entry only when it differs ignoring case. An entry like "ABC" for
                    // a stored "abc" is not written.
                    if (!opcode_string.equalsIgnoreCase(entry)) {
                        opcodeChange = true;
                        // The alert is made non-cancelable and offers only YES, which posts a
                        // message with what = 0 to MainActivity.handler_.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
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
                    // Runs whether or not the opcode changed, so the editor closes after any
                    // accepted entry.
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

    //CallerId Dialog
    public void showDialogCallerId() {
        final String callerIdValue = sharedpreferences.getString("pref_key_callerid", "");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PreferenceDialog(getActivity(), "CallerID", callerIdValue, "OK", "CANCEL");
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit_box = dialog.findViewById(R.id.edit_box_entry);

                // Stored without any check, and the row is shown before the empty case is tested.
                String entry = edit_box.getText().toString();
                setting_callerID.setText(entry);
                setting_callerID.setVisibility(View.VISIBLE);
                sharedpreferences.edit().putString("pref_key_callerid", entry).apply();
                // For a blank entry, the row is hidden and the stored username is sent to
                // SettingsTunnel, while the preference stays empty.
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
        View view = dialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
