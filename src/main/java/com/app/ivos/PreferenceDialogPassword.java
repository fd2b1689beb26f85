/*
 * Reuses the settings dialog as it is and, after the parent has filled the entry, switches the
 * entry's input type to masked text, so both the shown value and any typed one are hidden.
 */
package com.app.ivos;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * The settings dialog with a masked entry, for the password.
 */
public class PreferenceDialogPassword extends PreferenceDialog {

    public PreferenceDialogPassword(Context context, String title, String value, String yes, String no) {
        super(context, title, value, yes, no);
        ((EditText) findViewById(R.id.edit_box_entry))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
