/*
 * Shows a title-less, transparent-backed popup that switches between a sign-in form and a
 * registration form with name and birthday fields. The constructor inflates the layout, looks up
 * the views, tints the sign-in and Facebook buttons, and wires the close button, the register link
 * and a date picker on the birthday field. isSignInMode and the visibility of the name, birthday
 * and sign-up prompt views change together in showRegisterView, showLoginView and clearFields.
 * Hiding the dialog, including through the close button, resets the form to sign-in mode with
 * empty text and today's birthday.
 */
package com.torvavel.horoscope.zodiacsigns.Dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvavel.horoscope.zodiacsigns.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LogInDialog extends Dialog implements android.view.View.OnClickListener {
    private Context mContext;
    public ImageButton closeButton;
    public EditText emailEdit, passwordEdit, nameEdit, birthdayEdit;
    public Button signInButton, registerButton, facebookButton;

    public RelativeLayout needSignUpLayout;
    public LinearLayout birthdayLayout;
    /**
     * Set from the picker and reset to the current time by clearFields; birthdayEdit shows the
     * same day as text.
     */
    public Date birthday;
    public boolean isSignInMode;
    /**
     * Created on the first touch of the birthday field and kept, so it reopens on the last picked
     * date until clearFields drops it.
     */
    DatePickerDialog datePickerDialog;

    public LogInDialog(Context context) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_popup_screen);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        isSignInMode = true;

        closeButton = (ImageButton) findViewById(R.id.btn_close);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        emailEdit = (EditText) findViewById(R.id.edit_mail);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        birthdayEdit = (EditText) findViewById(R.id.edit_birthday);
        signInButton = (Button) findViewById(R.id.btn_signin);
        registerButton = (Button) findViewById(R.id.btn_signup);
        facebookButton = (Button) findViewById(R.id.btn_facebook);

        needSignUpLayout = (RelativeLayout) findViewById(R.id.layout_need_signup);
        birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);

        closeButton.setOnClickListener(this);
        // MULTIPLY tints the existing button backgrounds with these colours while keeping their
        // shapes.
        signInButton.getBackground().setColorFilter(Color.rgb(21, 186, 20), PorterDuff.Mode.MULTIPLY);
        facebookButton.getBackground().setColorFilter(Color.rgb(59, 89, 152), PorterDuff.Mode.MULTIPLY);

        // Returning true consumes every touch, so the EditText's own touch handling never runs and
        // the picker is the only way to change the text. The listener gets each motion event of a
        // tap, and the isShowing check keeps the down and up events from opening the picker twice.
        birthdayEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only used for the picker's starting day, which is today.
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, final int selectedYear, final int selectedMonth, final int selectedDay) {
                            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                            cal.set(Calendar.YEAR, selectedYear);
                            cal.set(Calendar.MONTH, selectedMonth);
                            cal.set(Calendar.DAY_OF_MONTH, selectedDay);
                            // Calendar months are zero-based, hence the plus one: month index 0 is
                            // shown as 1, giving year.month.day with no zero padding.
                            birthdayEdit.setText(String.format("%d.%d.%s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
                            birthday = cal.getTime();
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }

                if (!datePickerDialog.isShowing()) datePickerDialog.show();
                return true;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegisterView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_close:
                // hide() here runs the override below, which clears the form after the cancel.
                cancel();
                hide();
                break;
        }
    }

    public void clearFields() {
        emailEdit.setText("");
        passwordEdit.setText("");
        nameEdit.setText("");
        // Dropping the picker makes the next touch build a new one that starts on today instead of
        // the last picked day.
        datePickerDialog = null;

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        birthdayEdit.setText(String.format("%d.%d.%s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
        birthday = new Date();

        needSignUpLayout.setVisibility(View.VISIBLE);
        birthdayLayout.setVisibility(View.GONE);
        nameEdit.setVisibility(View.GONE);
        signInButton.setText("Sign In");
        isSignInMode = true;
    }

    public void showRegisterView() {
        isSignInMode = false;
        needSignUpLayout.setVisibility(View.GONE);
        nameEdit.setVisibility(View.VISIBLE);
        birthdayLayout.setVisibility(View.VISIBLE);
        signInButton.setText("Register");

        nameEdit.requestFocus();
    }

    /**
     * Unlike clearFields, this keeps the typed text and the picked birthday.
     */
    public void showLoginView() {
        isSignInMode = true;
        needSignUpLayout.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);
        signInButton.setText("Sign In");

        emailEdit.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void hide() {
        clearFields();
        super.hide();
    }
}
