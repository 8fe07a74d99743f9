/*
 * Checks login through MainActivity's form. A correct login opens IndexActivity and saves the
 * login, so a fresh MainActivity then logs in without the form. Empty fields and a wrong password
 * each show their own toast.
 */
package com.solmelix.yipark.activity;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: log in. */
public class LoginTest extends JobTestBase {

    @Test
    public void logsInSavesTheLoginAndLogsInByItselfNextTime() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login, R.id.id_login_phone, PHONE);
        type(login, R.id.id_login_password, PASSWORD);
        click(login, R.id.id_login);
        waitForStart(login, IndexActivity.class);
        SharedPreferences data = app().getSharedPreferences("data", 0);
        // The test waits on ifLogin before reading the other saved values.
        waitUntil(() -> "true".equals(data.getString("ifLogin", "")));
        // The demo user's plates, saved joined by a comma.
        assertEquals("京A12345,京B67890", data.getString("licensePlate", ""));
        // The password is saved hashed, not as typed.
        assertEquals(md5(PASSWORD), data.getString("password", ""));

        // A new activity reads the saved login and starts IndexActivity with no typing.
        MainActivity nextStart = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStart(nextStart, IndexActivity.class);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The phone is checked before the password, so each step fills one more field to reach the
        // next message.
        click(login, R.id.id_login);
        waitForToast("手机号不能为空");
        type(login, R.id.id_login_phone, PHONE);
        click(login, R.id.id_login);
        waitForToast("密码不能为空");
        type(login, R.id.id_login_password, "wrong-password");
        click(login, R.id.id_login);
        waitForToast("手机号或密码错误");
    }
}
