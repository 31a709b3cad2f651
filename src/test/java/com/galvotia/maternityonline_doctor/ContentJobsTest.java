/*
 * Exercises the article, video and favourites screens reached from MainActivity against the
 * StubServer: category tabs and search, opening items, favourite stars, sharing, playback by
 * network type, and behaviour when the server refuses a request or gives no answer. Screens are
 * opened the way a user reaches them, by tapping an entry on the home or me tab; next then builds
 * the started activity from its intent. Lists are checked through rows, which renders every
 * adapter row and joins one TextView's text with "|", so a whole list compares as one string.
 * waitFor polls because list data arrives on background threads. Favourite state is read both from
 * the title bar icon resource and from the server through favouriteIds.
 */
package com.galvotia.maternityonline_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.activity.ArticleActivity;
import com.galvotia.maternityonline_doctor.activity.CollectActivity;
import com.galvotia.maternityonline_doctor.activity.HealthEducationActivity;
import com.galvotia.maternityonline_doctor.activity.LoginActivity;
import com.galvotia.maternityonline_doctor.activity.MainActivity;
import com.galvotia.maternityonline_doctor.activity.RehabilitationVideoActivity;
import com.galvotia.maternityonline_doctor.activity.VideoActivity;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.MyViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

/** Articles, videos and favourites from MainActivity's home and me tabs; then the rules they rest on. */
public class ContentJobsTest extends AppTestBase {

    /**
     * The app's API base URL; expected page and video URLs are built on it, e.g. SERVER +
     * "post/6.html".
     */
    private static final String SERVER = ApiUriUtils.MAIN_URL;

    // ---- the jobs ----

    @Test
    public void healthArticlesByCategoryAndSearch() {
        // openHealth returns only once the list holds two rows.
        HealthEducationActivity he = openHealth(home());
        ListView list = he.findViewById(R.id.he_mylist);
        // The category tab is tapped while the list is still flinging; the list must still switch
        // to the third category's two articles.
        tapWhileFlung(list, he.findViewById(R.id.he_three));
        waitFor(() -> rows(list, R.id.item_he_text1).equals("分娩前的准备|顺产与剖宫产的选择"));

        // A word with no match hides the list and shows the empty view instead.
        search(he, R.id.he_search_edt, R.id.he_search, "火星");
        waitFor(() -> he.findViewById(R.id.he_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // the word typed over, the one match is the category's second article: the tap opens the match
        type(he, R.id.he_search_edt, "剖宫产");
        tap(he, R.id.he_search);
        waitFor(() -> rows(list, R.id.item_he_text1).equals("顺产与剖宫产的选择"));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Opening a row finishes the list screen, and the WebView loads the page for article id 6.
        tapRow(list, 0);
        ArticleActivity art = next(he, ArticleActivity.class);
        assertTrue(he.isFinishing());
        assertEquals(SERVER + "post/6.html", shadowOf((WebView) art.findViewById(R.id.article_web)).getLastLoadedUrl());
    }

    @Test
    public void articleFavouriteAndShare() throws Exception {
        // The seeded favourites of user 1 include article 1, which the star check below depends
        // on.
        logIn("13800000001", "123456");
        HealthEducationActivity he = openHealth(home());
        ListView list = he.findViewById(R.id.he_mylist);
        he.findViewById(R.id.he_one).performClick();
        waitFor(() -> rows(list, R.id.item_he_text1).equals("孕早期饮食注意事项|孕期补钙指南"));
        tapRow(list, 0);
        ArticleActivity art = next(he, ArticleActivity.class);
        assertEquals(SERVER + "post/1.html", shadowOf((WebView) art.findViewById(R.id.article_web)).getLastLoadedUrl());

        // a favourite of this doctor: the star fills from the server, and a tap removes it
        waitFor(() -> rightIcon(art) == R.mipmap.collectionfill);
        // Removal shows a toast and empties the server's post list; a second tap adds id 1 back.
        art.findViewById(R.id.right_layout).performClick();
        waitFor(() -> rightIcon(art) == R.mipmap.collection);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("", favouriteIds("post_collect_list"));
        art.findViewById(R.id.right_layout).performClick();
        waitFor(() -> rightIcon(art) == R.mipmap.collectionfill);
        assertEquals("1", favouriteIds("post_collect_list"));

        // The share view opens a popup, which shareThroughWindow drives.
        art.findViewById(R.id.article_share).performClick();
        shareThroughWindow();
    }

    @Test
    public void rehabilitationVideosByCategoryAndSearch() {
        RehabilitationVideoActivity rv = openVideos(home());
        ListView list = rv.findViewById(R.id.rv_mylist);
        // The second category is chosen mid-fling, as with articles; both title and description
        // rows are compared.
        tapWhileFlung(list, rv.findViewById(R.id.rv_two));
        waitFor(() -> rows(list, R.id.item_rv_text1).equals("孕妇瑜伽入门|孕期呼吸放松练习"));
        assertEquals("舒缓身心的孕期瑜伽。|为分娩做好呼吸准备。", rows(list, R.id.item_rv_text2));

        // A word with no match hides the list and shows the empty view.
        search(rv, R.id.rv_search_edt, R.id.rv_search, "火星");
        waitFor(() -> rv.findViewById(R.id.rv_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // the search keeps to the tab shown (孕期运动), and the tap opens the match
        type(rv, R.id.rv_search_edt, "呼吸");
        tap(rv, R.id.rv_search);
        waitFor(() -> rows(list, R.id.item_rv_text1).equals("孕期呼吸放松练习"));
        assertEquals(View.VISIBLE, list.getVisibility());
        tapRow(list, 0);
        VideoActivity vid = next(rv, VideoActivity.class);
        // The screen fills video_text from the video's details, and only the start of the text is
        // compared.
        waitFor(() -> text(vid, R.id.video_text).startsWith("为分娩做好呼吸准备。"));
    }

    @Test
    public void videoPlayFavouriteAndShare() throws Exception {
        // Wi-Fi on and mobile off, so no data warning is expected before playback.
        networks(true, false);
        logIn("13800000001", "123456");
        RehabilitationVideoActivity rv = openVideos(home());
        ListView list = rv.findViewById(R.id.rv_mylist);
        tapRow(list, 0);
        VideoActivity vid = next(rv, VideoActivity.class);
        waitFor(() -> text(vid, R.id.video_text).startsWith("每天三组，帮助盆底功能恢复。"));
        // The first video is a favourite of user 1, so the star is filled once its details are in.
        assertEquals(R.mipmap.collectionfill, rightIcon(vid));

        // on Wi-Fi the player starts at once with the video's own URL
        vid.findViewById(R.id.video_img).performClick();
        // Playback is started for a result with ACTION_VIEW, the mp4 URL and the video/mp4 type,
        // so any app that views that type can take it.
        IntentForResult play = shadowOf(vid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, play.intent.getAction());
        assertEquals(SERVER + "video/9.mp4", play.intent.getDataString());
        assertEquals("video/mp4", play.intent.getType());

        // The removal is checked on the server as well: the video list of the favourites becomes
        // empty.
        vid.findViewById(R.id.right_layout).performClick();
        waitFor(() -> rightIcon(vid) == R.mipmap.collection);
        assertEquals("", favouriteIds("video_collect_list"));

        vid.findViewById(R.id.video_share).performClick();
        shareThroughWindow();
    }

    @Test
    public void myFavouritesOpenAndRefresh() throws Exception {
        logIn("13800000001", "123456");
        CollectActivity col = openFavourites();
        // The first child of collect_tab holds the three tab TextViews built at run time;
        // openFavourites has already waited until all three exist.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) col.findViewById(R.id.collect_tab)).getChildAt(0);
        assertEquals("商品收藏|文章收藏|视频收藏", text(tabs.getChildAt(0), 0) + "|" + text(tabs.getChildAt(1), 0) + "|" + text(tabs.getChildAt(2), 0));
        // favouriteList finds a page's fragment by the tag the pager gives it, then its list.
        ListView goods = favouriteList(col, 0);
        waitFor(() -> rows(goods, R.id.fragment_collect_text1).equals("家用胎心仪"));
        assertEquals("199.00", rows(goods, R.id.fragment_collect_text2));

        // A tab tap moves the pager to that page and colours the chosen tab #00c3d5.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((MyViewPager) col.findViewById(R.id.collect_mypager)).getCurrentItem());
        assertEquals(Color.parseColor("#00c3d5"), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        ListView articles = favouriteList(col, 1);
        waitFor(() -> rows(articles, R.id.fragment_collect_text1).equals("孕早期饮食注意事项"));
        tapRow(articles, 0);
        // Items open for a result so that the tab can refresh on return; the article screen is
        // built from that started intent.
        IntentForResult open = shadowOf(col).getNextStartedActivityForResult();
        ArticleActivity art = Robolectric.buildActivity(ArticleActivity.class, open.intent).setup().get();
        assertEquals(SERVER + "post/1.html", shadowOf((WebView) art.findViewById(R.id.article_web)).getLastLoadedUrl());
        // The star is already filled right after setup, before any server answer has been waited
        // for.
        assertEquals(R.mipmap.collectionfill, rightIcon(art));
        // the doctor waits for the server's answer (nothing on the page shows it: the star is filled already)
        waitFor(() -> ReflectionHelpers.getField(art, "spanned") != null);
        // A further short pause keeps the removal tap clearly after the answer has been handled.
        Thread.sleep(100);

        // removed there, gone from the tab once the article is closed
        art.findViewById(R.id.right_layout).performClick();
        waitFor(() -> rightIcon(art) == R.mipmap.collection);
        // The back view finishes the article; its result code goes to the favourites screen, which
        // reloads the tab and finds the article list empty.
        art.findViewById(R.id.left_layout).performClick();
        assertTrue(art.isFinishing());
        shadowOf(col).receiveResult(open.intent, shadowOf(art).getResultCode(), null);
        waitFor(() -> articles.getAdapter().getCount() == 0);
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void articlesScreenReopenedFromAnArticleSearchesTheTabItShows() {
        HealthEducationActivity he = openHealth(home());
        ListView list = he.findViewById(R.id.he_mylist);
        // The third tab is chosen so the reopened screen can be checked for it.
        he.findViewById(R.id.he_three).performClick();
        waitFor(() -> rows(list, R.id.item_he_text1).equals("分娩前的准备|顺产与剖宫产的选择"));
        tapRow(list, 0);
        ArticleActivity art = next(he, ArticleActivity.class);

        // back from the article opens a new articles screen on the tab last chosen
        art.findViewById(R.id.left_layout).performClick();
        HealthEducationActivity again = next(art, HealthEducationActivity.class);
        ListView list2 = again.findViewById(R.id.he_mylist);
        waitFor(() -> rows(list2, R.id.item_he_text1).equals("分娩前的准备|顺产与剖宫产的选择"));
        // The search on the new screen keeps to the third category, so one row remains.
        search(again, R.id.he_search_edt, R.id.he_search, "剖宫产");
        waitFor(() -> rows(list2, R.id.item_he_text1).equals("顺产与剖宫产的选择"));
    }

    @Test
    public void favouriteTapWithoutLoginOpensLogin() {
        // No login in this test, so the app holds no session.
        HealthEducationActivity he = openHealth(home());
        tapRow(he.findViewById(R.id.he_mylist), 0);
        ArticleActivity art = next(he, ArticleActivity.class);
        // Without a session, a star tap finishes the screen and starts LoginActivity; the same
        // holds for the video screen below.
        art.findViewById(R.id.right_layout).performClick();
        waitFor(art::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(art).getNextStartedActivity().getComponent().getClassName());

        RehabilitationVideoActivity rv = openVideos(home());
        tapRow(rv.findViewById(R.id.rv_mylist), 0);
        VideoActivity vid = next(rv, VideoActivity.class);
        vid.findViewById(R.id.right_layout).performClick();
        waitFor(vid::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(vid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mobileDataWarnsBeforePlayAndNoNetworkPlaysNothing() {
        // Mobile data only, so playback must ask first.
        networks(false, true);
        RehabilitationVideoActivity rv = openVideos(home());
        tapRow(rv.findViewById(R.id.rv_mylist), 1);
        VideoActivity vid = next(rv, VideoActivity.class);
        waitFor(() -> !text(vid, R.id.video_text).isEmpty());

        // The first tap shows the warning dialog and starts nothing; cancel closes it, and still
        // nothing starts.
        vid.findViewById(R.id.video_img).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("提示\n在移动网络环境下会产生手机流量,并产生相应的费用。", text(warning.findViewById(R.id.dialog_tip_text), 0));
        assertNull(shadowOf(vid).getNextStartedActivity());
        warning.findViewById(R.id.dialog_tip_cancel).performClick();
        assertFalse(warning.isShowing());
        assertNull(shadowOf(vid).getNextStartedActivity());

        vid.findViewById(R.id.video_img).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // OK closes the dialog and starts the second video's URL, id 10.
        again.findViewById(R.id.dialog_tip_ok).performClick();
        assertFalse(again.isShowing());
        assertEquals(SERVER + "video/10.mp4", shadowOf(vid).getNextStartedActivity().getDataString());

        // With both networks off, the tap only toasts and starts no player.
        networks(false, false);
        vid.findViewById(R.id.video_img).performClick();
        assertEquals("当前没有可用网络,请检查您的网络是否可用.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vid).getNextStartedActivity());
    }

    @Test
    public void videoRemovedFromFavouritesLeavesTheVideoTabOnBack() {
        logIn("13800000001", "123456");
        CollectActivity col = openFavourites();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) col.findViewById(R.id.collect_tab)).getChildAt(0);
        // The video tab is chosen before its fragment is looked up.
        tabs.getChildAt(2).performClick();
        ListView videos = favouriteList(col, 2);
        waitFor(() -> rows(videos, R.id.fragment_collect_text1).equals("产后盆底肌训练"));
        tapRow(videos, 0);
        IntentForResult open = shadowOf(col).getNextStartedActivityForResult();
        VideoActivity vid = Robolectric.buildActivity(VideoActivity.class, open.intent).setup().get();
        waitFor(() -> text(vid, R.id.video_text).startsWith("每天三组，帮助盆底功能恢复。"));
        vid.findViewById(R.id.right_layout).performClick();
        waitFor(() -> rightIcon(vid) == R.mipmap.collection);

        // the system back key hands back the result, and the tab refreshes
        vid.onBackPressed();
        shadowOf(col).receiveResult(open.intent, shadowOf(vid).getResultCode(), null);
        waitFor(() -> videos.getAdapter().getCount() == 0);
    }

    @Test
    public void quickTabTapsShowTheLastTabOnly() {
        // Two tab taps in a row on each screen, with no wait between them; only the last tab's
        // rows may remain.
        HealthEducationActivity he = openHealth(home());
        he.findViewById(R.id.he_two).performClick();
        he.findViewById(R.id.he_three).performClick();
        RehabilitationVideoActivity rv = openVideos(home());
        rv.findViewById(R.id.rv_two).performClick();
        rv.findViewById(R.id.rv_three).performClick();
        waitFor(() -> rows(he.findViewById(R.id.he_mylist), R.id.item_he_text1).equals("分娩前的准备|顺产与剖宫产的选择")
                && rows(rv.findViewById(R.id.rv_mylist), R.id.item_rv_text1).equals("产后颈肩放松|产后腰背理疗"));
        // Both lists already show the last tab; half a second more lets a late answer for the
        // earlier tab arrive, and the rows must not change.
        settle(500);
        assertEquals("分娩前的准备|顺产与剖宫产的选择", rows(he.findViewById(R.id.he_mylist), R.id.item_he_text1));
        assertEquals("产后颈肩放松|产后腰背理疗", rows(rv.findViewById(R.id.rv_mylist), R.id.item_rv_text1));
    }

    @Test
    public void noServerAnswerLeavesTheScreensUsable() {
        networks(true, false);
        // main is kept so that the home entry can be tapped again while the server is down.
        MainActivity main = home();
        RehabilitationVideoActivity rv = openVideos(home());
        // Rows are tapped while the server is up, but the started screens are built only inside
        // serverDown, so their own requests get no answer.
        tapRow(rv.findViewById(R.id.rv_mylist), 0);
        HealthEducationActivity he = openHealth(home());
        tapRow(he.findViewById(R.id.he_mylist), 0);
        serverDown(() -> {
            // the article and its star get no answer: the screen stays as it was
            ArticleActivity art = next(he, ArticleActivity.class);
            // settle rather than waitFor, since no visible change is expected from the missing
            // answer.
            settle(1000);
            art.findViewById(R.id.right_layout).performClick();
            settle(1000);
            assertFalse(art.isFinishing());
            // With no answer, the star stays empty and the screen stays open.
            assertEquals(R.mipmap.collection, rightIcon(art));
            // the video page without its details: the picture is no video to play
            VideoActivity vid = next(rv, VideoActivity.class);
            // Without details the video has no URL, so the tap toasts a link error and starts
            // nothing.
            vid.findViewById(R.id.video_img).performClick();
            assertEquals("链接出现错误", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(vid).getNextStartedActivity());
            // the list gets none: its progress dialog closes
            main.findViewById(R.id.home_ll_one).performClick();
            next(main, HealthEducationActivity.class);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void refusedFavouritesRefreshKeepsTheOtherTabs() {
        logIn("13800000001", "123456");
        CollectActivity col = openFavourites();
        ListView goods = favouriteList(col, 0);
        waitFor(() -> rows(goods, R.id.fragment_collect_text1).equals("家用胎心仪"));
        tapRow(goods, 0);
        IntentForResult open = shadowOf(col).getNextStartedActivityForResult();

        // the session ends while the goods are open: the refresh on return is refused
        post("v1/user/logout", "user_id", pref("uid"), "auth_key", pref("auth_key"));
        // RESULT_CANCELED from the goods screen still triggers the favourites refresh, which the
        // server refuses with the session-expired toast.
        shadowOf(col).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        ((ViewGroup) ((ViewGroup) col.findViewById(R.id.collect_tab)).getChildAt(0)).getChildAt(2).performClick();
        ListView videos = favouriteList(col, 2);
        waitFor(() -> rows(videos, R.id.fragment_collect_text1).equals("产后盆底肌训练"));
    }

    @Test
    public void favouritesShowAgainAfterRotation() {
        logIn("13800000001", "123456");
        // The ActivityController is kept so that recreate can rebuild the screen as a rotation
        // does.
        ActivityController<CollectActivity> turn = Robolectric.buildActivity(CollectActivity.class).setup();
        waitFor(() -> ((ViewGroup) ((ViewGroup) turn.get().findViewById(R.id.collect_tab)).getChildAt(0)).getChildCount() == 3);
        // turn.get() returns the new instance after recreate, whose goods tab must show its rows
        // again.
        turn.recreate();
        ListView goods = favouriteList(turn.get(), 0);
        waitFor(() -> rows(goods, R.id.fragment_collect_text1).equals("家用胎心仪"));
    }

    // ---- helpers ----

    private static MainActivity home() {
        // Each call builds a new MainActivity, so tests can open several screens independently.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** 健康教育 on the home tab; the screen opens on the tab last chosen, and its list is in. */
    private static HealthEducationActivity openHealth(MainActivity main) {
        main.findViewById(R.id.home_ll_one).performClick();
        HealthEducationActivity he = next(main, HealthEducationActivity.class);
        ListView list = he.findViewById(R.id.he_mylist);
        // Waits only for two rows, whatever tab the screen opened on.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return he;
    }

    /** 恢复理疗 on the home tab: the first category's videos. */
    private static RehabilitationVideoActivity openVideos(MainActivity main) {
        main.findViewById(R.id.home_ll_two).performClick();
        RehabilitationVideoActivity rv = next(main, RehabilitationVideoActivity.class);
        ListView list = rv.findViewById(R.id.rv_mylist);
        // The first category's two videos must be in before the screen is returned.
        waitFor(() -> rows(list, R.id.item_rv_text1).equals("产后盆底肌训练|腹直肌分离修复"));
        return rv;
    }

    /** Taps the tab while the list still scrolls from a flick, and lets the next frame run. */
    private static void tapWhileFlung(ListView list, View tab) {
        // fling starts a scroll at 3000 px/s; the 20 ms idle then runs the main looper briefly, so
        // the tap is handled during the scroll.
        list.fling(3000);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app run for a while: answers that show nothing have come in. */
    private static void settle(long ms) {
        // A wall-clock deadline; waitFor idles the looper until it passes, so posted work runs
        // meanwhile. It must stay under waitFor's 10 s limit.
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** 我的收藏 on the me tab. */
    private static CollectActivity openFavourites() {
        MainActivity main = home();
        // The me tab's content is added on the tap, so personal_collect exists only after the
        // looper has run.
        main.findViewById(R.id.main_personal_tag).performClick();
        waitFor(() -> main.findViewById(R.id.personal_collect) != null);
        main.findViewById(R.id.personal_collect).performClick();
        CollectActivity col = next(main, CollectActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) col.findViewById(R.id.collect_tab)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() == 3);
        return col;
    }

    private static ListView favouriteList(FragmentActivity col, int tab) {
        // The tag has the form android:switcher:<pager id>:<position>, and the fragment exists
        // only once the pager has created that page.
        String tag = "android:switcher:" + R.id.collect_mypager + ":" + tab;
        waitFor(() -> col.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return col.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.fragment_collect_mylist);
    }

    /** Clears the search box, types the word and taps search. */
    private static void search(Activity screen, int box, int button, String word) {
        ((EditText) screen.findViewById(box)).setText("");
        ((EditText) screen.findViewById(box)).setText(word);
        // The box was cleared first, so the tap searches for this word only.
        screen.findViewById(button).performClick();
    }

    /** The share window is up; a platform shares through the ShareSDK stand-in and closes it. */
    private static void shareThroughWindow() {
        // The latest popup on the application is the share window just opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ((ViewGroup) window.getContentView().findViewById(R.id.share_platforms)).getChildAt(1).performClick();
        assertFalse(window.isShowing());
    }

    /** The texts of the list's rows, as its adapter draws them, joined by "|". */
    private static String rows(ListView list, int textId) {
        StringBuilder s = new StringBuilder();
        // With a null adapter the result is "", so waits that run before the data loads simply
        // fail to match and keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row, so the text read does not
            // depend on what the ListView has laid out.
            s.append(i > 0 ? "|" : "").append(text(list.getAdapter().getView(i, null, list), textId));
        }
        return s.toString();
    }

    private static void tapRow(ListView list, int position) {
        // performItemClick with a fresh row view, and the id equal to the position, calls the
        // list's item listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The phone's Wi-Fi and mobile networks, named as the system names them. */
    private static void networks(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // on is indexed by type: TYPE_MOBILE is 0 and TYPE_WIFI is 1, so on[type] picks the
        // matching flag.
        boolean[] on = {mobile, wifi};
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(on[type] ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on[type] ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // newInstance takes no type name, so mTypeName is set by reflection to WIFI or MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** The ids in one list of the logged-in doctor's favourites, as the server now holds them. */
    private static String favouriteIds(String list) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The favourites list URL is queried directly with the app's uid and auth_key, so the
        // check does not go through any screen.
        HttpURLConnection http = (HttpURLConnection) new URL(ApiUriUtils.COLLECT_LIST).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("user_id=" + PreferencesUtil.getSharePreStr(app, "uid") + "&auth_key="
                    + URLEncoder.encode(PreferencesUtil.getSharePreStr(app, "auth_key"), "UTF-8")).getBytes("UTF-8"));
        }
        // data holds one array per kind; the caller names it, e.g. post_collect_list.
        JSONArray items = new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getJSONArray(list);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            // The ids are joined by commas, e.g. "1" for one article, and "" when the list is
            // empty.
            ids.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }
}
