// Stand-in for the Facebook SDK's LoginManager (not served here): signs in as the user that system property
// droidslator.fb.user names ("id,name,email"); with none set the sign-in is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback manager is ignored here. The callback is kept on this object and answered from
     * a posted runnable, unlike the SDK, which delivers the result through the manager's
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final String user = System.getProperty("droidslator.fb.user", "").trim();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cb == null) {
                    return;
                }
                String[] parts = user.split(",", 3);
                if (user.isEmpty()) {
                    cb.onCancel();
                } else if (parts.length < 3) {
                    cb.onError(new FacebookException("droidslator.fb.user is not id,name,email"));
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken(parts[0].trim(), parts[1].trim(), parts[2].trim()));
                    cb.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
