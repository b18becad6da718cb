package ca.calvivio.eatracker.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Where a failed automatic sign-in and every logout land: offers signing in and signing up.
 */
public class LoginActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void signInClick(View view) {
        startActivity(new Intent(this, SignInActivity.class));
    }

    public void signUpClick(View view) {
        startActivity(new Intent(this, SignUpActivity.class));
    }
}
