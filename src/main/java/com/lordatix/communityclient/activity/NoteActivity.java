/*
 * Collects a free-text order note. Both buttons close the screen, but only the commit button
 * writes the trimmed text to Global.note and raises Global.isBack, so leaving by the back arrow
 * leaves both globals untouched.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

/**
 * Order note; hands the text back to ConfirmOrderActivity through Global.note and Global.isBack.
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
    EditText mNoteEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("订单备注");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.note_commit).setOnClickListener(this);
        mNoteEt = (EditText) findViewById(R.id.note_et);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.note_commit) {
            // Stored before finish so the reader of Global sees it once this screen closes; an
            // empty note is stored too.
            Global.note = mNoteEt.getText().toString().trim();
            Global.isBack = true;
        }
        finish();
    }
}
