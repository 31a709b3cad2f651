/*
 * Robolectric walks through MainActivity's Home, Store, Me and Messages tabs as a user would,
 * checking which screen each tap starts and with what extras. Logged-in tests call logIn first and
 * then main(), which empties the queue of started activities so that next and
 * getNextStartedActivity see only what later taps start. Network-bound parts are awaited with
 * waitFor, and serverDown runs blocks against an unreachable server to reach the failure paths;
 * the conflict test resets MainActivity's static isConflict itself.
 */
package com.galvotia.maternityonline_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvotia.maternityonline_doctor.activity.*;
import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.util.Const;
import com.galvotia.maternityonline_doctor.widget.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen's four tabs, as a user taps through them. */
public class MainJobsTest extends AppTestBase {

    /** The four home entries and the two kinds of banner item open their screens. */
    @Test
    public void homeEntriesAndBannerOpenTheirScreens() {
        logIn("13800000001", "123456");
        MainActivity main = main();
        tap(main, R.id.home_ll_one);
        next(main, HealthEducationActivity.class);
        tap(main, R.id.home_ll_two);
        next(main, RehabilitationVideoActivity.class);
        tap(main, R.id.home_ll_three);
        next(main, ConsultActivity.class);
        tap(main, R.id.home_ll_fourth);
        next(main, SubscribeActivity.class);

        // The banner fragment's root view is the ViewPager; its adapter is set only once the ads
        // have come.
        ViewPager banner = (ViewPager) main.getFragmentManager().findFragmentById(R.id.home_fragment).getView();
        waitFor(() -> banner.getAdapter() != null);
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
        ArticleActivity article = next(main, ArticleActivity.class);
        assertEquals("1", article.getIntent().getStringExtra("id"));
        // The article gets both the ad's id and a page URL ending in /post/1.html.
        assertTrue(article.getIntent().getStringExtra("url").endsWith("/post/1.html"));
        ((View) banner.getAdapter().instantiateItem(banner, 2)).performClick();
        GoodsDetailsActivity goods = next(main, GoodsDetailsActivity.class);
        // The goods id travels as a serializable extra but still equals the string 2.
        assertEquals("2", goods.getIntent().getSerializableExtra("id"));
    }

    /** The store tab's title and cart, banner, four categories, best sellers, hot goods and search. */
    @Test
    public void storeTabOpensCategoriesGoodsCartAndSearch() {
        logIn("13800000001", "123456");
        MainActivity main = main();
        tap(main, R.id.main_shop_tag);
        assertEquals("商城", title(main));
        // The store tab shows the cart button on the right of the title bar; it opens
        // ShoppingCartActivity further down.
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_layout).getVisibility());
        ViewPager banner = (ViewPager) main.getFragmentManager().findFragmentById(R.id.store_fragment).getView();
        AdapterView<?> grid = main.findViewById(R.id.store_mygrid);
        waitFor(() -> grid.getAdapter() != null && banner.getAdapter() != null);
        // each category shows its own icon once they arrive
        ImageView icon = main.findViewById(R.id.store_two_img);
        // icon_empty is the placeholder; waiting until the drawable comes from another resource
        // shows the categories have loaded.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.icon_empty);
        assertEquals(4, banner.getAdapter().getCount());
        assertEquals(8, grid.getAdapter().getCount());

        int[] entries = {R.id.store_one, R.id.store_two, R.id.store_three};
        // The first three categories open the goods list with type 1, 2 and 3 in that order.
        for (int i = 0; i < 3; i++) {
            tap(main, entries[i]);
            assertEquals(String.valueOf(i + 1), next(main, OrderingListActivity.class).getIntent().getStringExtra("type"));
        }
        // the seed's fourth category is an outside link
        tap(main, R.id.store_fourth);
        assertTrue(next(main, OrderingListWebViewActivity.class).getIntent().getStringExtra("link").endsWith("/meta4.png"));
        tap(main, R.id.store_sell_more);
        // The best sellers link reuses the goods list with type more.
        assertEquals("more", next(main, OrderingListActivity.class).getIntent().getStringExtra("type"));
        grid.performItemClick(null, 0, 0);
        next(main, GoodsDetailsActivity.class);
        tap(main, R.id.right_layout);
        next(main, ShoppingCartActivity.class);

        ((EditText) main.findViewById(R.id.store_search_edt)).setText("胎心");
        tap(main, R.id.store_search);
        // Search asks the server first, so the list screen starts only after the answer; the found
        // goods come in the intent as a list of StoreGoodsBean.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        OrderingListActivity found = next(main, OrderingListActivity.class);
        List<?> beans = (List<?>) found.getIntent().getSerializableExtra("bean");
        assertEquals("家用胎心仪", ((StoreGoodsBean) beans.get(0)).getName());
        assertEquals(1, beans.size());
    }

    /** The Me tab shows the saved profile, its rows open their screens, the QR row shows the account's code. */
    @Test
    public void meTabShowsProfileRowsAndQrCode() {
        logIn("13800000001", "123456");
        MainActivity main = main();
        tap(main, R.id.main_personal_tag);
        assertEquals("我的", title(main));
        assertEquals("王医生", text(main, R.id.personal_nickname));
        assertEquals("王医生的孕妈群", text(main, R.id.personal_group_no));
        assertEquals("110", text(main, R.id.personal_integral));

        // rows and screens are parallel arrays of eight; each tap must start the screen at the
        // same index, and getNextStartedActivity takes each start off the queue.
        int[] rows = {R.id.personal_edit_data, R.id.personal_account_management, R.id.personal_shopping_list,
                R.id.personal_collect, R.id.personal_account_integral, R.id.personal_progress,
                R.id.personal_set_visit_time, R.id.personal_about};
        Class<?>[] screens = {EditDataActivity.class, AccountManagementActivity.class, ShoppingListActivity.class,
                CollectActivity.class, IntegralActivity.class, ProgressActivity.class, SetVisitTimeActivity.class,
                AboutActvity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        tap(main, R.id.personal_account_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog holds an image for the account's code and closes on its OK button.
        assertNotNull(((ImageView) dialog.findViewById(R.id.dialog_code_text)).getDrawable());
        dialog.findViewById(R.id.dialog_code_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The messages tab lists the doctor's groups; a row opens the group chat, 申请与通知 the applications. */
    @Test
    public void messagesTabListsGroupsAndOpensChat() {
        logIn("13800000001", "123456");
        MainActivity main = main();
        tap(main, R.id.main_msg_tag);
        assertEquals("消息", title(main));
        AdapterView<?> list = main.findViewById(R.id.message_mylist);
        waitFor(() -> list.getAdapter() != null);
        // The seeded doctor belongs to one group.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        ChatActivity chat = next(main, ChatActivity.class);
        // The row opens ChatActivity as a group chat; the default 0 would show the extra missing.
        assertEquals(Const.CHATTYPE_GROUP, chat.getIntent().getIntExtra("chatType", 0));
        tap(main, R.id.message_apply);
        next(main, ApplyActivity.class);

        // no network: the progress dialog goes
        serverDown(() -> {
            // A fresh main screen whose messages tab cannot load still closes its progress dialog.
            tap(main(), R.id.main_msg_tag);
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
        });
    }

    /** A main screen brought back after an account conflict goes to the login screen. */
    @Test
    public void recreatedAfterConflictGoesToLogin() {
        Bundle saved = new Bundle();
        // The first screen is built with the conflict extra and its state saved into the bundle.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(Const.ACCOUNT_CONFLICT, true)).setup()
                .saveInstanceState(saved);
        try {
            // Rebuilt from that bundle, the screen goes straight to LoginActivity.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
            assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // isConflict is static and outlives the activity, so it is reset here for the tests
            // that follow.
            MainActivity.isConflict = false;
        }
    }

    /** Messages, Me, consult and appointment send a logged-out user to the login screen; Home and Store stay. */
    @Test
    public void loggedOutTabsAndEntriesGoToLogin() {
        int[] guarded = {R.id.main_msg_tag, R.id.main_personal_tag, R.id.home_ll_three, R.id.home_ll_fourth};
        // Each guarded entry gets a fresh main screen, since the tap finishes it.
        for (int id : guarded) {
            MainActivity main = main();
            tap(main, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
        // no network: a store category tapped without the categories opens nothing
        serverDown(() -> {
            MainActivity main = main();
            tap(main, R.id.main_shop_tag);
            // Page 2 of the main pager is the store, and it opens even when logged out.
            assertEquals(2, ((MyViewPager) main.findViewById(R.id.main_mypager)).getCurrentItem());
            // The failed load shows 请登录. and leaves the categories empty, so store_two has nothing
            // to open.
            assertEquals("请登录.", ShadowToast.getTextOfLatestToast());
            tap(main, R.id.store_two);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(main.isFinishing());
        });
    }

    // ---- helpers shared with the account tests ----

    /** Opens the main screen as the launcher does, forgetting the screens that were started before. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes one start per call; the empty loop drains them so later
        // next calls see only starts caused by the test.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // started before this screen
        }
        return main;
    }

    static String title(Activity activity) {
        // Reads the text of the title bar's title view.
        return text(activity, R.id.title);
    }
}
