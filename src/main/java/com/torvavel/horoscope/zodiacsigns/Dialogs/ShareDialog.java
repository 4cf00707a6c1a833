/*
 * Shows a title-less, transparent-backed popup with rate, notification, share, recommend and home
 * buttons plus an image of the currently selected sign. The image is looked up by name when the
 * dialog is built, so it reflects SignDataManager's selectedSign at construction time only. Only
 * the close button is wired here.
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
import android.widget.ImageView;

import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener {
    public Button rateButton, notificationButton, shareButton, recommendButton;
    public Button homeButton;
    public ImageButton closeButton;
    public ImageView signImageView;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_popup_screen);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton = (ImageButton) findViewById(R.id.btn_close);
        rateButton = (Button) findViewById(R.id.btn_rate);
        notificationButton = (Button) findViewById(R.id.btn_notification);
        shareButton = (Button) findViewById(R.id.btn_share);
        recommendButton = (Button) findViewById(R.id.btn_recommend);
        homeButton = (Button) findViewById(R.id.btn_home);
        signImageView = (ImageView) findViewById(R.id.img_sign);

        // The sign's name from the resource array is lowercased and used as a drawable resource
        // name; for Pisces, value 1 picks signs[1]. getIdentifier returns 0 when no drawable has
        // that name.
        signImageView.setImageResource(context.getResources().getIdentifier(
                SignDataManager.getInstance(context).signs[SignDataManager.getInstance(context).selectedSign.getValue()].toLowerCase(),
                "drawable", context.getPackageName()));

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_close:
                cancel();
                hide();
                break;
        }
    }
}
