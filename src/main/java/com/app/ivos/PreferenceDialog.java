/*
 * Builds a titleless dialog from the dialog_preference layout and fills its title, entry and both
 * button labels from the constructor arguments. The dialog reads nothing back from the entry and
 * sets no listeners itself; callers attach their own handlers through the two setters.
 */
package com.app.ivos;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A settings dialog: a title, an entry holding the current value, and a yes and a no button.
 */
public class PreferenceDialog extends Dialog {

    public PreferenceDialog(Context context, String title, String value, String yes, String no) {
        super(context);
        // The window feature has to be requested before setContentView, because the platform
        // refuses feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preference);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((EditText) findViewById(R.id.edit_box_entry)).setText(value);
        ((Button) findViewById(R.id.button_yes)).setText(yes);
        ((Button) findViewById(R.id.button_no)).setText(no);
    }

    public void setYesClickListener(View.OnClickListener listener) {
        findViewById(R.id.button_yes).setOnClickListener(listener);
    }

    public void setNoClickListener(View.OnClickListener listener) {
        findViewById(R.id.button_no).setOnClickListener(listener);
    }
}
