/*
 * Walks buyer 1002 from the mine tab into the profile screen, changes the nickname through the
 * editor, then picks and uploads a new avatar. Native graphics mode lets Bitmap.compress write
 * real JPEG bytes, which the backend stores as an image. Each server-bound step is checked twice:
 * once on screen, and once in the users or images table or in shared preferences.
 */
package com.qualarel.smh.client.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.PopupWindow;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The profile's nickname and avatar, from the mine tab (real JPEG bytes: native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest {

  @Test
  public void profileChangesNicknameAndUploadsANewAvatar() throws Exception {
    Backend.start();
    Backend.get().reset();
    TestLogin.login("13800000002");
    // The user row is taken once and read again after the requests, for the saved nickname and
    // photo.
    final JSONObject user = Backend.get().db.find("users", "id", "1002");
    final MineActivity mine = MineSteps.mineTab();
    Ui.waitUntil("profile", () -> "buyer2".equals(Ui.text(mine, R.id.personal_main_name)));
    Ui.click(mine, R.id.personal_main_rl_center);
    PersonInfoActivity info = Ui.next(PersonInfoActivity.class);
    assertEquals("buyer2", Ui.text(info, R.id.tv_nickname));

    Ui.click(info, R.id.name_rl);
    // Opens the editor from the queued for-result intent; peeking leaves it there for
    // MineSteps.returnResult.
    PersonalEditActivity edit = Ui.open(PersonalEditActivity.class,
        shadowOf(info).peekNextStartedActivityForResult().intent);
    Ui.type(edit, R.id.act_me_edit_nickname, "老李五金");
    // a refused change (the session has ended) keeps the screen open and the nickname unsaved
    List<JSONObject> sessions = Backend.get().db.table("sessions");
    // The sessions are copied before the table is emptied, so putting them back restores the same
    // login for the second save.
    List<JSONObject> kept = new ArrayList<>(sessions);
    sessions.clear();
    Ui.click(edit, R.id.act_me_edit_btn);
    Ui.waitForToast("请先登录");
    assertFalse(edit.isFinishing());
    sessions.addAll(kept);
    Ui.click(edit, R.id.act_me_edit_btn);
    Ui.waitUntil("the change saved", edit::isFinishing);
    MineSteps.returnResult(info, edit);
    // The profile shows the new nickname as soon as the editor's result arrives; the backend save
    // is awaited separately.
    assertEquals("老李五金", Ui.text(info, R.id.tv_nickname));
    Ui.waitUntil("nickname saved", () -> "老李五金".equals(user.optString("nickname")));

    // Storage permissions are granted before the avatar tap that leads to picking a file.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    Ui.click(info, R.id.icon_view);
    PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    MineSteps.click(MineSteps.find(sheet.getContentView(), "从相册选择"));
    // The album option starts a for-result request with a custom action and mode 2, and the test
    // answers it itself.
    Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
    assertEquals("smh_client_photo", pick.getAction());
    assertEquals(2, pick.getIntExtra("getphoto.key", -1));

    // Compresses a 400 × 300 single-colour bitmap at quality 90 into the cache dir. This gives the
    // picker result a real JPEG file to upload.
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
    Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(200, 80, 40));
    try (FileOutputStream out = new FileOutputStream(photo)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
        "getphoto.pathkey", new ArrayList<>(Arrays.asList(photo.getPath()))));
    // The saved photo preference marks the end of the upload. After it, the first stored image
    // must be a JPEG, its name must end the user's photo value, and that value must equal the
    // preference.
    Ui.waitUntil("avatar saved", () -> RuntimeEnvironment.getApplication()
        .getSharedPreferences("last_photo", 0).getString("last_photo", null) != null);
    JSONObject stored = Backend.get().db.table("images").get(0);
    assertEquals("image/jpeg", stored.optString("type"));
    assertTrue(user.optString("photo").endsWith(stored.optString("name")));
    assertEquals(user.optString("photo"), RuntimeEnvironment.getApplication()
        .getSharedPreferences("last_photo", 0).getString("last_photo", null));
  }
}
