/*
 * Drives the sign-up screen end to end under Robolectric. Each test builds screens from the
 * intents the previous screen started, types into fields, clicks, and checks toasts, dialogs and
 * started screens. A valid SMS code exists only after askSmsCode has made a real request, and it
 * is then read back from SERVER. pictureCode reads the picture code the screen shows from the
 * IdentifyingCode singleton, and fill types the remaining three fields in one call.
 */
package com.solmelix.yipark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelix.yipark.JobTestBase;
import com.solmelix.yipark.R;
import com.solmelix.yipark.tool.IdentifyingCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: sign up. */
public class RegisterTest extends JobTestBase {

    @Test
    public void signsUpThroughThePictureCodeSmsCodeAndTermsThenTheAccountLogsIn() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The register link on the login screen. waitForStart hands back the intent it saw
        // started, and that intent builds the real sign-up screen.
        click(login, R.id.id_user_register);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                waitForStart(login, RegisterActivity.class)).setup().get();
        // Opens the terms screen from the sign-up screen. Its title is found by searching the
        // whole view tree with shows, not by a view id.
        click(register, R.id.id_agreeme);
        Activity terms = Robolectric.buildActivity(AgreemeAndPrivacyStatementActivity.class,
                waitForStart(register, AgreemeAndPrivacyStatementActivity.class)).setup().get();
        assertTrue(shows(terms.getWindow().getDecorView(), "用户协议与隐私声明"));

        String code = askSmsCode(register, "13900002001");
        // The request button showing only digits means its countdown is running, which follows a
        // code that was sent.
        waitUntil(() -> text(register, R.id.id_get_phone_code).matches("\\d+"));
        fill(register, code, "abc123", "abc123");
        click(register, R.id.id_agreeme_checkBox);
        click(register, R.id.id_register);
        // A successful sign-up returns to the login screen. Logging in below with the same phone
        // and password proves the account exists.
        waitForStart(register, MainActivity.class);
        waitForToast("注册成功");

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(again, R.id.id_login_phone, "13900002001");
        type(again, R.id.id_login_password, "abc123");
        click(again, R.id.id_login);
        waitForStart(again, IndexActivity.class);
    }

    @Test
    public void phoneAndCaseBlindPictureCodeAreCheckedBeforeTheSmsCodeAndTheCountdownBlocksASecondRequest() {
        // The refusals below check an empty phone, then its format (ten digits here), then an
        // empty picture code, then whether it matches. Each is refused before any request is made.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.id_get_phone_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.id_register_phone, "1390000200");
        click(register, R.id.id_get_phone_code);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(register, R.id.id_register_phone, "13900002002");
        click(register, R.id.id_get_phone_code);
        assertEquals("校验码不能为空!", ShadowToast.getTextOfLatestToast());
        type(register, R.id.id_check_img_code, "@@@@");
        click(register, R.id.id_get_phone_code);
        assertEquals("校验码不正确!", ShadowToast.getTextOfLatestToast());
        // No dialog after four refused attempts: none of them reached the server.
        assertNull(ShadowDialog.getLatestDialog());

        String code = askSmsCode(register, "13900002002");
        waitUntil(() -> text(register, R.id.id_get_phone_code).matches("\\d+"));
        // The dialog of the one real request. A click during the countdown must neither open
        // another dialog nor change the code the server last issued.
        Dialog asked = ShadowDialog.getLatestDialog();
        click(register, R.id.id_get_phone_code);
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(code, SERVER.lastSmsCode("13900002002"));
    }

    @Test
    public void untickedTermsPasswordRulesAndMismatchStopTheSignUp() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.id_register_phone, "13900002003");
        // The SMS code and passwords are valid but the terms box is unticked, so the terms check
        // comes first.
        fill(register, "123456", "abc123", "abc123");
        click(register, R.id.id_register);
        assertEquals("未勾选同意条款", ShadowToast.getTextOfLatestToast());
        click(register, R.id.id_agreeme_checkBox);
        // Each row is password, confirmation and expected toast. Five characters (abc12) are
        // refused, while six (abc123) passed in the sign-up test.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc12", "abc12", "密码格式不正确"},
                {"abc123", "", "确认密码不能为空!"}, {"abc123", "abc124", "密码不一致!"}};
        for (String[] c : cases) {
            fill(register, "123456", c[0], c[1]);
            click(register, R.id.id_register);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // An eleven-character password passes the format rule, so the empty SMS code is what gets
        // refused. That places this check after the password checks.
        fill(register, "", "abc12345678", "abc12345678");
        click(register, R.id.id_register);
        assertEquals("手机验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A typed code with no earlier request is refused.
        fill(register, "123456", "abc12345678", "abc12345678");
        click(register, R.id.id_register);
        waitForToast("请先获取验证码");
    }

    @Test
    public void aWrongSmsCodeAndAPhoneAlreadySignedUpAreRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = askSmsCode(register, "13900002004");
        // Any six digits other than the real code: 000000, unless that was the code sent, and then
        // 111111.
        fill(register, code.equals("000000") ? "111111" : "000000", "abc123", "abc123");
        click(register, R.id.id_agreeme_checkBox);
        click(register, R.id.id_register);
        waitForToast("验证码错误");
        // The sign-up was refused, so no next screen was started.
        assertNull(shadowOf(register).getNextStartedActivity());

        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // PHONE from the base class is already signed up, so the refusal comes at the SMS code
        // request.
        type(taken, R.id.id_register_phone, PHONE);
        type(taken, R.id.id_check_img_code, pictureCode(taken));
        click(taken, R.id.id_get_phone_code);
        waitForToast("该手机号已注册");
    }

    private static String pictureCode(RegisterActivity register) {
        // An all-digit code is drawn again, because swapping case would leave it unchanged and the
        // case-blind check would go untested. An empty code does not match \d+ and also ends the
        // loop.
        while (IdentifyingCode.getInstance().getCode().matches("\\d+")) {
            click(register, R.id.id_get_img_code);
        }
        StringBuilder typed = new StringBuilder();
        // Swaps the case of each letter and leaves digits alone, so a shown a7Bc is typed as A7bC.
        for (char c : IdentifyingCode.getInstance().getCode().toCharArray()) {
            typed.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
        }
        return typed.toString();
    }

    private static String askSmsCode(RegisterActivity register, String phone) {
        // The phone and picture code must be typed before the request, since the second test shows
        // both are checked first.
        type(register, R.id.id_register_phone, phone);
        type(register, R.id.id_check_img_code, pictureCode(register));
        click(register, R.id.id_get_phone_code);
        waitForToast("发送验证码");
        // The code the server just issued for this phone, after the toast confirmed it was sent.
        return SERVER.lastSmsCode(phone);
    }

    private static void fill(RegisterActivity register, String smsCode, String password, String again) {
        type(register, R.id.id_check_phone_code, smsCode);
        type(register, R.id.id_register_password, password);
        type(register, R.id.id_check_password, again);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Depth-first search. The instanceof test in the loop condition makes a plain view loop
        // zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
