/*
 * Robolectric runs the store, cart, payment, address and order screens the way a user reaches them
 * from MainActivity's store and me tabs, then checks both the screens and what the server holds
 * afterwards. storeTab and main(mobile) log in and open the main screen; server() posts directly
 * to the back end with the uid and auth_key read after login, so cart(), addresses() and order()
 * read the stored state the app's taps produced. rows, names, orderList and toastAfter poll until
 * the screen has caught up, since lists fill and toasts show only after network answers.
 */
package com.galvotia.maternityonline_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvotia.maternityonline_doctor.activity.AddAddressActivity;
import com.galvotia.maternityonline_doctor.activity.GoodsDetailsActivity;
import com.galvotia.maternityonline_doctor.activity.MainActivity;
import com.galvotia.maternityonline_doctor.activity.OrderingListActivity;
import com.galvotia.maternityonline_doctor.activity.OrderingListWebViewActivity;
import com.galvotia.maternityonline_doctor.activity.PayActivity;
import com.galvotia.maternityonline_doctor.activity.SelectAddressActivity;
import com.galvotia.maternityonline_doctor.activity.ShoppingCartActivity;
import com.galvotia.maternityonline_doctor.activity.ShoppingListActivity;
import com.galvotia.maternityonline_doctor.adapter.ShoppingListFragmentAdapter;
import com.galvotia.maternityonline_doctor.adapter.ShoppingListFragmentTwoAdapter;
import com.galvotia.maternityonline_doctor.bean.ShoppingCartBean;
import com.galvotia.maternityonline_doctor.util.FileUtil;
import com.galvotia.maternityonline_doctor.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The store, the cart, paying, addresses and orders, run from MainActivity's store and me tabs. */
public class StoreJobsTest extends AppTestBase {

    /**
     * Base URL the app is expected to build web links from; the host can be set with the
     * maternity.server.ip system property.
     */
    private static final String SERVER = "https://" + System.getProperty("maternity.server.ip", "127.0.0.1") + ":18888/";

    /** A category, the best sellers and a search list goods; a row opens its details. */
    @Test
    public void goodsListsOpenDetails() throws Exception {
        MainActivity main = storeTab("13800000001");
        tap(main.findViewById(R.id.store_one));
        OrderingListActivity category = next(main, OrderingListActivity.class);
        // Category 1 lists two goods in this order; the row at index 1, 家用胎心仪, opens details with
        // id 2.
        assertEquals(List.of("电子体温计", "家用胎心仪"), names(category));
        ListView list = category.findViewById(R.id.fragment_order_list_mylist);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(category).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getSerializableExtra("id"));

        tap(main.findViewById(R.id.store_sell_more));
        OrderingListActivity best = next(main, OrderingListActivity.class);
        // Only the first three best sellers are compared by name, while the adapter holds all
        // eight.
        assertEquals(List.of("孕期叶酸片", "孕妇营养奶粉", "孕妇护腰枕"), names(best).subList(0, 3));
        assertEquals(8, ((ListView) best.findViewById(R.id.fragment_order_list_mylist)).getAdapter().getCount());

        ((EditText) main.findViewById(R.id.store_search_edt)).setText("孕期");
        tap(main.findViewById(R.id.store_search));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(List.of("孕期叶酸片", "孕期百科全书"), names(next(main, OrderingListActivity.class)));
    }

    /** A category of type other than "1" opens the web page with its link. */
    @Test
    public void externalCategoryOpensItsLink() throws Exception {
        MainActivity main = storeTab("13800000001");
        tap(main.findViewById(R.id.store_fourth));
        OrderingListWebViewActivity page = next(main, OrderingListWebViewActivity.class);
        assertEquals("商品列表", text(page, R.id.title));
        WebView web = page.findViewById(R.id.order_list_webview_webview);
        // The link is handed to the web view as the data of loadDataWithBaseURL, not as a URL to
        // load.
        assertEquals(SERVER + "img/meta4.png", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Goods details show both pages, add to the cart and toggle the favourite. */
    @Test
    public void goodsDetailsAddToCartAndFavourite() throws Exception {
        MainActivity main = storeTab("13800000002");
        GoodsDetailsActivity details = openGoods(main, R.id.store_one, 1);
        assertEquals("家用胎心仪", text(details, R.id.fragment_goods_details_name));
        assertEquals("199.00", text(details, R.id.fragment_goods_details_price));
        assertEquals("299.00", text(details, R.id.fragment_goods_details_old_price));
        assertEquals("5", text(details, R.id.fragment_goods_details_inventory));
        assertEquals("+20", text(details, R.id.fragment_goods_details_integral));
        WebView web = details.findViewById(R.id.goods_details_web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("家用胎心仪，品质保证。"));
        // collection is the icon for goods not yet favoured; it turns into collectionfill once
        // favoured.
        assertEquals(R.mipmap.collection, rightIcon(details));
        // the system re-creates the screen (turned) with its pages
        ActivityController<GoodsDetailsActivity> turned = Robolectric.buildActivity(GoodsDetailsActivity.class, details.getIntent()).setup();
        waitFor(() -> turned.get().findViewById(R.id.goods_details_web) != null);
        assertEquals("家用胎心仪", text(turned.recreate().get(), R.id.fragment_goods_details_name));

        assertEquals("已加入购物车", toastAfter(details.findViewById(R.id.goods_details_add_cart)));
        // Adding the same goods twice raises that cart row's quantity to 2 instead of making a
        // second row, as the cart check below shows.
        assertEquals("已加入购物车", toastAfter(details.findViewById(R.id.goods_details_add_cart)));
        assertEquals("收藏成功", toastAfter(details.findViewById(R.id.right_layout)));
        assertEquals(R.mipmap.collectionfill, rightIcon(details));
        // The favourite is stored on the server under the goods id 2.
        assertEquals("2", server("collect/list").getJSONObject("data").getJSONArray("commodity_collect_list")
                .getJSONObject(0).optString("id"));

        tap(details.findViewById(R.id.left_layout));
        // Row 1 of category 3 is the goods with id 6.
        GoodsDetailsActivity other = openGoods(main, R.id.store_three, 1);
        assertEquals("新手父母育儿指南", text(other, R.id.fragment_goods_details_name));
        assertEquals("已加入购物车", toastAfter(other.findViewById(R.id.goods_details_add_cart)));

        // Cart rows keep the order of first adding: id 2 with quantity 2, then id 6 with quantity
        // 1.
        JSONArray cart = cart();
        assertEquals(2, cart.length());
        assertEquals("2", cart.getJSONObject(0).getJSONObject("commodity").optString("id"));
        assertEquals("2", cart.getJSONObject(0).optString("quantity"));
        assertEquals("6", cart.getJSONObject(1).getJSONObject("commodity").optString("id"));
        assertEquals("1", cart.getJSONObject(1).optString("quantity"));
    }

    /** The cart lists its rows; quantities change, ticked rows make the total, a row goes, checkout pays the ticked. */
    @Test
    public void cartChangesTicksDeletesAndChecksOut() throws Exception {
        MainActivity main = storeTab("13800000001");
        ShoppingCartActivity cart = openCart(main);
        // The seeded cart of 13800000001 has two rows; row 0 has quantity 2.
        ListView list = rows(cart, R.id.shopping_cart_mylist, 2);
        assertEquals("孕妇营养奶粉", text(list.getChildAt(0), R.id.item_shopping_cart_name));
        assertEquals("2", text(list.getChildAt(0), R.id.item_shopping_cart_column));
        assertEquals("孕期百科全书", text(list.getChildAt(1), R.id.item_shopping_cart_name));

        // Each + or - is saved on the server at once, answered with 修改成功.
        assertEquals("修改成功", toastAfter(list.getChildAt(1).findViewById(R.id.item_shopping_cart_add)));
        assertEquals("2", text(list.getChildAt(1), R.id.item_shopping_cart_column));
        assertEquals("2", cart().getJSONObject(1).optString("quantity"));
        assertEquals("修改成功", toastAfter(list.getChildAt(1).findViewById(R.id.item_shopping_cart_reduce)));
        // At quantity 1 the - is refused with a toast and the server keeps 1.
        assertEquals("商品购买数量最小为1", toastAfter(list.getChildAt(1).findViewById(R.id.item_shopping_cart_reduce)));
        assertEquals("1", cart().getJSONObject(1).optString("quantity"));

        tap(list.getChildAt(0).findViewById(R.id.item_shopping_cart_select));
        // Only ticked rows make the total: row 0 alone gives 336.0, two at 168.0; ticking row 1,
        // one at 45.0, gives 381.0.
        assertEquals("336.0", text(cart, R.id.shopping_cart_money));
        tap(list.getChildAt(1).findViewById(R.id.item_shopping_cart_select));
        assertEquals("381.0", text(cart, R.id.shopping_cart_money));

        // Deleting row 0 removes it on the server; after the looper runs, the list shows only the
        // other row and the total drops to its 45.0.
        assertEquals("删除成功", toastAfter(list.getChildAt(0).findViewById(R.id.item_shopping_cart_cancel)));
        assertEquals(1, cart().length());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("孕期百科全书", text(list.getChildAt(0), R.id.item_shopping_cart_name));
        assertEquals("45.0", text(cart, R.id.shopping_cart_money));

        // Checkout hands only the ticked rows to PayActivity as the bean list and finishes the
        // cart.
        tap(cart.findViewById(R.id.shopping_cart_shop_cart_submit));
        PayActivity pay = next(cart, PayActivity.class);
        List<?> goods = (List<?>) pay.getIntent().getSerializableExtra("bean");
        assertEquals(1, goods.size());
        assertEquals("孕期百科全书", ((ShoppingCartBean) goods.get(0)).getCommodity_name());
        assertTrue(cart.isFinishing());
    }

    /** With no address the pay screen adds one, a second is added and chosen, Alipay and WeChat leave orders unpaid; WeChat asks for the order's amount after a change in the cart. */
    @Test
    public void payAddsAddressesAndOrdersStayUnpaid() throws Exception {
        MainActivity main = storeTab("13800000003");
        // Cart rows for 13800000003 are made directly on the server: goods 1 once and goods 4
        // twice.
        server("cart/add", "commodity_id", "1", "quantity", "1");
        server("cart/add", "commodity_id", "4", "quantity", "2");
        // Only row 0 is ticked, so the pay screen lists 电子体温计 alone.
        PayActivity pay = checkout(main, 0);
        // With no saved address the add button shows and the address block is hidden.
        waitFor(() -> pay.findViewById(R.id.pay_add_address).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pay.findViewById(R.id.pay_ll).getVisibility());
        assertEquals("电子体温计", text(rows(pay, R.id.pay_mylist, 1).getChildAt(0), R.id.pay_goods_name));

        tap(pay.findViewById(R.id.pay_add_address));
        AddAddressActivity add = next(pay, AddAddressActivity.class);
        tap(add.findViewById(R.id.add_address_save));
        // Saving an empty form names the first missing field.
        assertEquals("请输入收货人信息", ShadowToast.getTextOfLatestToast());
        fillAddress(add, "张医生", "湖南路3号");
        assertEquals("添加成功", toastAfter(add.findViewById(R.id.add_address_save)));
        // The form's result goes back to the pay screen, which then shows the new address.
        returnResult(pay, add);
        waitFor(() -> "张医生".equals(text(pay, R.id.pay_name)));
        // The region comes from the wheels as they opened, followed by the street with no
        // separator.
        assertEquals("广东省,广州市,天河区湖南路3号", text(pay, R.id.pay_address));

        tap(pay.findViewById(R.id.pay_select_address));
        SelectAddressActivity select = next(pay, SelectAddressActivity.class);
        tap(select.findViewById(R.id.right_layout));
        AddAddressActivity second = next(select, AddAddressActivity.class);
        fillAddress(second, "张小姐", "芙蓉路5号");
        assertEquals("添加成功", toastAfter(second.findViewById(R.id.add_address_save)));
        returnResult(select, second);
        ListView addresses = rows(select, R.id.select_address_mylist, 2);
        // Choosing row 1, the second address, finishes the chooser; its result moves the pay
        // screen to 张小姐.
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        waitFor(select::isFinishing);
        returnResult(pay, select);
        waitFor(() -> "张小姐".equals(text(pay, R.id.pay_name)));

        assertEquals("下单成功", toastAfter(pay.findViewById(R.id.pay_zhifubao)));
        assertTrue(pay.isFinishing());
        // No later toast follows once the answers under way have arrived.
        pause();
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());

        ShoppingCartActivity cart = openCart(main);
        View row = rows(cart, R.id.shopping_cart_mylist, 1).getChildAt(0);
        // Only goods 4 is left in the cart; its quantity goes from 2 to 3 before it is ticked and
        // checked out.
        assertEquals("修改成功", toastAfter(row.findViewById(R.id.item_shopping_cart_add)));
        tap(row.findViewById(R.id.item_shopping_cart_select));
        tap(cart.findViewById(R.id.shopping_cart_shop_cart_submit));
        PayActivity wechat = next(cart, PayActivity.class);
        waitFor(() -> "张小姐".equals(text(wechat, R.id.pay_name)));
        assertEquals("下单成功", toastAfter(wechat.findViewById(R.id.pay_weixin)));
        pause();
        // The WeChat request's extData names the goods and the order amount: three at 29.90 make
        // 89.70, written as 8970.
        assertTrue(ShadowLog.getLogsForTag("WeChat").stream().anyMatch(log -> log.msg.endsWith("extData = 孕期叶酸片,8970")));
        JSONArray orders = server("order/get-list").getJSONArray("data");
        // Both orders exist and keep status 1, as neither payment completes.
        assertEquals(2, orders.length());
        for (int i = 0; i < 2; i++) {
            assertEquals("1", orders.getJSONObject(i).optString("status"));
        }
        // The newer order comes first: 89.70 for the three 孕期叶酸片, then 39.00 for the one 电子体温计.
        assertEquals("89.70", orders.getJSONObject(0).optString("actual_price"));
        assertEquals("39.00", orders.getJSONObject(1).optString("actual_price"));
        // Both ordered rows have left the cart, so it shows its empty view.
        ShoppingCartActivity empty = openCart(main);
        waitFor(() -> empty.findViewById(R.id.shopping_cart_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.shopping_cart_have).getVisibility());
    }

    /** From the pay screen an address is edited, one deleted, one added with the wheels, and one chosen. */
    @Test
    public void addressesEditDeleteAddAndChoose() throws Exception {
        MainActivity main = storeTab("13800000001");
        PayActivity pay = checkout(main, 0);
        // The pay screen starts with the default address of 王医生.
        waitFor(() -> "王医生".equals(text(pay, R.id.pay_name)));
        tap(pay.findViewById(R.id.pay_select_address));
        SelectAddressActivity select = next(pay, SelectAddressActivity.class);
        ListView list = rows(select, R.id.select_address_mylist, 2);
        assertEquals("王小姐", text(list.getChildAt(1), R.id.item_select_address_name));

        // 天河区 in a second city too: the edited address keeps 广州's
        FileUtil.save(select, "provincesList", FileUtil.load(select, "provincesList").replace("福田区", "天河区"));
        // Editing row 0 opens the form on its stored region.
        tap(list.getChildAt(0).findViewById(R.id.item_select_address_edit));
        AddAddressActivity edit = next(select, AddAddressActivity.class);
        assertEquals("广东省,广州市,天河区", text(edit, R.id.add_address_detail));
        ((EditText) edit.findViewById(R.id.add_address_detail2)).setText("天河路100号");
        assertEquals("修改成功", toastAfter(edit.findViewById(R.id.add_address_save)));
        returnResult(pay, select);
        waitFor(() -> "广东省,广州市,天河区天河路100号".equals(text(pay, R.id.pay_address)));
        // The stored region ids stay those of 广州市's 天河区 even though another city now has an area
        // of that name.
        assertEquals("440000,440100,440106", addresses().getJSONObject(0).optString("consignee_address_ids"));

        tap(pay.findViewById(R.id.pay_select_address));
        select = next(pay, SelectAddressActivity.class);
        list = rows(select, R.id.select_address_mylist, 2);
        // Deleting row 1 removes 王小姐; rows then waits for the list to shrink to one.
        assertEquals("删除成功", toastAfter(list.getChildAt(1).findViewById(R.id.item_select_address_del)));
        rows(select, R.id.select_address_mylist, 1);

        tap(select.findViewById(R.id.right_layout));
        AddAddressActivity add = next(select, AddAddressActivity.class);
        String[] fields = {"请输入收货人信息", "请输入手机号码", "请输入邮政编码", "请输入所在地区", "请输入街道地址"};
        String[] values = {"王医生", "13800000001", "410000", null, "岳麓大道8号"};
        int[] ids = {R.id.add_address_consignee, R.id.add_address_phone, R.id.add_address_postal_code, 0, R.id.add_address_detail2};
        // fields, values and ids are parallel: each save names the first empty field, which is
        // then filled; id 0 marks the region, set through the wheels instead of a text field.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], toastAfter(add.findViewById(R.id.add_address_save)));
            if (ids[i] != 0) {
                ((EditText) add.findViewById(ids[i])).setText(values[i]);
            } else {
                tap(add.findViewById(R.id.add_address_detail));
                // One step on the province wheel moves to 湖南省; the city and area wheels are
                // submitted as they then show.
                scroll(popup().getContentView().findViewById(R.id.wheel_province), 1);
                tap(popup().getContentView().findViewById(R.id.wheel_submit));
            }
        }
        assertEquals("湖南省,长沙市,芙蓉区", text(add, R.id.add_address_detail));
        assertEquals("添加成功", toastAfter(add.findViewById(R.id.add_address_save)));
        returnResult(select, add);
        assertEquals(1, list.getAdapter().getCount()); // the row shown stays until the reload comes
        list = rows(select, R.id.select_address_mylist, 2);
        assertEquals("湖南省,长沙市,芙蓉区岳麓大道8号", text(list.getChildAt(1), R.id.item_select_address_address));

        // Choosing the new address finishes the chooser; the server then marks it default and
        // keeps its 湖南省 region ids.
        list.performItemClick(list.getChildAt(1), 1, 1);
        SelectAddressActivity chooser = select;
        waitFor(chooser::isFinishing);
        returnResult(pay, chooser);
        waitFor(() -> "湖南省,长沙市,芙蓉区岳麓大道8号".equals(text(pay, R.id.pay_address)));
        JSONObject chosen = addresses().getJSONObject(1);
        assertEquals("1", chosen.optString("is_default"));
        assertEquals("430000,430100,430102", chosen.optString("consignee_address_ids"));
    }

    /** 购物清单 splits the orders by status; unpaid ones can be paid (stand-ins: unpaid), cancelled, finished ones deleted. */
    @Test
    public void ordersPayCancelCallAndDelete() throws Exception {
        // The order list for 13800000001 has two ongoing orders and one finished one, each tab
        // found by its adapter class.
        ShoppingListActivity orders = openOrders(main("13800000001"));
        ListView ongoing = orderList(orders, ShoppingListFragmentAdapter.class, 2);
        ListView history = orderList(orders, ShoppingListFragmentTwoAdapter.class, 1);
        assertEquals("20160502100000002", text(ongoing.getChildAt(0), R.id.fragment_shoppint_list_order_no));
        assertEquals("待收货", text(ongoing.getChildAt(0), R.id.fragment_shoppint_list_pay_money_text));
        assertEquals("前往付款", text(ongoing.getChildAt(1), R.id.fragment_shoppint_list_pay_money_text));
        assertEquals("39.00", text(ongoing.getChildAt(1), R.id.fragment_shoppint_list_order_pay));
        assertEquals("20160503100000003", text(history.getChildAt(0), R.id.fragment_shoppint_list_two_order_no));

        // An order already paid and awaiting receipt answers its pay button with 已付款，请等待发货.
        assertEquals("已付款，请等待发货.", toastAfter(ongoing.getChildAt(0).findViewById(R.id.fragment_shoppint_list_pay_money)));
        // For the unpaid order each pay way closes the pop-up and ends with the same toast, yet
        // the server status stays 1.
        for (int way : new int[] {R.id.layout_pay_alipy, R.id.layout_pay_wechat}) {
            tap(ongoing.getChildAt(1).findViewById(R.id.fragment_shoppint_list_pay_money));
            PopupWindow popup = popup();
            tap(popup.getContentView().findViewById(way));
            assertFalse(popup.isShowing());
            pause();
            assertEquals("已付款，请等待发货.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("1", order("20160501100000001").optString("status"));

        // Cancelling removes the order from the ongoing list and sets its status to 3 on the
        // server.
        assertEquals("订单已取消", toastAfter(ongoing.getChildAt(1).findViewById(R.id.fragment_shoppint_list_cancel_order)));
        assertEquals(1, ongoing.getAdapter().getCount());
        assertEquals("3", order("20160501100000001").optString("status"));

        tap(history.getChildAt(0).findViewById(R.id.fragment_shoppint_list_two_sell_phone));
        // The seller-phone button starts a dial intent rather than a call.
        Intent dial = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
        // Deleting a finished order removes it from the list and from the server, where order()
        // then finds nothing.
        assertEquals("订单已删除", toastAfter(history.getChildAt(0).findViewById(R.id.fragment_shoppint_list_two_del)));
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(null, order("20160503100000003"));
    }

    // ---- helpers ----

    /** Logs in and opens MainActivity. */
    static MainActivity main(String mobile) {
        logIn(mobile, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes one queued start per call; draining keeps next from
        // picking up starts made before the test's own taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the login screen's own start of MainActivity
        }
        // the region wheels read the area tree that MainActivity saves at start
        waitFor(() -> FileUtil.isFileExist("provincesList"));
        return main;
    }

    /** Opens 购物清单 from the me tab. */
    static ShoppingListActivity openOrders(MainActivity main) {
        tap(main.findViewById(R.id.main_personal_tag));
        tap(main.findViewById(R.id.personal_shopping_list));
        return next(main, ShoppingListActivity.class);
    }

    /** The order tab whose list uses the given adapter, once it shows the given number of rows. */
    static ListView orderList(Activity orders, Class<?> adapter, int count) {
        // A one-element array carries the list out of the lambda, which cannot assign a local.
        ListView[] found = new ListView[1];
        waitFor(() -> {
            ViewGroup pager = orders.findViewById(R.id.shopping_list_mypager);
            // The pager keeps several tab pages as children; the wanted list is found by its
            // adapter class rather than its position.
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = pager.getChildAt(i).findViewById(R.id.fragment_shopping_list_mylist);
                if (list != null && adapter.isInstance(list.getAdapter()) && list.getChildCount() == count) {
                    found[0] = list;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The logged-in user's order with that number, as the server holds it, or null. */
    static JSONObject order(String number) throws Exception {
        // Looks the number up in the server's full order list for the logged-in user.
        JSONArray orders = server("order/get-list").getJSONArray("data");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).optString("order_id").equals(number)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONArray addresses() throws Exception {
        // Reads the address list straight from the server.
        return server("receipt-information/get-list").getJSONObject("data").getJSONArray("receiptInformationList");
    }

    // ---- helpers ----

    /** Logs in and opens MainActivity's store tab, once its categories have come. */
    static MainActivity storeTab(String mobile) throws Exception {
        MainActivity main = main(mobile);
        tap(main.findViewById(R.id.main_shop_tag));
        // store_BarBeanList is a private field read by reflection; the tab is ready once it holds
        // the categories.
        Field categories = MainActivity.class.getDeclaredField("store_BarBeanList");
        categories.setAccessible(true);
        waitFor(() -> {
            try {
                return !((List<?>) categories.get(main)).isEmpty();
            } catch (IllegalAccessException e) {
                // A reflection failure becomes an AssertionError so the lambda needs no checked
                // exception.
                throw new AssertionError(e);
            }
        });
        return main;
    }

    /** The list once it shows the given number of rows. */
    static ListView rows(Activity screen, int id, int count) {
        waitFor(() -> {
            // The main looper is run on each poll so that posted list updates lay out before
            // children are counted.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = screen.findViewById(id);
            return list != null && list.getChildCount() == count;
        });
        // Looked up again rather than captured, as the lambda cannot hand its local out.
        return screen.findViewById(id);
    }

    /** The names in the first goods list of the screen, once it shows. */
    static List<String> names(Activity screen) {
        // Only rows laid out as children are read, so a long list yields just those on screen.
        waitFor(() -> screen.findViewById(R.id.fragment_order_list_mylist) != null
                && ((ListView) screen.findViewById(R.id.fragment_order_list_mylist)).getChildCount() > 0);
        ListView list = screen.findViewById(R.id.fragment_order_list_mylist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.item_order_list_frgment_list_name));
        }
        return names;
    }

    /** Opens the category entry and then the goods in the given row. */
    static GoodsDetailsActivity openGoods(MainActivity main, int entry, int row) {
        tap(main.findViewById(entry));
        OrderingListActivity category = next(main, OrderingListActivity.class);
        // Called only for its wait, so the row exists before it is clicked.
        names(category);
        ListView list = category.findViewById(R.id.fragment_order_list_mylist);
        list.performItemClick(list.getChildAt(row), row, row);
        GoodsDetailsActivity details = next(category, GoodsDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.fragment_goods_details_name) != null
                && details.findViewById(R.id.goods_details_web) != null);
        return details;
    }

    /** Taps the title bar's cart icon. */
    static ShoppingCartActivity openCart(MainActivity main) {
        tap(main.findViewById(R.id.right_layout));
        return next(main, ShoppingCartActivity.class);
    }

    /** Opens the cart, ticks the given rows and checks out. */
    static PayActivity checkout(MainActivity main, int... ticked) {
        ShoppingCartActivity cart = openCart(main);
        // Rows must be laid out before any can be ticked.
        waitFor(() -> ((ListView) cart.findViewById(R.id.shopping_cart_mylist)).getChildCount() > 0);
        ListView list = cart.findViewById(R.id.shopping_cart_mylist);
        for (int row : ticked) {
            tap(list.getChildAt(row).findViewById(R.id.item_shopping_cart_select));
        }
        tap(cart.findViewById(R.id.shopping_cart_shop_cart_submit));
        return next(cart, PayActivity.class);
    }

    /** Fills the address form, the region from the wheels as they open. */
    static void fillAddress(AddAddressActivity form, String consignee, String street) {
        ((EditText) form.findViewById(R.id.add_address_consignee)).setText(consignee);
        ((EditText) form.findViewById(R.id.add_address_phone)).setText("13812345678");
        ((EditText) form.findViewById(R.id.add_address_postal_code)).setText("510000");
        tap(form.findViewById(R.id.add_address_detail));
        // Submitting the region wheels unturned takes the region they open on.
        tap(popup().getContentView().findViewById(R.id.wheel_submit));
        ((EditText) form.findViewById(R.id.add_address_detail2)).setText(street);
    }

    /** The pop-up that shows last. */
    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails the test at once if the latest pop-up is already closed.
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Drags the wheel up or down until it shows the item steps away from the current one, or can go no further. */
    static void scroll(WheelView wheel, int steps) {
        long time = SystemClock.uptimeMillis();
        float y = 200;
        // The target index is fixed before any touch; a zero step sends no events at all.
        int target = wheel.getCurrentItem() + steps;
        if (steps == 0) {
            return;
        }
        // Touches go in at x 10 from y 200; each move shifts y by 5 pixels, upward to go forward
        // and downward to go back, 50 ms apart.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        // At most 400 moves, 2000 pixels, so a wheel already at its end ends the drag instead of
        // looping forever.
        for (int i = 0; i < 400 && wheel.getCurrentItem() != target; i++) {
            y += steps > 0 ? -5 : 5;
            time += 50;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // The release comes 500 ms after the last move, then two seconds of looper time let the
        // wheel settle on an item.
        time += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the view and waits for the toast that follows. */
    static String toastAfter(View view) {
        // Counting toasts rather than comparing text lets a toast with the same text as the
        // previous one still count as new.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the answers still under way arrive. */
    static void pause() throws InterruptedException {
        // About one second in all: twenty rounds of running the main looper and sleeping 50 ms.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The logged-in user's cart rows, as the server holds them. */
    static JSONArray cart() throws Exception {
        // The cart rows as the server stores them.
        return server("cart/get-list").getJSONObject("data").getJSONArray("cart_list");
    }

    /** Asks the server stand-in directly, as the logged-in user. */
    static JSONObject server(String path, String... params) {
        // params are name-value pairs appended after user_id and auth_key, both read with pref
        // from what login saved.
        String[] form = new String[params.length + 4];
        form[0] = "user_id";
        form[1] = pref("uid");
        form[2] = "auth_key";
        form[3] = pref("auth_key");
        System.arraycopy(params, 0, form, 4, params.length);
        JSONObject answer = post("v1/" + path, form);
        // Any status other than 200 fails the test with the server's info text as the message.
        assertEquals(answer.optString("info"), "200", answer.optString("status"));
        return answer;
    }
}
