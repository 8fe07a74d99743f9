/*
 * Tests the contact-us screen, which sends an unbind request or a complaint and finishes with
 * result code 6. open reaches the screen through the index screen's for-result start, and
 * chooseType picks the request type from a dialog. Typing the plate, picking photos and building
 * JPEG files come from AddCarDetailsTest. The request that was sent is read from the screen's
 * private userComplaints field by reflection.
 */
package com.solmelix.yipark.activity.index.activity.contactUs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.activity.index.activity.myCar.AddCarDetailsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import javax.imageio.ImageIO;

/** Job 11: contact us. */
public class ContactUsTest extends JobTestBase {

    // Job 11: an unbind request uploads its photos (compressed) first and sends their addresses with the plate.
    @Test
    public void anUnbindRequestUploadsItsThreePhotosFirstThenIsSent() throws Exception {
        ContactUsActivity contact = open();
        // The dialog's button ids are used as they stand: this one selects 车辆解绑.
        chooseType(contact, R.id.id_get_img_cancel);
        assertEquals("车辆解绑", text(contact, R.id.id_contact_us_type));
        assertEquals(View.VISIBLE, contact.findViewById(R.id.id_vehicle_unbundling_message).getVisibility());
        AddCarDetailsTest.typePlate(contact, R.id.id_license_plate, "京A12345");
        // One photo wide enough to be halved and two small ones.
        File[] photos = {AddCarDetailsTest.jpeg(1000), AddCarDetailsTest.jpeg(24), AddCarDetailsTest.jpeg(32)};
        for (File photo : photos) {
            AddCarDetailsTest.pick(contact, R.id.id_unbind_img, Uri.fromFile(photo));
        }
        type(contact, R.id.id_problem_description, "车已卖出，请解绑");
        click(contact, R.id.id_unbind_button);
        waitForToast("图片上传成功");
        // Waits for the screen to finish, then for pending calls, before reading what was sent.
        waitUntil(contact::isFinishing);
        waitForCalls();
        assertEquals(6, shadowOf(contact).getResultCode());

        Field field = ContactUsActivity.class.getDeclaredField("userComplaints");
        field.setAccessible(true);
        // Gson writes the private object to JSON and fastjson parses it back, so fields can be
        // read by name without knowing the object's type.
        JSONObject sent = JSON.parseObject(new Gson().toJson(field.get(contact)));
        assertEquals(1, sent.getIntValue("status"));
        assertEquals("京A12345", sent.getString("plate"));
        assertEquals(app().getSharedPreferences("data", 0).getString("userId", ""), sent.getString("userId"));
        int[] sentWidths = {500, 24, 32}; // sent compressed: the 1000 px wide photo at half size
        for (int i = 0; i < photos.length; i++) {
            // Each photoN field holds an address. Fetching it proves the upload happened and gives
            // the stored width.
            try (InputStream in = new URL(sent.getString("photo" + (i + 1))).openStream()) {
                assertEquals(sentWidths[i], ImageIO.read(in).getWidth());
            }
        }
    }

    // Job 11: unbind needs a plate and three photos, any request a description; a complaint is sent.
    @Test
    public void unbindNeedsAPlateAndThreePhotosAndAComplaintADescription() throws IOException {
        ContactUsActivity contact = open();
        // With the default type and an empty description, the description check is the one that
        // fails.
        click(contact, R.id.id_unbind_button);
        waitForToast("问题描述不能为空");
        chooseType(contact, R.id.id_get_img_cancel);
        // With unbind chosen, the plate is checked before the description, which is still empty.
        click(contact, R.id.id_unbind_button);
        waitForToast("车牌号不能为空");
        AddCarDetailsTest.typePlate(contact, R.id.id_license_plate, "京B67890");
        // A downloads document that can't be read gives a failure toast.
        AddCarDetailsTest.pick(contact, R.id.id_unbind_img, AddCarDetailsTest.downloadsDocument("msf:24"));
        waitForToast("获取图片失败");
        for (int i = 0; i < 3; i++) {
            AddCarDetailsTest.pick(contact, R.id.id_unbind_img, Uri.fromFile(AddCarDetailsTest.jpeg(16)));
        }
        // Two clicks on the first of the three photo rows, then submitting reports too few photos.
        View first = rows(contact.findViewById(R.id.id_papers_img)).get(0);
        first.performClick();
        first.performClick();
        click(contact, R.id.id_unbind_button);
        waitForToast("证件照片不足");

        chooseType(contact, R.id.id_get_img_from_album);
        // The complaint type hides the plate field, and the screen is still open before sending.
        assertEquals("投诉及建议", text(contact, R.id.id_contact_us_type));
        assertEquals(View.GONE, contact.findViewById(R.id.id_license_plate).getVisibility());
        assertFalse(contact.isFinishing());
        type(contact, R.id.id_problem_description, "路边车位标线不清");
        click(contact, R.id.id_unbind_button);
        waitForToast("图片上传成功");
        waitUntil(contact::isFinishing);
        assertEquals(6, shadowOf(contact).getResultCode());
    }

    private static ContactUsActivity open() {
        IndexActivity index = logIn();
        click(index, R.id.id_contact_us);
        // The intent the index screen started for a result, used to build the screen as the app
        // would start it.
        Intent intent = shadowOf(index).getNextStartedActivityForResult().intent;
        // Storage permission is granted before the screen is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
    }

    private static void chooseType(ContactUsActivity contact, int button) {
        click(contact, R.id.id_select_submit_type);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
