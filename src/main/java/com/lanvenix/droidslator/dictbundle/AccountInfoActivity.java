/*
 * Shows device and account details on one screen. In onCreate it reads the C2DM registration
 * token, the device ID, the purchase status, the sender type and the stored FB_ID_KEY and
 * FB_EMAIL_KEY values, and writes them into edit fields. It then asks for the accounts and
 * phone-state permissions through Nammu. On grant it opens the system account picker, and the
 * chosen account name arrives in onActivityResult. Refusing the permissions closes the screen.
 * onRequestPermissionsResult must forward to Nammu for either callback to fire.
 */
package com.lanvenix.droidslator.dictbundle;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.StringUtil;
import com.google.android.c2dm.C2DMessaging;
import com.google.android.gms.common.AccountPicker;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class AccountInfoActivity extends Activity {

    private RelativeLayout header;
    private ImageView btnSlide;
    private TextView headerText;

    private EditText accountEditText, tokenEditText, udidEditText, statusEditText, fbEmailEditText, fbIDEditText, userTypeEditText;
    private TextView accountTextView, tokenTextView, udidTextView, statusTextView, userTypeTextView;
    private String mfbEmail, mfbID;
    /**
     * Request code that ties the account picker launch to its result in onActivityResult; any
     * other code is ignored there.
     */
    private int ACCOUNT_NAME_CODE = 1005;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);

        // Widgets must be bound first, because every following step uses the fields this fills.
        bindWidgets();
        prepareForTablets();
        setWidgetListener();
        setMenuListener();
    }

    private void bindWidgets() {

        headerText = (TextView) findViewById(R.id.headerText);
        btnSlide = (ImageView) findViewById(R.id.menu_button);

        accountEditText = (EditText) findViewById(R.id.accountEditText);
        tokenEditText = (EditText) findViewById(R.id.tokenEditText);
        udidEditText = (EditText) findViewById(R.id.udidEditText);
        statusEditText = (EditText) findViewById(R.id.statusEditText);
        fbEmailEditText = (EditText) findViewById(R.id.fbAccountEditText);
        fbIDEditText = (EditText) findViewById(R.id.fbIDEditText);
        userTypeEditText = (EditText) findViewById(R.id.userTypeEditText);

        header = (RelativeLayout) findViewById(R.id.header);

        // TextView
        userTypeTextView = (TextView) findViewById(R.id.userTypeTextView);
        accountTextView = (TextView) findViewById(R.id.accountTextView);
        tokenTextView = (TextView) findViewById(R.id.tokenTextView);
        udidTextView = (TextView) findViewById(R.id.udidTextView);
        statusTextView = (TextView) findViewById(R.id.statusTextView);

    }

    private void setMenuListener() {
        btnSlide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void prepareForTablets() {
        if (DisplayUtil.isTablet(this)) {
            // Layout params take raw pixels, so 90 means 90 device pixels, not dp. They are
            // changed here, before the first layout pass.
            header.getLayoutParams().height = 90;
            btnSlide.getLayoutParams().width = 90;

            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
            userTypeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            accountEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            tokenEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            udidEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            statusEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);

            userTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            tokenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            udidTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
        }
    }

    private void setWidgetListener() {

        String token = C2DMessaging.getRegistrationId(this);
        String udid = StringUtil.getDeviceID(this);
        String purchase = GlobalVariable.getPrefData("purchase", this);
        String userType = GlobalVariable.getPrefData("sender_type", this);

        userTypeEditText.setText(userType);

        if (!token.equals(null) && !token.equals("")) {
            // Only the token's first udid.length() characters are shown. For example, a
            // 16-character device ID shows the first 16 characters of the token.
            tokenEditText.setText(token.substring(0, udid.length()));
        } else {
            tokenEditText.setText("No TokenID");
        }

        udidEditText.setText(udid);

        // Exact, case-sensitive match: only the stored value ACTIVE shows the upgrade label. Any
        // other value, empty included, shows the trial label.
        if (purchase.equals("ACTIVE")) {
            statusEditText.setText("UPGRADE VERSION");
        } else {
            statusEditText.setText("TRIAL VERSION");

        }

        mfbID = GlobalVariable.getPrefData("FB_ID_KEY",
                getApplicationContext());
        mfbEmail = GlobalVariable.getPrefData("FB_EMAIL_KEY",
                getApplicationContext());

        // Null and empty are both replaced with the placeholder, for the ID and the email alike.
        if (mfbID == null || mfbID.equals(""))
            mfbID = "No Setup";

        if (mfbEmail == null || mfbEmail.equals(""))
            mfbEmail = "No Setup";

        fbEmailEditText.setText(mfbEmail);
        fbIDEditText.setText(mfbID);

        // Runs last, so the fields are already filled before the permission dialog or the account
        // picker covers the screen.
        CheckPermissions();
    }

    public void CheckPermissions() {
        String[] permissions = {Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE};


        Nammu.init(this);
        Nammu.askForPermission(this, permissions, new PermissionCallback() {

            @Override
            public void permissionGranted() {

                // Limits the picker to Google accounts, with no preselected account and
                // alwaysPromptForAccount set to false.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                startActivityForResult(intent, ACCOUNT_NAME_CODE);

            }

            @Override
            public void permissionRefused() {
                // The toast uses the application context, so it still shows after finish() closes
                // the screen.
                finish();
                Nammu.getIgnoredPermissions();
                Toast.makeText(getApplicationContext(),
                        "Required Permission are not allowed", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Without this forward, Nammu never learns the outcome and neither callback runs.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or any result other than RESULT_OK, leaves the account field as it
        // was.
        if (requestCode == ACCOUNT_NAME_CODE) {
            if (resultCode == RESULT_OK) {

                // For a Google account, the account name is its email address.
                String accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                accountEditText.setText(accountEmail);


            }
        }
    }
}
