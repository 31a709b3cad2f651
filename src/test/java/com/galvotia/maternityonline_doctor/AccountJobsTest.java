/*
 * Robolectric tests that walk the account screens against a stub server. Each test starts from
 * main(), taps views, picks up the activity that was started with next, and uses waitFor to wait
 * for replies that come back asynchronously, shown by a toast or by the activity finishing.
 * returnResult hands a finished activity's result to the screen that opened it, so that screen's
 * result handling runs. The checks then read the screens, the saved preferences and the server's
 * own answers.
 */
package com.galvotia.maternityonline_doctor;

import static com.galvotia.maternityonline_doctor.MainJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.galvotia.maternityonline_doctor.activity.*;
import com.galvotia.maternityonline_doctor.util.Const;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.MyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import stubserver.StubServer;

/** Register, log in, reset the password, log out, edit the profile, about and disclaimer. */
public class AccountJobsTest extends AppTestBase {

    /** A new doctor gets a code, registers, and is back on the login screen with the phone filled in. */
    @Test
    public void registerFromLoginScreen() throws Exception {
        MainActivity main = main();
        tap(main, R.id.main_personal_tag);
        LoginActivity login = next(main, LoginActivity.class);
        tap(login, R.id.login_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_phone, "13812345678");
        tap(register, R.id.register_get_code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Once a code has been sent, the get-code button is disabled.
        assertFalse(register.findViewById(R.id.register_get_code).isEnabled());
        type(register, R.id.register_username, "赵医生");
        // The stub server gives the code it issued for that phone.
        type(register, R.id.register_code, StubServer.captcha("13812345678"));
        type(register, R.id.register_password, "abc123");
        type(register, R.id.register_re_password, "abc123");
        tap(register, R.id.register_submit);
        // Register finishes only after the server accepts the form, and the success toast is
        // checked after that.
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The login screen fills in the phone number from register's result.
        returnResult(login, register);
        assertEquals("13812345678", text(login, R.id.login_username));

        // The login password is the one just registered.
        type(login, R.id.login_password, "abc123");
        tap(login, R.id.login_login);
        waitFor(login::isFinishing);
        // The saved name is the one entered at registration, so the login used the new account.
        assertEquals("赵医生", pref("personal_name"));
    }

    /** Log in, signs in to chat, saves the profile of get-detail; the main screen shows the name. */
    @Test
    public void logInFromMeTab() {
        MainActivity main = main();
        tap(main, R.id.main_personal_tag);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_username, "13800000001");
        type(login, R.id.login_password, "123456");
        tap(login, R.id.login_login);
        waitFor(login::isFinishing);
        // Login also signs the phone number in to chat.
        assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
        assertEquals("1", pref("uid"));
        assertEquals("110", pref("personal_integral"));
        // Login starts a new main screen, which shows the saved profile.
        MainActivity home = next(login, MainActivity.class);
        tap(home, R.id.main_personal_tag);
        assertEquals("王医生", text(home, R.id.personal_nickname));
    }

    /** Forgotten password: a reset code, a new password; then the new one logs in and the old one not. */
    @Test
    public void resetPasswordFromLoginScreen() {
        MainActivity main = main();
        tap(main, R.id.main_personal_tag);
        LoginActivity login = next(main, LoginActivity.class);
        tap(login, R.id.login_foget_password);
        EditPasswordActivity reset = next(login, EditPasswordActivity.class);
        type(reset, R.id.edit_password_phone, "13800000002");
        tap(reset, R.id.edit_password_get_code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.edit_password_code, StubServer.captcha("13800000002"));
        type(reset, R.id.edit_password_password, "654321");
        type(reset, R.id.edit_password_re_password, "654321");
        tap(reset, R.id.edit_password_submit);
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The reset finishes with a result, which is handed back to login before the two login
        // attempts.
        returnResult(login, reset);

        type(login, R.id.login_username, "13800000002");
        type(login, R.id.login_password, "123456");
        tap(login, R.id.login_login);
        // The old password now gets the wrong-password toast.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.login_password, "654321");
        tap(login, R.id.login_login);
        waitFor(login::isFinishing);
        assertEquals("李医生", pref("personal_name"));
    }

    /** 注销 in account management ends the session and the chat sign-in; the main screen is back home. */
    @Test
    public void logOutFromAccountManagement() throws Exception {
        // The session starts before the main screen is created.
        logIn("13800000001", "123456");
        // Kept to check afterwards that the server no longer accepts this key.
        String oldKey = pref("auth_key");
        MainActivity main = main();
        tap(main, R.id.main_personal_tag);
        tap(main, R.id.personal_account_management);
        AccountManagementActivity account = next(main, AccountManagementActivity.class);
        // Account management shows uid 1, the id that the login saved.
        assertEquals("1", text(account, R.id.account_mangager_id));
        tap(account, R.id.account_mangager_cancel);
        waitFor(account::isFinishing);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        returnResult(main, account);
        // Back on page 0 with the main title.
        assertEquals(0, ((MyViewPager) main.findViewById(R.id.main_mypager)).getCurrentItem());
        assertEquals("妇产新在线", title(main));
        assertFalse(PreferencesUtil.getSharePreBoolean(main, "isLogin"));
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // A 401 for the old key shows that the session ended on the server, not only on the phone.
        assertEquals("401", post("v1/user/get-detail", "user_id", "1", "auth_key", oldKey).optString("status"));
    }

    /** Name, job, signature, hospital, department and a camera photo are saved; Me and get-detail show them. */
    @Test
    public void editProfileWithCameraAvatar() throws Exception {
        logIn("13800000001", "123456");
        MainActivity main = main();
        tap(main, R.id.main_personal_tag);
        tap(main, R.id.personal_edit_data);
        EditDataActivity edit = next(main, EditDataActivity.class);
        assertEquals("王医生", text(edit, R.id.edit_data_name));
        type(edit, R.id.edit_data_name, "王主任");
        type(edit, R.id.edit_data_job, "副主任医师");
        type(edit, R.id.edit_data_note, "用心守护");
        tap(edit, R.id.edit_data_hospital);
        // Row 1 of the hospital picker and row 0 of the department picker are checked below as
        // hospital_id 2 and department_id 3.
        pick(R.id.wheel_hospital_hospital, 1);
        assertEquals("广州市妇幼保健院", text(edit, R.id.edit_data_hospital));
        tap(edit, R.id.edit_data_department);
        pick(R.id.wheel_department_department, 0);
        assertEquals("产科", text(edit, R.id.edit_data_department));

        tap(edit, R.id.edit_data_img_ll);
        // The avatar row opens a popup, and its camera entry starts the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_edit_data_camera).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff00c3d5);
        // Answers the capture with a 60×80 bitmap in the data extra, the shape of a camera
        // thumbnail result.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // Saving finishes edit, and the Me tab then shows the new name.
        tap(edit, R.id.right_layout);
        waitFor(edit::isFinishing);
        returnResult(main, edit);
        assertEquals("王主任", text(main, R.id.personal_nickname));

        JSONObject detail = post("v1/user/get-detail", "user_id", "1", "auth_key", pref("auth_key")).getJSONObject("data");
        // The fields are joined in one string so that a failure shows them all at once.
        assertEquals("王主任 副主任医师 用心守护 2 3", detail.getString("name") + " " + detail.getString("job") + " "
                + detail.getString("individual_signature") + " " + detail.getString("hospital_id") + " "
                + detail.getString("department_id"));
        String portrait = detail.getString("portrait");
        // The address is also saved in preferences for the Me tab.
        assertEquals(portrait, pref("personal_img"));
        // The avatar address is served as a non-empty JPEG, so the photo reached the server.
        HttpURLConnection avatar = (HttpURLConnection) new URL(portrait).openConnection();
        assertEquals(200, avatar.getResponseCode());
        assertEquals("image/jpeg", avatar.getContentType());
        assertTrue(avatar.getInputStream().readAllBytes().length > 0);
        // the Me tab shows the picture loaded from that address
        ImageView shown = main.findViewById(R.id.personal_img);
        // Passes only when the Me tab's image holds the very bitmap that ImageLoader cached for
        // that address.
        waitFor(() -> {
            List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(portrait, ImageLoader.getInstance().getMemoryCache());
            return !loaded.isEmpty() && shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap() == loaded.get(0);
        });
    }

    /** About opens the disclaimer; both go back, and the main screen shows the Me tab again. */
    @Test
    public void aboutAndDisclaimerOpenAndGoBack() {
        logIn("13800000001", "123456");
        MainActivity main = main();
        tap(main, R.id.main_personal_tag);
        tap(main, R.id.personal_about);
        AboutActvity about = next(main, AboutActvity.class);
        assertEquals("关于", title(about));
        tap(about, R.id.about_disclaimer);
        DisclaimerActivity disclaimer = next(about, DisclaimerActivity.class);
        assertEquals("免责声明", title(disclaimer));
        tap(disclaimer, R.id.left_layout);
        // The back button finishes the disclaimer at once, so no wait is needed.
        assertTrue(disclaimer.isFinishing());
        // Going back from the disclaimer carries Const.PERSONAL_DISCLAIMER as its result code.
        assertEquals(Const.PERSONAL_DISCLAIMER, shadowOf(disclaimer).getResultCode());
        tap(about, R.id.left_layout);
        assertTrue(about.isFinishing());
        returnResult(main, about);
        // Page 3 is the Me tab the test started from.
        assertEquals(3, ((MyViewPager) main.findViewById(R.id.main_mypager)).getCurrentItem());
    }

    // ---- helpers ----

    /** Taps row {@code row} of the list in the picker that shows now, once the server's list is in. */
    static void pick(int listId, int row) {
        // The picker is the newest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> list = popup.getContentView().findViewById(listId);
        // The list gets its adapter only when the server's list has arrived.
        waitFor(() -> list.getAdapter() != null);
        // Clicks with a row view built by the adapter itself; the id passed is 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // A pick closes the picker.
        assertFalse(popup.isShowing());
    }
}
