/*
 * Drives the account screens of the doctor app in Robolectric against the StubServer that
 * AppTestBase starts and resets before each test, checking field validation order, server
 * refusals, the album avatar upload and a session ended on the server side. Each test types into
 * EditText fields and taps views by id through the base class helpers, then reads the newest
 * toast. Server replies arrive on other threads, so checks that depend on them go through waitFor,
 * which pumps the main looper until the expected toast or state appears. Tests that need a session
 * call logIn first, and later steps read its stored values back through pref.
 */
package com.galvotia.maternityonline_doctor;

import static com.galvotia.maternityonline_doctor.AccountJobsTest.*;
import static com.galvotia.maternityonline_doctor.MainJobsTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.easemob.chat.EMChatManager;
import com.galvotia.maternityonline_doctor.activity.*;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;

import stubserver.StubServer;

/** The rules the account jobs rest on: field checks in their order, server refusals, the album avatar, ended sessions. */
public class AccountRulesTest extends AppTestBase {

    /** Register: the phone format before a code; then each empty field in order, the repeat, and the server's refusals. */
    @Test
    public void registerChecksFieldsInOrder() {
        // The ten-digit number fails the local format check, so the toast is already set when tap
        // returns, and the code button is asserted still enabled after the refusal.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_phone, "1381234567");
        tap(register, R.id.register_get_code);
        assertEquals("手机号码格式不正确，请重新填写.", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.register_get_code).isEnabled());
        // An eleven-digit number passes the local check and is sent to the server, whose refusal
        // arrives asynchronously; that is why this uses waitFor rather than a direct assertEquals.
        type(register, R.id.register_phone, "13800000001");
        tap(register, R.id.register_get_code);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        // The phone field still holds the number from the code request, so it is cleared here; the
        // submit loop below must start with every field empty.
        type(register, R.id.register_phone, "");
        int[] fields = {R.id.register_username, R.id.register_phone, R.id.register_code, R.id.register_password,
                R.id.register_re_password};
        // The last value, abc124, differs from the password abc123 so that the loop ends in the
        // mismatch case.
        String[] values = {"赵医生", "13812345678", "123456", "abc123", "abc124"};
        String[] messages = {"请填写用户名", "请填写手机号码", "请填写验证码", "请输入你的新密码", "请再次输入你的新密码"};
        // Each pass taps submit with fields 0..i-1 filled, expects the message for field i, then
        // fills that field. For example, on the third pass the username and phone are filled and
        // the code message shows. The array order therefore fixes the order in which the screen
        // must check its fields.
        for (int i = 0; i < fields.length; i++) {
            tap(register, R.id.register_submit);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            type(register, fields[i], values[i]);
        }
        // Every field is filled but the repeat differs: the mismatch message shows and the repeat
        // field is asserted emptied, while the password field keeps its text.
        tap(register, R.id.register_submit);
        assertEquals("两次输入的密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(register, R.id.register_re_password));
        // With a matching repeat, the form passes every local check and reaches the server, which
        // refuses the typed code; the screen must stay open.
        type(register, R.id.register_re_password, "abc123");
        tap(register, R.id.register_submit);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    /** Reset: the phone format, each empty field in order, the repeat; from account management the login screen follows. */
    @Test
    public void resetPasswordChecksFieldsInOrder() {
        // The reset screen is reached from account management, so a session is needed before that
        // screen is built.
        logIn("13800000003", "123456");
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        tap(account, R.id.account_mangager_edit_password);
        EditPasswordActivity reset = next(account, EditPasswordActivity.class);
        type(reset, R.id.edit_password_phone, "2380000000");
        tap(reset, R.id.edit_password_get_code);
        assertEquals("手机号码格式不正确，请重新填写.", ShadowToast.getTextOfLatestToast());

        // The phone is cleared again because, unlike register, it is the first field checked on
        // submit here.
        type(reset, R.id.edit_password_phone, "");
        int[] fields = {R.id.edit_password_phone, R.id.edit_password_code, R.id.edit_password_password,
                R.id.edit_password_re_password};
        // 654320 in the repeat slot mismatches 654321, so the loop ends with the mismatch case, as
        // in register.
        String[] values = {"13800000003", "000000", "654321", "654320"};
        String[] messages = {"请填写手机号码", "请填写验证码", "请输入你的新密码", "请再次输入你的新密码"};
        for (int i = 0; i < fields.length; i++) {
            tap(reset, R.id.edit_password_submit);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            type(reset, fields[i], values[i]);
        }
        tap(reset, R.id.edit_password_submit);
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());

        // A real code is requested this time; StubServer.captcha returns null until the server has
        // issued one, so the test polls for it and then types that exact code back.
        tap(reset, R.id.edit_password_get_code);
        waitFor(() -> StubServer.captcha("13800000003") != null);
        type(reset, R.id.edit_password_code, StubServer.captcha("13800000003"));
        type(reset, R.id.edit_password_re_password, "654321");
        // A successful reset finishes the screen; returnResult then hands its result code and
        // intent to account management, which must finish as well and start LoginActivity.
        tap(reset, R.id.edit_password_submit);
        waitFor(reset::isFinishing);
        returnResult(account, reset);
        assertTrue(account.isFinishing());
        next(account, LoginActivity.class);
    }

    /** Login sends the typed mobile, the encrypted password and the doctor type; each refusal shows the server's info. */
    @Test
    public void loginShowsTheServersRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a mobile, a password and the expected toast: an unregistered number, a
        // five-digit wrong password, and a number refused for its account type.
        String[][] tries = {{"13811112222", "123456", "该手机号未注册"}, {"13800000001", "12345", "密码错误"},
                {"13900000001", "123456", "该账号不是医生账号"}};
        for (String[] t : tries) {
            type(login, R.id.login_username, t[0]);
            type(login, R.id.login_password, t[1]);
            tap(login, R.id.login_login);
            // The loading dialog must be closed after every refusal. The toast is reset after each
            // row so that the next wait cannot pass on an older toast.
            waitFor(() -> t[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            ShadowToast.reset();
        }
        // no network: no answer at all
        serverDown(() -> {
            // The last row's mobile and password are still in the fields; with the server stopped,
            // the request gets no answer, and the network error toast must show with the dialog
            // closed.
            tap(login, R.id.login_login);
            waitFor(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // After all the failures no trace of a session exists: the screen is open, there is no
        // chat user, and isLogin is false.
        assertFalse(login.isFinishing());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertFalse(PreferencesUtil.getSharePreBoolean(login, "isLogin"));
    }

    /** Edit profile: a department needs a hospital first; an album photo (a content Uri) reaches the server as a JPEG. */
    @Test
    public void albumAvatarAndDepartmentNeedsHospital() throws Exception {
        // 张医生 has no hospital yet (his password "123456" as the app encrypts it)
        String key = post("v1/user/login", "mobile", "13800000003", "password", "oZ5DDK1pCQd5y1gAKkUTka==")
                .getJSONObject("data").getString("access_token");
        // Empty hospital_id and department_id are posted with this key, so the profile the screen
        // loads has no hospital.
        post("v1/user/update-detail", "user_id", "3", "auth_key", key, "hospital_id", "", "department_id", "");
        logIn("13800000003", "123456");
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class).setup().get();
        tap(edit, R.id.edit_data_department);
        // Without a hospital, a tap on department only toasts and opens nothing.
        assertEquals("请选择医院.", ShadowToast.getTextOfLatestToast());

        // A 50x40 bitmap is encoded as PNG and registered as the content of a media Uri, so the
        // app reads PNG bytes from the picked Uri. The JPEG check at the end therefore shows that
        // the app re-encodes the picture.
        Bitmap picture = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        tap(edit, R.id.edit_data_img_ll);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_edit_data_album).performClick();
        Intent album = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", album.getAction() + " " + album.getType());
        // a picker that answers with a file Uri and no extras
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        // The content Uri answer, given after the file Uri answer, supplies the picture that is
        // saved.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        // The title bar's right view saves, and the screen finishes only after the save succeeds.
        tap(edit, R.id.right_layout);
        waitFor(edit::isFinishing);

        String portrait = post("v1/user/get-detail", "user_id", "3", "auth_key", pref("auth_key"))
                .getJSONObject("data").getString("portrait");
        // The portrait URL the server holds must equal the one stored locally as personal_img.
        assertEquals(portrait, pref("personal_img"));
        byte[] served = new URL(portrait).openStream().readAllBytes();
        // FF D8 is the JPEG start-of-image marker, so the served file is JPEG even though the
        // picked file was PNG.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(served, 2));
    }

    /** A session ended elsewhere: save and 注销 show the server's info and the screens stay. */
    @Test
    public void endedSessionIsRefusedOnSaveAndLogout() throws Exception {
        logIn("13800000001", "123456");
        // The app's own auth_key is logged out through the API, which ends the session on the
        // server while the app still holds the key.
        post("v1/user/logout", "user_id", "1", "auth_key", pref("auth_key"));
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class).setup().get();
        tap(edit, R.id.right_layout);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // Reset because the logout refusal below has the same text, so a stale toast would satisfy
        // the wait.
        ShadowToast.reset();
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        // The cancel view logs out; the server refuses the dead key, and the chat login is
        // asserted unchanged afterwards.
        tap(account, R.id.account_mangager_cancel);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(account.isFinishing());
        assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
    }
}
