/*
 * Opens the registration screen from LoginActivity for a result; the answer returns to
 * LoginActivity's onActivityResult with request code 201.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.view.View;

class LoginRegisterClickListener implements View.OnClickListener {
    final LoginActivity activity;
    
    LoginRegisterClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity,RegisterActivity.class);
        activity.startActivityForResult(intent, 201);
    }
}
