package com.dormevo.ixvovex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;

/** The launcher: checks an account and password against the user table, then opens the main menu. */
public class LoginActivity extends AppCompatActivity {

    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountInput = findViewById(R.id.etAccount);
        passwordInput = findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this::login);
    }

    private void login(View v) {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        try (Cursor c = PosDatabase.getInstance(this).getReadableDatabase().rawQuery(
                "SELECT id, role FROM user WHERE account = ? AND password = ?",
                new String[] {account, PosDatabase.hash(password)})) {
            if (!c.moveToFirst()) {
                passwordInput.setError(getString(R.string.errorLogin));
                return;
            }
            User user = new User();
            user.setId(c.getLong(0));
            user.setAccount(account);
            user.setRole(c.getInt(1));
            POSApp.getInstance().setCurrentUser(user);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
