/*
 * Stand-in for the ZBar scanner's CaptureActivity (a camera device that can't be had here): a
 * plain screen where the code the camera would read is typed. The confirm button hands it to
 * ScanManager's callback and closes the screen; back closes it without a result.
 */
package com.qualarel.smh.client.zbar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final int ID_CODE = 0x7f7e0001;
    public static final int ID_CONFIRM = 0x7f7e0002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setId(ID_CODE);
        code.setSingleLine(true);
        root.addView(code);
        Button confirm = new Button(this);
        confirm.setId(ID_CONFIRM);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String read = code.getText().toString().trim();
                if (!TextUtils.isEmpty(read)) {
                    finish();
                    ScanManager.getInstance().deliver(read);
                }
            }
        });
        root.addView(confirm);
        setContentView(root);
    }
}
