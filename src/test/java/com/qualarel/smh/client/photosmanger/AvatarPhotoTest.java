/*
 * Walks the avatar flow across several screens by hand, because Robolectric only records
 * activities started for a result. forResult takes such a recorded intent, resolves it, opens the
 * screen with Ui.open and remembers the intent in requests. returnResult then hands the finished
 * screen's result back to its caller under that same intent. The camera test writes the picture
 * the capture intent asked for, and the album test seeds a MediaStoreProvider. Both end in
 * PreclipActivity and wait until the server's user row holds a photo. A third test checks the crop
 * geometry on PreclipActivity alone, and native graphics mode gives real pixels when drawing,
 * encoding and decoding.
 */
package com.qualarel.smh.client.photosmanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.mine.PersonInfoActivity;
import com.qualarel.smh.client.photosmanger.album.ImageGridActivity;
import com.qualarel.smh.client.photosmanger.album.PhotoAlbumActivity;
import com.qualarel.smh.device.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The profile's avatar row: take a photo or pick one from the album, crop it, upload it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarPhotoTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /** the intent each screen was started with, as its caller recorded it */
  private final Map<Activity, Intent> requests = new HashMap<>();

  @Before
  public void setUp() {
    // Permissions are granted up front so no screen stops at a permission request. The login gives
    // the upload a user whose row assertAvatarUploaded reads.
    Backend.start().reset();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    TestLogin.login();
  }

  /** A picture of the given colours (left half, right half) as a JPEG file. */
  private static File picture(File file, int left, int right) throws Exception {
    // A 600 x 400 bitmap: the left colour covers x 0 to 300 and the right colour 300 to 600, so
    // they meet at the vertical centre line.
    Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(left);
    canvas.drawRect(0, 0, 300, 400, paint);
    paint.setColor(right);
    canvas.drawRect(300, 0, 600, 400, paint);
    // Creates missing folders, such as the camera output folder or DCIM/Camera/shop.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // JPEG at quality 95 shifts colours slightly, so pixel checks use ranges.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
    }
    return file;
  }

  /** Taps the avatar row and the sheet item with this text. */
  private PersonInfoActivity chooseOnAvatarRow(int item) {
    // Opens the profile with an empty photo; the icon click shows the choice sheet as a popup
    // window.
    PersonInfoActivity profile = Ui.open(PersonInfoActivity.class,
        new Intent(app, PersonInfoActivity.class).putExtra("nickname", "buyer1").putExtra("photo", ""));
    profile.findViewById(R.id.icon_view).performClick();
    // Idling the main looper runs the posted work, so the popup exists before it is read, and the
    // item's click takes effect before the caller goes on.
    shadowOf(Looper.getMainLooper()).idle();
    View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
    // item is a string resource id, and its text picks the sheet entry.
    findText(sheet, app.getString(item)).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return profile;
  }

  private static View findText(View view, String text) {
    // contentEquals compares the CharSequence directly, so styled text matches too. Returns the
    // first match depth-first, or null.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Starts, as the system would, the activity the caller started for a result. */
  private <T extends Activity> T forResult(Activity caller, Class<T> type) {
    // Takes the oldest activity recorded as started for a result and fails if there is none.
    ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
    assertNotNull("nothing started for a result", started);
    // The copy receives the resolved class name, while the recorded intent stays as sent, because
    // receiveResult later matches on that original. An intent with no component is resolved
    // through the package manager to the activity that handles it.
    Intent intent = new Intent(started.intent);
    if (intent.getComponent() == null) {
      ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
      intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }
    assertEquals(type.getName(), intent.getComponent().getClassName());
    T activity = Ui.open(type, intent);
    // Keyed by the activity instance, so returnResult can find the intent it was started with.
    requests.put(activity, started.intent);
    return activity;
  }

  /** The finished screen's result goes back to its caller, parcelled as the system passes it. */
  private void returnResult(Activity caller, Activity finished) {
    // The screen must have called finish() before its result is read.
    assertTrue(finished.getClass().getSimpleName() + " finished", finished.isFinishing());
    Intent data = shadowOf(finished).getResultIntent();
    // A finish with no result data passes null on. Otherwise the Intent goes through a Parcel, as
    // the system passes it, so the caller gets a new Intent built from the bytes rather than the
    // finished screen's object.
    if (data != null) {
      Parcel parcel = Parcel.obtain();
      data.writeToParcel(parcel, 0);
      // Rewinds to the start before reading back what was written.
      parcel.setDataPosition(0);
      data = Intent.CREATOR.createFromParcel(parcel);
      parcel.recycle();
    }
    // The caller's onActivityResult runs with the finished screen's code and data, and idling runs
    // whatever it posts.
    shadowOf(caller).receiveResult(requests.get(finished), shadowOf(finished).getResultCode(), data);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Confirms the crop once the frame is ready. */
  private static void confirmCrop(PreclipActivity crop) {
    // The frame image is set asynchronously. The confirm button inside layout_right has no id used
    // here, so it is found by its text.
    Ui.waitUntil("crop frame", () -> ((android.widget.ImageView) crop.findViewById(R.id.grapseimage)).getDrawable() != null);
    findText(crop.findViewById(R.id.layout_right), "确定").performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void assertAvatarUploaded() {
    // optString gives "" for a missing photo, so the wait ends once the server row holds any photo
    // value.
    Ui.waitUntil("avatar saved on the server",
        () -> !Backend.get().db.find("users", "id", "1001").optString("photo").isEmpty());
  }

  @Test
  public void cameraPhotoIsCroppedAndUploaded() throws Exception {
    // On the camera path, the profile starts PhotoChoose, and PhotoChoose itself starts the
    // capture intent.
    PersonInfoActivity profile = chooseOnAvatarRow(R.string.personal_info_choose_camera);
    PhotoChoose choose = forResult(profile, PhotoChoose.class);

    // the camera app writes the picture where it was asked to
    ShadowActivity.IntentForResult capture = shadowOf(choose).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
    Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The file goes to the path of the EXTRA_OUTPUT uri, and the result comes back as RESULT_OK
    // with an empty intent.
    picture(new File(output.getPath()), Color.RED, Color.BLUE);
    shadowOf(choose).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    shadowOf(Looper.getMainLooper()).idle();

    // PhotoChoose answers with a single path string under "getphoto.pathkey", and that file must
    // exist. On this path the profile, not PhotoChoose, starts the crop next.
    String compressed = shadowOf(choose).getResultIntent().getStringExtra("getphoto.pathkey");
    assertTrue(compressed, new File(compressed).isFile());
    returnResult(profile, choose);

    PreclipActivity crop = forResult(profile, PreclipActivity.class);
    confirmCrop(crop);
    returnResult(profile, crop);
    assertAvatarUploaded();
  }

  @Test
  public void albumPickIsCappedCroppedAndUploaded() throws Exception {
    // The provider is registered under the "media" authority. Three pictures fall into two
    // buckets, two in Camera and one in Shop, so the album lists two buckets.
    MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    media.addPicture(picture(new File(dir, "a.jpg"), Color.RED, Color.RED), "Camera");
    media.addPicture(picture(new File(dir, "b.jpg"), Color.GREEN, Color.GREEN), "Camera");
    media.addPicture(picture(new File(dir, "shop/c.jpg"), Color.BLUE, Color.BLUE), "Shop");

    PersonInfoActivity profile = chooseOnAvatarRow(R.string.personal_info_choose_album);
    PhotoChoose choose = forResult(profile, PhotoChoose.class);
    PhotoAlbumActivity album = forResult(choose, PhotoAlbumActivity.class);
    GridView buckets = (GridView) album.findViewById(R.id.gridview_client);
    Ui.waitUntil("albums", () -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 2);
    // The test does not fix the bucket order, so the Camera bucket's position is read from the
    // name shown in row 0.
    int camera = "Camera".equals(((TextView) buckets.getAdapter().getView(0, null, buckets)
        .findViewById(R.id.name)).getText().toString()) ? 0 : 1;
    buckets.performItemClick(null, camera, camera);

    ImageGridActivity grid = forResult(album, ImageGridActivity.class);
    GridView thumbs = (GridView) grid.findViewById(R.id.gridview);
    // The Camera bucket holds two pictures, so the grid shows two thumbnails.
    Ui.waitUntil("thumbnails", () -> thumbs.getChildCount() == 2);
    // Both thumbnails are tapped, yet the grid's result carries only one path.
    thumbs.getChildAt(0).findViewById(R.id.image).performClick();
    thumbs.getChildAt(1).findViewById(R.id.image).performClick();
    grid.findViewById(R.id.bt).performClick();
    assertEquals(1, shadowOf(grid).getResultIntent().getStringArrayListExtra("").size());
    // Results travel back up the chain, from the grid to the album and from the album to
    // PhotoChoose.
    returnResult(album, grid);
    returnResult(choose, album);

    // On the album path, PhotoChoose starts the crop itself and then passes on a one-element list
    // under the same key.
    PreclipActivity crop = forResult(choose, PreclipActivity.class);
    confirmCrop(crop);
    returnResult(choose, crop);
    assertEquals(1, shadowOf(choose).getResultIntent().getStringArrayListExtra("getphoto.pathkey").size());
    returnResult(profile, choose);
    assertAvatarUploaded();
  }

  @Test
  public void cropKeepsWhatIsPannedIntoTheFrame() throws Exception {
    // crop.jpg is red on its left half and blue on its right; TO_PATH names the file to crop.
    File file = picture(new File(app.getCacheDir(), "crop.jpg"), Color.RED, Color.BLUE);
    PreclipActivity crop = Ui.open(PreclipActivity.class, new Intent(app, PreclipActivity.class)
        .putExtra("TO_PATH", file.getAbsolutePath()));
    View image = crop.findViewById(R.id.grapseimage);
    Ui.waitUntil("crop frame", () -> ((android.widget.ImageView) image).getDrawable() != null);

    // the image covers the frame centred: drag it half a frame to the left, so blue fills it
    int frame = image.getWidth() * 4 / 5;
    // All three events share down time t and start at x = 200, so they form one drag.
    long t = SystemClock.uptimeMillis();
    image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
    image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 - frame / 2f, 200, 0));
    image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 - frame / 2f, 200, 0));
    findText(crop.findViewById(R.id.layout_right), "确定").performClick();

    // The crop writes over its input: BACK_PATH is the same path, and decoding it gives a
    // frame-sized square.
    assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    assertEquals(file.getAbsolutePath(), shadowOf(crop).getResultIntent().getStringExtra("BACK_PATH"));
    Bitmap cropped = BitmapFactory.decodeFile(file.getAbsolutePath());
    assertEquals(frame, cropped.getWidth());
    assertEquals(frame, cropped.getHeight());
    // The centre pixel is checked with margins for JPEG error, and its hex form is the failure
    // message.
    int centre = cropped.getPixel(frame / 2, frame / 2);
    assertTrue(Integer.toHexString(centre), Color.blue(centre) > 200 && Color.red(centre) < 60);
  }
}
