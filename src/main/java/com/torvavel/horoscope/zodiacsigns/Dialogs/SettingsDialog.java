/*
 * Shows a title-less popup with a transparent window background holding rate, notification,
 * contact, about and sign-in buttons. Only the close button gets a listener here; the other
 * buttons are public fields with no listeners attached in this class.
 */
package com.torvavel.horoscope.zodiacsigns.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.torvavel.horoscope.zodiacsigns.R;

public class SettingsDialog extends Dialog implements
        android.view.View.OnClickListener {
    public Button rateButton, notificationButton, contactButton, aboutButton;
    public Button signInButton;
    public ImageButton closeButton;

    public SettingsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings_popup_screen);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton = (ImageButton) findViewById(R.id.btn_close);
        rateButton = (Button) findViewById(R.id.btn_rate);
        notificationButton = (Button) findViewById(R.id.btn_notification);
        aboutButton = (Button) findViewById(R.id.btn_about);
        contactButton = (Button) findViewById(R.id.btn_contact);
        signInButton = (Button) findViewById(R.id.btn_signin);

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_close:
                // cancel() calls any cancel listener set on the dialog before the dialog is
                // hidden.
                cancel();
                hide();
                break;
        }
    }
}
