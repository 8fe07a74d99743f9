/*
 * Drives the user-info screens end to end under Robolectric, starting from a logged-in
 * IndexActivity supplied by JobTestBase. Robolectric only records started activities and results,
 * so each step builds the next activity from the captured intent and passes results back by hand
 * with receiveResult. The first test sets the longest accepted name, follows it back to the index
 * screen and to a newly built one, and then logs out. The second test checks the rejected lengths.
 * Both tests put the account's previous name back through save in finally blocks.
 */
package com.solmelix.yipark.activity.index.activity.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.activity.IndexActivity;
import com.solmelix.yipark.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: user info. */
public class UserInfoTest extends JobTestBase {

    /**
     * Fifteen characters, the upper length limit, so saving it must succeed; with one more
     * character appended it becomes the rejected 16-character case.
     */
    private static final String LONGEST = "一二三四五六七八九十一二三四五";

    @Test
    public void showsPhoneAndNameSetsTheNameHandsItBackAndLogsOut() {
        IndexActivity index = logIn();
        // Waits for the index screen to load the account, so that before holds the name actually
        // shown rather than a still-empty view.
        waitUntil(() -> PHONE.equals(text(index, R.id.id_user_phone)) && !text(index, R.id.id_user_name).isEmpty());
        String before = text(index, R.id.id_user_name);
        click(index, R.id.id_personal_linearLayout);
        Intent opened = waitForStart(index, UserInfoActivity.class);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, opened).setup().get();
        assertEquals(PHONE, text(info, R.id.id_show_user_phone));
        assertEquals(before, text(info, R.id.id_show_user_name));

        try {
            click(info, R.id.id_user_name_set);
            Intent setIntent = waitForStart(info, SetUserNameActivity.class);
            SetUserNameActivity set = save(setIntent, LONGEST);
            waitForToast("修改成功");
            // Passes the setter's result to the info screen by hand, because Robolectric does not
            // deliver onActivityResult itself.
            shadowOf(info).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
            assertEquals(LONGEST, text(info, R.id.id_show_user_name));
            info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(info.isFinishing());
            shadowOf(index).receiveResult(opened, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
            assertEquals(LONGEST, text(index, R.id.id_user_name));
            // A newly built index screen must show the new name too, which proves the name was
            // stored and not only handed back in the result.
            IndexActivity fresh = Robolectric.buildActivity(IndexActivity.class).setup().get();
            waitUntil(() -> LONGEST.equals(text(fresh, R.id.id_user_name)));

            click(index, R.id.id_personal_linearLayout);
            UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class,
                    waitForStart(index, UserInfoActivity.class)).setup().get();
            assertEquals(LONGEST, text(again, R.id.id_show_user_name));
            click(again, R.id.id_logout);
            MainActivity loginScreen = Robolectric.buildActivity(MainActivity.class,
                    waitForStart(again, MainActivity.class)).setup().get();
            assertEquals("false", app().getSharedPreferences("data", 0).getString("ifLogin", ""));
            // Logging out must finish both the index screen and the second info screen, leaving
            // only the login screen running.
            assertTrue(index.isFinishing() && again.isFinishing());
            assertFalse(loginScreen.isFinishing());
        } finally {
            // Runs even when an assertion above fails, so later tests see the account's original
            // name.
            save(new Intent(app(), SetUserNameActivity.class).putExtra("phonenum", PHONE), before);
        }
    }

    @Test
    public void aNameMustHaveTwoToFifteenCharacters() {
        logIn();
        String before = app().getSharedPreferences("data", 0).getString("userName", "");
        // Taken before any input, so the check below can prove that rejected names open no new
        // dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        Intent intent = new Intent(app(), SetUserNameActivity.class).putExtra("phonenum", PHONE);
        SetUserNameActivity set = Robolectric.buildActivity(SetUserNameActivity.class, intent).setup().get();
        // Each pair holds an input and its expected toast: an empty name, and 16 characters, one
        // above the limit.
        String[][] cases = {{"", "用户姓名不能为空"}, {LONGEST + "六", "请输入长度为2到15位的姓名"}};
        for (String[] c : cases) {
            type(set, R.id.id_input_user_name, c[0]);
            click(set, R.id.id_save);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertSame(shown, ShadowDialog.getLatestDialog());
        try {
            // Two characters is the lower limit, so this name must save.
            save(intent, "张三");
        } finally {
            save(intent, before);
        }
    }

    private static SetUserNameActivity save(Intent intent, String name) {
        SetUserNameActivity set = Robolectric.buildActivity(SetUserNameActivity.class, intent).setup().get();
        type(set, R.id.id_input_user_name, name);
        click(set, R.id.id_save);
        // The save finishes the activity some time after the click, so this polls instead of
        // checking at once.
        waitUntil(set::isFinishing);
        // Requires result code 4, with the new name under parkUserName, which is the extra the
        // info screen receives through receiveResult.
        assertEquals(4, shadowOf(set).getResultCode());
        assertEquals(name, shadowOf(set).getResultIntent().getStringExtra("parkUserName"));
        return set;
    }
}
