package com.app.ivos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.pjsip.pjsua2.SettingsTunnel;

/**
 * The launcher. Shows the registration status above the account settings fragment, registers the
 * stored account at start and opens the account settings screen.
 */
public class MainActivity extends AppCompatActivity {
    public static String lastRegStatus = " ";
    /**
     * Created in onCreate on the main looper. A message with what = 0 ends the app's task.
     */
    public static Handler handler_;

    static TextView registration_status;
    static SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registration_status = findViewById(R.id.registration_status);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        handler_ = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    finishAndRemoveTask();
                }
            }
        };

        getRegistered();
        // A recreated activity keeps its fragment, and the settings screen was opened already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AccountFragment.newInstance()).commit();
            startActivity(new Intent(MainActivity.this, AccountActivity.class));
        }
    }

    public static void updateRegistrationStatus() {
        registration_status.setText(lastRegStatus);
    }

    public static void setRegistrationStatusVisible() {
        registration_status.setVisibility(View.VISIBLE);
    }

    /**
     * Registers the stored username, password and opcode and shows the outcome.
     */
    public static void getRegistered() {
        String user_string = sharedpreferences.getString("pref_key_username", "");
        String pass_string = sharedpreferences.getString("pref_key_password", "");
        String opcode_string = sharedpreferences.getString("pref_key_opcode", "");
        if (SettingsTunnel.register(user_string, pass_string, opcode_string)) {
            lastRegStatus = "Registered as " + user_string;
        } else {
            lastRegStatus = "Registration failed";
        }
        updateRegistrationStatus();
    }
}
