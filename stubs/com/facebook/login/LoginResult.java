// Stand-in for the Facebook SDK's LoginResult (not served here): a successful sign-in.
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
