package com.dormevo.ixvovex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;

/** The gift cards: the app stores none (the gift card module stays closed), so the list is empty. */
public class OpGiftCardListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_list);
        setTitle(R.string.titleGiftCards);
    }
}
