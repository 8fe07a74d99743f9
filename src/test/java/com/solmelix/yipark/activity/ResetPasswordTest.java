/*
 * Tests the password reset screen. Accounts are created straight through the HTTP API by signUp,
 * so each test starts from a known phone and password without using the sign-up screen. call sends
 * one request to API.HOST and parses the JSON answer, and it is also used to read a user back and
 * confirm which password is stored. A reset request needs only the phone, with no picture code,
 * and the SMS code is read from SERVER after the request toast.
 */
package com.solmelix.yipark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.constant.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 3: reset the password. */
public class ResetPasswordTest extends JobTestBase {

    @Test
    public void resetsWithTheSmsCodeAndOnlyTheNewPasswordLogsIn() throws IOException {
        // Signed up through the API, so the login below can be tested against old1234.
        signUp("13900002101", "old1234");
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(login, R.id.id_forget_password);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                waitForStart(login, ResetPasswordActivity.class)).setup().get();
        type(reset, R.id.id_register_phone, "13900002101");
        // This screen has no picture code: the phone alone is enough to request the SMS code.
        click(reset, R.id.id_get_phone_code);
        waitForToast("发送验证码");
        type(reset, R.id.id_check_phone_code, SERVER.lastSmsCode("13900002101"));
        type(reset, R.id.id_register_password, "new1234");
        click(reset, R.id.id_reset_password);
        waitForStart(reset, MainActivity.class);
        waitForToast("修改成功");

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(again, R.id.id_login_phone, "13900002101");
        // After the reset the old password is refused, and the new one below reaches the main
        // screen.
        type(again, R.id.id_login_password, "old1234");
        click(again, R.id.id_login);
        waitForToast("手机号或密码错误");
        type(again, R.id.id_login_password, "new1234");
        click(again, R.id.id_login);
        waitForStart(again, IndexActivity.class);
    }

    @Test
    public void fieldRulesAWrongSmsCodeAndAnUnknownPhoneAreRefused() throws IOException {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Rows are phone, SMS code, new password and expected toast, in the order the screen
        // checks them. The last row is valid in every field, but no code was ever requested.
        String[][] cases = {{"", "", "", "手机号不能为空"}, {"1390000210", "", "", "手机号格式不正确"},
                {"13900002102", "", "", "手机验证码不能为空"}, {"13900002102", "123456", "", "密码不能为空"},
                {"13900002102", "123456", "new12", "密码格式不正确"},
                {"13900002102", "123456", "new1234", "请先获取验证码"}};
        for (String[] c : cases) {
            type(reset, R.id.id_register_phone, c[0]);
            type(reset, R.id.id_check_phone_code, c[1]);
            type(reset, R.id.id_register_password, c[2]);
            click(reset, R.id.id_reset_password);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refusals reached the server, so no dialog opened.
        assertNull(ShadowDialog.getLatestDialog());

        // The screen still holds 13900002102 from the last row. Signing that phone up now lets the
        // code request succeed.
        signUp("13900002102", "old1234");
        click(reset, R.id.id_get_phone_code);
        waitForToast("发送验证码");
        String code = SERVER.lastSmsCode("13900002102");
        // Any six digits other than the real code.
        type(reset, R.id.id_check_phone_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.id_register_password, "new12345678");
        click(reset, R.id.id_reset_password);
        waitForToast("验证码错误");
        // The old password still reads the user back with code 100, so the refused reset changed
        // nothing.
        assertEquals(100, call("GET", API.URL_GET_USER_DATA + "?phoneNumber=13900002102&password="
                + md5("old1234"), null).getIntValue("code"));

        ResetPasswordActivity unknown = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(unknown, R.id.id_register_phone, "13900002199");
        click(unknown, R.id.id_get_phone_code);
        waitForToast("该手机号未注册");
    }

    private static void signUp(String phone, String password) throws IOException {
        // type=0 requests a sign-up code. The answer's object holds the sessionId that the
        // register call must send back together with the SMS code.
        String sessionId = call("GET", API.URL_GET_CODE + "?type=0&phoneNumber=" + phone, null)
                .getJSONObject("object").getString("sessionId");
        JSONObject body = new JSONObject();
        body.put("phoneNumber", phone);
        // The API takes the md5 of the clear password, and the user-data lookup uses it the same
        // way.
        body.put("password", md5(password));
        body.put("code", SERVER.lastSmsCode(phone));
        body.put("sessionId", sessionId);
        // 100 is the code the API answers when the request succeeds, here and in the user-data
        // check.
        assertEquals(100, call("POST", API.URL_REGISTER, body.toJSONString()).getIntValue("code"));
    }

    private static JSONObject call(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(API.HOST + path).openConnection();
        connection.setRequestMethod(method);
        // A body is written only when json is non-null, and only then is output enabled. GET calls
        // pass null.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole body is read as UTF-8 and parsed as one JSON object. An HTTP error status
        // makes getInputStream throw an IOException, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
