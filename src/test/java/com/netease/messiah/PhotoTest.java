/*
 * Drives Photo's picture flow end to end under Robolectric. selectPhoto shows a picker dialog, and
 * a button press starts a gallery or camera intent. The test hands back an image file, Photo
 * starts CropImageActivity with an aspect ratio, and the test hands back the cropped file. The
 * final saved path and size must then appear in EngineOut's captured text as an
 * OnGetPhotoPathCallback line. Photo is reached through getInstance, while every test builds its
 * own MessiahNativeActivity and EngineOut capture.
 */
package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.netease.game.MessiahNativeActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhotoTest {
    /**
     * Collects the text the engine receives; it is started in setUp and released in tearDown.
     */
    private EngineOut engine;
    private MessiahNativeActivity activity;

    @Before
    public void setUp() {
        // Capturing starts before the activity is built, so output sent while the activity starts
        // up is recorded as well.
        engine = EngineOut.capture();
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        // Robolectric's package manager resolves nothing for ACTION_IMAGE_CAPTURE by default, so a
        // handler is registered for that intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void tearDown() {
        engine.release();
    }

    /** A JPEG of this size, with this EXIF orientation, in the file given. */
    private static File image(File file, int width, int height, int orientation) throws Exception {
        // Every pixel is set to one colour, so the JPEG's content is irrelevant and only its size
        // and orientation tag matter.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Bitmap.compress writes no orientation tag, so the tag is added afterwards;
        // saveAttributes rewrites the file in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** Opens the picker dialog for this crop type and presses one of its buttons. */
    private ShadowActivity.IntentForResult choose(int cropType, int button) {
        // The dialog is shown through the main looper, so it is idled before the dialog is looked
        // up and again after the click. That second idle lets the button handler's
        // startActivityForResult be recorded, and the method returns it, or null if nothing was
        // started.
        Photo.getInstance().selectPhoto(cropType);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static BitmapFactory.Options size(File file) {
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // decoded. BitmapFactory ignores the EXIF tag, so this is the stored pixel size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    @Test
    public void libraryPhotoIsCroppedToItsAspectAndSaved() throws Exception {
        // Crop type 0 with the neutral button takes the library path, an ACTION_GET_CONTENT
        // request.
        ShadowActivity.IntentForResult pick = choose(0, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(9001, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File source = image(new File(activity.getCacheDir(), "source.jpg"), 600, 400, ExifInterface.ORIENTATION_NORMAL);
        // receiveResult matches the started intent to its request code and calls onActivityResult
        // with the chosen file's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(new ComponentName(activity, CropImageActivity.class), crop.intent.getComponent());
        // The test gave a file URI, but the crop request carries a content URI.
        assertEquals("content", crop.intent.getData().getScheme());
        // For crop type 0 the aspect is the source's own size, 600 by 400, so the crop keeps the
        // picture's shape.
        assertEquals(600, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(400, crop.intent.getIntExtra("aspect_y", 0));

        // the crop activity writes its output where it was told
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped image is written here, at the output the crop intent names.
        image(new File(output.getPath()), 600, 400, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Each test expects the same name, photo-2.jpg, under LocalData/capture_img in the files
        // directory.
        File saved = new File(activity.getFilesDir(), "LocalData/capture_img/photo-2.jpg");
        assertTrue(engine.text().contains("engine: OnGetPhotoPathCallback(" + saved.getAbsolutePath() + ", 600, 400)"));
        assertEquals(600, size(saved).outWidth);
        // Once its image has been saved, the crop output file is deleted.
        assertFalse(new File(output.getPath()).exists());
    }

    @Test
    public void cameraPhotoIsTurnedDownscaledAndCroppedSquare() throws Exception {
        // Crop type 1 with the positive button takes the camera path, request 4096, and its intent
        // carries an output URI.
        ShadowActivity.IntentForResult capture = choose(1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4096, capture.requestCode);
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture lands in a fixed file in public Pictures. A wide 4400 by 100 image tagged
        // ROTATE_90 tests both turning and shrinking.
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "messiah_capture.jpg");
        image(taken, 4400, 100, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // Turned by 90 degrees, the 4400 by 100 image becomes 100 by 4400, and it is stored halved
        // at 50 by 2200.
        assertEquals(50, size(taken).outWidth);
        assertEquals(2200, size(taken).outHeight);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // Crop type 1 asks the crop for a square, 1 by 1.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));

        // a crop larger than the clip size is downscaled to it
        Photo.getInstance().setMaxClipSize(100, 100);
        // The clip size is set after the crop starts but before its result, so it applies when the
        // result is handled. Here 300 by 200 comes out 75 by 50, a quarter on each side, with the
        // 3:2 shape kept.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(output.getPath()), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertTrue(engine.text().contains("photo-2.jpg, 75, 50)"));
        // After the crop the camera file in Pictures has been deleted.
        assertFalse(taken.exists());
    }

    @Test
    public void uncroppedPhotoKeepsItsSizeTurnedByExif() throws Exception {
        // With crop type -1 the picked image is saved without a crop.
        ShadowActivity.IntentForResult pick = choose(-1, AlertDialog.BUTTON_NEUTRAL);
        File source = image(new File(activity.getCacheDir(), "source.jpg"), 300, 200, ExifInterface.ORIENTATION_ROTATE_270);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // No crop activity is started for this crop type.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        File saved = new File(activity.getFilesDir(), "LocalData/capture_img/photo-2.jpg");
        // ROTATE_270 swaps the sides, so the 300 by 200 source is saved and reported as 200 by
        // 300.
        assertTrue(engine.text().contains("engine: OnGetPhotoPathCallback(" + saved.getAbsolutePath() + ", 200, 300)"));
        assertEquals(200, size(saved).outWidth);
    }

    @Test
    public void cancelAndFailuresAnswerAnEmptyPath() {
        // A failure or cancel is reported as an empty path with both sizes 0.
        String empty = "engine: OnGetPhotoPathCallback(, 0, 0)";
        // The negative button dismisses the picker without starting any activity, and the empty
        // reply is sent at once.
        choose(3, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(engine.text().contains(empty));

        ShadowActivity.IntentForResult pick = choose(3, AlertDialog.BUTTON_NEUTRAL);
        // A cancelled library pick sends the second empty reply.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches. For example, "xEyE" split on E gives x, y and an empty piece, so 3
        // minus 1 is 2.
        assertEquals(2, engine.text().split("\\Q" + empty + "\\E", -1).length - 1);

        // A crop error, a cancelled capture on request 4096 and a cancelled crop each add one
        // empty reply, bringing the total to 5.
        shadowOf(activity).callOnActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("no memory")));
        shadowOf(activity).callOnActivityResult(4096, Activity.RESULT_CANCELED, null);
        shadowOf(activity).callOnActivityResult(Crop.REQUEST_CROP, Activity.RESULT_CANCELED, null);
        assertEquals(5, engine.text().split("\\Q" + empty + "\\E", -1).length - 1);
    }

    @Test
    public void selectPhotoTypeChoosesTheButtons() {
        Photo photo = Photo.getInstance();
        // With select photo type 1 the picker shows only the positive, camera, button, and the
        // neutral library button is gone.
        photo.setSelectPhotoType(1);
        photo.selectPhoto(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // The dialog is dismissed so that getLatestAlertDialog next returns the newly opened
        // picker.
        dialog.dismiss();
        // With type 7 the neutral library button is visible.
        photo.setSelectPhotoType(7);
        photo.selectPhoto(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }
}
