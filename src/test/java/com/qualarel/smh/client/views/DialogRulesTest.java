package com.qualarel.smh.client.views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Closing rules of the dialogs: forced notices stay up, sheet rows close the sheet, then act. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private OneButtonRemindDialog notice() {
        return new OneButtonRemindDialog(activity, "content", "tip", "OK",
                new OneButtonRemindDialog.OneRemindListener() {
                    @Override
                    public void onConfirm() {
                        calls.add("confirm");
                    }
                });
    }

    @Test
    public void noticeClosesOnItsButtonUnlessAutoDismissIsOff() {
        OneButtonRemindDialog plain = notice();
        plain.show();
        plain.findViewById(com.qualarel.smh.client.R.id.sure).performClick();
        assertFalse(plain.isShowing());

        OneButtonRemindDialog forced = notice();
        forced.setAutoDismiss(false);
        forced.setCanceledOnBack(false);
        forced.show();
        forced.findViewById(com.qualarel.smh.client.R.id.sure).performClick();
        forced.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(forced.isShowing());
        assertEquals("[confirm, confirm]", calls.toString());
    }

    @Test
    public void confirmDialogRowsCloseTheSheetThenAct() {
        View anchor = new LinearLayout(activity);
        activity.setContentView(anchor);
        final ConfirmDialog sheet = new ConfirmDialog(activity, 0, anchor);
        sheet.addMessage("message", new BasePopupWindow.ActionListener() {
            @Override
            public void onAction(View v) {
                calls.add("message");
            }
        }, false);
        sheet.addButton("cancel", null, 0, 0, null, true);
        sheet.show();
        assertTrue(sheet.isShowing());

        LinearLayout rows = (LinearLayout) sheet.getContentView();
        rows.getChildAt(0).performClick();   // message: acts, stays
        assertTrue(sheet.isShowing());
        rows.getChildAt(2).performClick();   // button after the divider, no listener: closes
        assertFalse(sheet.isShowing());
        assertEquals("[message]", calls.toString());
    }
}
