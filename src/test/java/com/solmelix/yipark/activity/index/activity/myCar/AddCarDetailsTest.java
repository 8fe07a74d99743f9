/*
 * Tests the car-binding screen. The plate is typed through the app's plate-keyboard dialog, and
 * two photos are chosen from the album through the picture dialog. Submitting then uploads them
 * and binds the plate. The first test signs up a new phone number and feeds the screen's result
 * back to IndexActivity, then checks the plate list and the back-end user record. The second test
 * triggers each validation message in the order submit checks them, then the server's refusal of a
 * bound plate. typePlate, pick, downloadsDocument and jpeg are public static so other tests can
 * reuse them.
 */
package com.solmelix.yipark.activity.index.activity.myCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.activity.IndexTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 6: bind a car. */
public class AddCarDetailsTest extends JobTestBase {

    // Job 6: plate keyboard, two album photos uploaded, bound, then shown in the personal centre.
    @Test
    public void bindsAPlateWithTwoAlbumPhotosAndThePersonalCentreShowsIt() throws IOException {
        // A phone number used only by this test, so signUp yields a user with no plate bound yet.
        String phone = "13900001106";
        String userId = IndexTest.signUp(phone);
        IndexActivity index = IndexTest.logInAs(phone, userId);
        click(index, R.id.id_my_car);
        // The started-for-result request is kept so its result can be handed back to index later.
        Intent request = shadowOf(index).getNextStartedActivityForResult().intent;
        AddCarDetailsActivity add = open(request);

        typePlate(add, R.id.id_license_plate, "沪C11111");
        assertEquals("沪C11111", text(add, R.id.id_license_plate));
        ImageView platePhoto = add.findViewById(R.id.id_add_license_plate_img);
        ImageView licencePhoto = add.findViewById(R.id.id_add_driving_license_img);
        // The licence image's starting drawable serves as the placeholder; identity checks then
        // show which of the two images a pick replaced.
        Drawable camera = licencePhoto.getDrawable();
        pick(add, R.id.id_add_license_plate, Uri.fromFile(jpeg(16)));
        assertNotSame(camera, platePhoto.getDrawable());
        assertSame(camera, licencePhoto.getDrawable());
        // The second photo comes back as a Downloads document whose id is "raw:" plus a file path,
        // a different URI form from the first pick.
        pick(add, R.id.id_add_driving_license, downloadsDocument("raw:" + jpeg(16)));
        assertNotSame(camera, licencePhoto.getDrawable());
        click(add, R.id.id_submit_audit);
        waitForToast("图片上传成功");
        waitUntil(add::isFinishing);
        waitForCalls();

        // Separately built activities do not pass results to each other, so the finished screen's
        // code and intent are delivered to index by hand, which makes it refresh the plate list.
        shadowOf(index).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> IndexTest.plates(index).equals(List.of("沪C11111")));
        assertEquals("沪C11111", IndexTest.user(phone).getString("parkUserLicensePlate"));
    }

    // Job 6: missing plate or photo, an unreadable pick and a plate already bound show their messages.
    @Test
    public void missingPlateOrPhotosAnUnreadablePictureAndABoundPlateShowTheirMessages() throws IOException {
        IndexActivity index = logIn();
        click(index, R.id.id_my_car);
        AddCarDetailsActivity add = open(shadowOf(index).getNextStartedActivityForResult().intent);
        // Submit checks in this order: plate, plate photo, licence photo, and only then the
        // server.
        click(add, R.id.id_submit_audit);
        waitForToast("车牌号不能为空");
        typePlate(add, R.id.id_license_plate, "京A12345");
        click(add, R.id.id_submit_audit);
        waitForToast("车牌照片不能为空");
        // No cursor is registered for this URI, so the image cannot be resolved.
        pick(add, R.id.id_add_license_plate, Uri.parse("content://nowhere/images/1"));
        waitForToast("获取图片失败");
        pick(add, R.id.id_add_license_plate, Uri.fromFile(jpeg(16)));
        click(add, R.id.id_submit_audit);
        waitForToast("驾驶证照片不能为空");
        // A cursor with only a display-name column: the content URI resolves, but there is no file
        // path to read.
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(List.of(MediaStore.Images.Media.DISPLAY_NAME));
        noPath.setResults(new Object[][]{{"a.jpg"}});
        shadowOf(add.getContentResolver()).setCursor(Uri.parse("content://gallery/2"), noPath);
        pick(add, R.id.id_add_driving_license, Uri.parse("content://gallery/2"));
        // An earlier toast already carried this text, so the latest toast is read right after the
        // pick.
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        pick(add, R.id.id_add_driving_license, Uri.fromFile(jpeg(16)));
        click(add, R.id.id_submit_audit);
        // The server refuses 京A12345 as already bound, and the screen stays open.
        waitForToast("该车牌已绑定");
        assertFalse(add.isFinishing());
    }

    private static AddCarDetailsActivity open(Intent intent) {
        // Storage permission is granted before setup so the screen finds it already granted when
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AddCarDetailsActivity.class, intent).setup().get();
    }

    /**
     * Touching the field opens the keyboard dialog. The first key is pressed inside waitUntil
     * until the field holds a character, so a dialog that is not ready yet does not lose it. The
     * other characters follow one by one, and 完成 must close the dialog.
     */
    public static void typePlate(Activity activity, int id, String plate) {
        EditText field = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same moment and at (0,0) make one tap on the field.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog keys = ShadowDialog.getLatestDialog();
        waitUntil(() -> {
            press(keys, plate.substring(0, 1));
            return field.length() > 0;
        });
        // Starts at 1 because the first character was entered above.
        for (int i = 1; i < plate.length(); i++) {
            press(keys, plate.substring(i, i + 1));
        }
        press(keys, "完成");
        assertFalse(keys.isShowing());
    }

    /**
     * Keys are found by their visible text; a view matches if its text contains the key, and the
     * first match is clicked. A key with no match throws IndexOutOfBoundsException.
     */
    private static void press(Dialog dialog, String key) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    public static void pick(Activity activity, int id, Uri picked) {
        click(activity, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_get_img_from_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A document of the Downloads provider, which the album picker can hand back (registered as a documents provider). */
    public static Uri downloadsDocument(String docId) {
        // DocumentsContract treats a URI as a document only if a provider with its authority
        // answers PROVIDER_INTERFACE, so such a provider is registered first.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        return DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, docId);
    }

    /**
     * Writes a black JPEG, width by 12 pixels, to a temp file removed when the JVM exits.
     */
    public static File jpeg(int width) throws IOException {
        File file = File.createTempFile("album", ".jpg");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
