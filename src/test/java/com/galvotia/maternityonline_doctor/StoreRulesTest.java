/*
 * Checks the store's business rules end to end: cart stock limits and totals, which rows an order
 * takes, default addresses, the region wheels, payment answers and the order tabs. Each test logs
 * a phone number in through helpers from StoreJobsTest, drives real activities under Robolectric
 * and reads state back from the stub server, which every test shares. Some tests fire two taps so
 * close together that the answers overlap, to check that each answer still acts on the row that
 * was tapped. The offline test stops that server and must restart it, and the Alipay test replaces
 * PayTask with PaidAlipay.
 */
package com.galvotia.maternityonline_doctor;

import static com.galvotia.maternityonline_doctor.StoreJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.galvotia.maternityonline_doctor.activity.AddAddressActivity;
import com.galvotia.maternityonline_doctor.activity.GoodsDetailsActivity;
import com.galvotia.maternityonline_doctor.activity.MainActivity;
import com.galvotia.maternityonline_doctor.activity.OrderingListActivity;
import com.galvotia.maternityonline_doctor.activity.PayActivity;
import com.galvotia.maternityonline_doctor.activity.ShoppingCartActivity;
import com.galvotia.maternityonline_doctor.activity.ShoppingListActivity;
import com.galvotia.maternityonline_doctor.adapter.ShoppingListFragmentAdapter;
import com.galvotia.maternityonline_doctor.adapter.ShoppingListFragmentTwoAdapter;
import com.galvotia.maternityonline_doctor.bean.AddressBean;
import com.galvotia.maternityonline_doctor.bean.ShoppingCartBean;
import com.galvotia.maternityonline_doctor.util.FileUtil;
import com.galvotia.maternityonline_doctor.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/** The rules the store jobs rest on: stock and totals in the cart, what an order takes, addresses, region wheels, payment answers, order tabs. */
public class StoreRulesTest extends AppTestBase {

    /** The favourite icon follows the server, and the server's stock bounds what goes into the cart. */
    @Test
    public void goodsDetailsFollowFavouriteAndStock() throws Exception {
        // Account 13800000001 starts with one favourite and two cart rows; the other tests build
        // on that state.
        MainActivity main = storeTab("13800000001");
        GoodsDetailsActivity favourite = openGoods(main, R.id.store_one, 1);
        assertEquals(R.mipmap.collectionfill, rightIcon(favourite));
        // Tapping the filled icon removes the favourite on the server, so the icon turns empty and
        // the server's list goes to zero.
        assertEquals("已取消收藏", toastAfter(favourite.findViewById(R.id.right_layout)));
        assertEquals(R.mipmap.collection, rightIcon(favourite));
        assertEquals(0, server("collect/list").getJSONObject("data").getJSONArray("commodity_collect_list").length());

        // The goods opened from store_three has a stock of 2, so the first two adds succeed and
        // the third is refused with the stock in the message.
        GoodsDetailsActivity few = openGoods(main, R.id.store_three, 1);
        assertEquals("已加入购物车", toastAfter(few.findViewById(R.id.goods_details_add_cart)));
        assertEquals("已加入购物车", toastAfter(few.findViewById(R.id.goods_details_add_cart)));
        assertEquals("库存不足，该商品的库存为：2", toastAfter(few.findViewById(R.id.goods_details_add_cart)));
        // The account's cart already holds two rows, so the new goods is the row at index 2, and
        // its quantity stops at the stock.
        assertEquals("2", cart().getJSONObject(2).optString("quantity"));
    }

    /** + and − change the tapped row within 1 and its stock; the total follows ticks and quantities; select all. */
    @Test
    public void cartTotalFollowsTicksWithinStock() throws Exception {
        MainActivity main = storeTab("13800000002");
        server("cart/add", "commodity_id", "6", "quantity", "1");
        server("cart/add", "commodity_id", "8", "quantity", "1");
        ShoppingCartActivity cart = openCart(main);
        // Row 0 has a stock of 2 and row 1 a stock of 1, so + works once on row 0 and never on row
        // 1, and − on a quantity of 1 is refused.
        ListView list = rows(cart, R.id.shopping_cart_mylist, 2);
        View few = list.getChildAt(0), one = list.getChildAt(1);

        assertEquals("修改成功", toastAfter(few.findViewById(R.id.item_shopping_cart_add)));
        assertEquals("该商品的库存为：2", toastAfter(few.findViewById(R.id.item_shopping_cart_add)));
        assertEquals("2", text(few, R.id.item_shopping_cart_column));
        assertEquals("1", text(one, R.id.item_shopping_cart_column));
        assertEquals("该商品的库存为：1", toastAfter(one.findViewById(R.id.item_shopping_cart_add)));
        assertEquals("商品购买数量最小为1", toastAfter(one.findViewById(R.id.item_shopping_cart_reduce)));
        // The server must hold the same quantities the rows show, so the refused taps changed
        // nothing there either.
        JSONArray rows = cart();
        assertEquals("2", rows.getJSONObject(0).optString("quantity"));
        assertEquals("1", rows.getJSONObject(1).optString("quantity"));

        // The total is computed only from ticked rows and follows each quantity change while they
        // stay ticked.
        tap(cart.findViewById(R.id.shopping_cart_select_all_check));
        assertEquals("200.0", text(cart, R.id.shopping_cart_money));
        assertEquals("修改成功", toastAfter(few.findViewById(R.id.item_shopping_cart_reduce)));
        assertEquals("128.0", text(cart, R.id.shopping_cart_money));
        tap(few.findViewById(R.id.item_shopping_cart_select));
        assertEquals("164.0", text(cart, R.id.shopping_cart_money));
        tap(cart.findViewById(R.id.shopping_cart_select_all_check));
        // Unticking select all clears every tick, and the total is then shown with two decimals.
        assertEquals("0.00", text(cart, R.id.shopping_cart_money));
        assertEquals("请选择要结算的商品.", toastAfter(cart.findViewById(R.id.shopping_cart_shop_cart_submit)));
        // With nothing ticked, checkout shows a toast and opens no pay screen.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    /** A tick stays with its row when its view is drawn again for another row (scrolling); a tap on the row ticks it; two quick deletes take the two rows tapped. */
    @Test
    public void cartRowsKeepTheirOwnTicks() throws Exception {
        MainActivity main = storeTab("13800000001");
        // Six adds on top of the account's two rows give the eight rows awaited below. That is
        // enough rows for the list to reuse row views while it scrolls.
        for (String id : new String[] {"1", "2", "4", "6", "7", "8"}) {
            server("cart/add", "commodity_id", id, "quantity", "1");
        }
        ShoppingCartActivity cart = openCart(main);
        ListView list = cart.findViewById(R.id.shopping_cart_mylist);
        waitFor(() -> list.getCount() == 8 && list.getChildCount() > 0);
        tap(list.getChildAt(0).findViewById(R.id.item_shopping_cart_select));
        // The list scrolls far down and back, so the views are reused for other rows and then
        // bound again to the first rows. The total must still count only the row ticked before.
        list.scrollListBy(2000);
        list.scrollListBy(-2000);
        // The main looper is drained so the reused views are bound again before the total is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("336.0", text(cart, R.id.shopping_cart_money));
        // A click on the row itself, not on its tick box, ticks row 1, which adds 45 to the total:
        // 336.0 becomes 381.0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("381.0", text(cart, R.id.shopping_cart_money));

        // Deleting rows 0 and 1 while the answers overlap must remove exactly those two, leaving
        // six rows. Their ticks go with them, so the total returns to zero.
        tapTwoRows(list, R.id.item_shopping_cart_cancel);
        assertEquals(6, cart().length());
        assertEquals("电子体温计", text(list.getChildAt(0), R.id.item_shopping_cart_name));
        assertEquals("0.00", text(cart, R.id.shopping_cart_money));
    }

    /** With no network the cart's calls get no answer at all: the cart, + and × fail quietly, and 全选 finds nothing to select. */
    @Test
    public void cartWithoutNetwork() throws Exception {
        MainActivity main = storeTab("13800000001");
        // The row view is taken while the server is still up. Its buttons are then tapped after
        // the server stops, so the calls get no answer.
        View row = rows(openCart(main), R.id.shopping_cart_mylist, 2).getChildAt(0);
        StubServer.stop();
        try {
            ShoppingCartActivity offline = openCart(main);
            tap(row.findViewById(R.id.item_shopping_cart_add));
            tap(row.findViewById(R.id.item_shopping_cart_cancel));
            pause();
            tap(offline.findViewById(R.id.shopping_cart_select_all));
            // The cart opened offline never loaded, so select all has no rows to tick and the
            // total stays at zero.
            assertEquals(0, ((ListView) offline.findViewById(R.id.shopping_cart_mylist)).getCount());
            assertEquals("0.00", text(offline, R.id.shopping_cart_money));
        } finally {
            // The server is restarted even if an assertion fails, because the other tests need it.
            StubServer.start();
        }
    }

    /** After a ticked row is deleted, checkout and the order take exactly the rows still ticked, to the default address. */
    @Test
    public void orderTakesExactlyTheTickedRows() throws Exception {
        MainActivity main = storeTab("13800000001");
        // Adding a third goods gives three rows. Rows 0 and 2 are ticked, and then row 0 is
        // deleted.
        server("cart/add", "commodity_id", "1", "quantity", "1");
        ShoppingCartActivity cart = openCart(main);
        ListView list = rows(cart, R.id.shopping_cart_mylist, 3);
        tap(list.getChildAt(0).findViewById(R.id.item_shopping_cart_select));
        tap(list.getChildAt(2).findViewById(R.id.item_shopping_cart_select));
        assertEquals("删除成功", toastAfter(list.getChildAt(0).findViewById(R.id.item_shopping_cart_cancel)));
        rows(cart, R.id.shopping_cart_mylist, 2);
        // Only the row that was row 2 is still ticked, so the total is its price of 39.0 at
        // quantity 1.
        assertEquals("39.0", text(cart, R.id.shopping_cart_money));
        assertEquals("1", text(list.getChildAt(0), R.id.item_shopping_cart_column));

        tap(cart.findViewById(R.id.shopping_cart_shop_cart_submit));
        PayActivity pay = next(cart, PayActivity.class);
        // The pay screen gets the ticked rows as a serialized list under the "bean" extra. It must
        // hold just the one row still ticked.
        List<?> goods = (List<?>) pay.getIntent().getSerializableExtra("bean");
        assertEquals(1, goods.size());
        assertEquals("电子体温计", ((ShoppingCartBean) goods.get(0)).getCommodity_name());
        // The pay screen loads the default address before ordering; this account's default is
        // address 1.
        waitFor(() -> "王医生".equals(text(pay, R.id.pay_name)));
        assertEquals("下单成功", toastAfter(pay.findViewById(R.id.pay_zhifubao)));

        JSONObject order = server("order/get-list").getJSONArray("data").getJSONObject(0);
        assertEquals("39.00", order.optString("actual_price"));
        assertEquals(1, order.getJSONArray("commodity").length());
        assertEquals("1", order.optString("receipt_information_id"));
        // The row left unticked, commodity 5, stays in the cart after the order.
        assertEquals("5", cart().getJSONObject(0).getJSONObject("commodity").optString("id"));
    }

    /** The pay screen shows the default address, wherever it stands in the list, and the order goes to it. */
    @Test
    public void payScreenShowsTheDefaultAddress() throws Exception {
        MainActivity main = storeTab("13800000001");
        // Address 2 is made the default, even though it is not first in the list. The pay screen
        // must pick it by that flag and not by its position.
        server("receipt-information/set-default", "receiptInformationId", "2");
        PayActivity pay = checkout(main, 0, 1);
        waitFor(() -> "王小姐".equals(text(pay, R.id.pay_name)));
        assertEquals("13900000001", text(pay, R.id.pay_phone));
        assertEquals("广东省,广州市,越秀区人民路88号", text(pay, R.id.pay_address));
        // When an address is shown, the button for adding one is hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_add_address).getVisibility());

        assertEquals("下单成功", toastAfter(pay.findViewById(R.id.pay_weixin)));
        pause();
        JSONObject order = server("order/get-list").getJSONArray("data").getJSONObject(0);
        assertEquals("2", order.optString("receipt_information_id"));
        // Checkout of rows 0 and 1 gives 336 + 45 = 381.00, and the new order has status 1.
        assertEquals("381.00", order.optString("actual_price"));
        assertEquals("1", order.optString("status"));
    }

    /** The city wheel holds the cities of the chosen province, the area wheel the areas of the chosen city. */
    @Test
    public void regionWheelsFollowTheChosenProvinceAndCity() throws Exception {
        main("13800000003");
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("type", "add")).setup().get();

        // Each call opens the pop-up anew and scrolls the province, city and area wheels by the
        // given steps. The city and area wheels must be refilled from the province and city chosen
        // before them.
        assertEquals("广东省,广州市,海珠区", region(form, 0, 0, 9));
        assertEquals("广东省,深圳市,南山区", region(form, 0, 9, 1));
        assertEquals("湖南省,长沙市,岳麓区", region(form, 1, 9, 1));
        ((EditText) form.findViewById(R.id.add_address_consignee)).setText("张医生");
        ((EditText) form.findViewById(R.id.add_address_phone)).setText("13800000003");
        ((EditText) form.findViewById(R.id.add_address_postal_code)).setText("410000");
        ((EditText) form.findViewById(R.id.add_address_detail2)).setText("岳麓大道8号");
        // Saving an added address stores the ids of the three chosen regions beside its text.
        assertEquals("添加成功", toastAfter(form.findViewById(R.id.add_address_save)));
        assertEquals("430000,430100,430104", addresses().getJSONObject(0).optString("consignee_address_ids"));

        // an edited address whose area the region list lacks keeps its ids
        FileUtil.save(form, "provincesList", FileUtil.load(form, "provincesList").replace("岳麓区", "岳麓新区"));
        AddressBean bean = new AddressBean();
        bean.setId(addresses().getJSONObject(0).optString("id"));
        bean.setConsignee("张医生");
        bean.setConsignee_mobile("13800000003");
        bean.setConsignee_postal_code("410000");
        bean.setConsignee_address_detail("湖南省,长沙市,岳麓区");
        bean.setConsignee_address("岳麓大道9号");
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("type", "update").putExtra("bean", bean)).setup().get();
        assertEquals("修改成功", toastAfter(edit.findViewById(R.id.add_address_save)));
        // The save must then keep the ids the address already had, rather than clearing or
        // changing them.
        assertEquals("430000,430100,430104", addresses().getJSONObject(0).optString("consignee_address_ids"));

        // without the region list the wheels are empty and 确定 takes nothing
        new File(Environment.getExternalStorageDirectory(), "maternityonline_doctor/provincesList").delete();
        // With no region list file, the wheels have nothing to show, so confirming leaves the
        // region field empty.
        AddAddressActivity empty = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        assertEquals("", region(empty, 0, 0, 0));
    }

    /** Orders made now stay unpaid in the ongoing tab after both payment stand-ins; cancelled ones show in no tab. */
    @Test
    public void unpaidOrdersStayInTheOngoingTab() throws Exception {
        MainActivity main = storeTab("13800000001");
        // The new order is still unpaid after the pay tap, so it appears in the ongoing tab with a
        // pay button and its 336.00 price.
        assertEquals("下单成功", toastAfter(checkout(main, 0).findViewById(R.id.pay_zhifubao)));
        pause();
        ShoppingListActivity orders = openOrders(main);
        ListView ongoing = orderList(orders, ShoppingListFragmentAdapter.class, 3);
        assertEquals("前往付款", text(ongoing.getChildAt(0), R.id.fragment_shoppint_list_pay_money_text));
        assertEquals("336.00", text(ongoing.getChildAt(0), R.id.fragment_shoppint_list_order_pay));
        // Cancelling the third ongoing order removes it from the ongoing list when the tabs are
        // reopened. It does not move into history either.
        assertEquals("订单已取消", toastAfter(ongoing.getChildAt(2).findViewById(R.id.fragment_shoppint_list_cancel_order)));

        orders = openOrders(main);
        // Reopening the screen makes it load both tabs again from the server.
        ongoing = orderList(orders, ShoppingListFragmentAdapter.class, 2);
        assertEquals("待收货", text(ongoing.getChildAt(1), R.id.fragment_shoppint_list_pay_money_text));
        ListView history = orderList(orders, ShoppingListFragmentTwoAdapter.class, 1);
        assertEquals("20160503100000003", text(history.getChildAt(0), R.id.fragment_shoppint_list_two_order_no));
    }

    /** Two quick cancels, and two quick deletes, take the two orders tapped, whichever answer comes first. */
    @Test
    public void quickCancelsAndDeletesTakeTheTappedOrders() throws Exception {
        ShoppingListActivity orders = openOrders(main("13800000002"));
        ListView ongoing = orderList(orders, ShoppingListFragmentAdapter.class, 2);
        ListView history = orderList(orders, ShoppingListFragmentTwoAdapter.class, 2);
        // Both ongoing orders are cancelled with overlapping answers. Each must be cancelled on
        // the server with status 3, not one of them twice.
        tapTwoRows(ongoing, R.id.fragment_shoppint_list_cancel_order);
        assertEquals(0, ongoing.getAdapter().getCount());
        assertEquals("3", order("20160504100000004").optString("status"));
        assertEquals("3", order("20160505100000005").optString("status"));
        // The same overlap for deletes in the history tab must leave the server with two orders.
        tapTwoRows(history, R.id.fragment_shoppint_list_two_del);
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(2, server("order/get-list").getJSONArray("data").length());
    }

    /** The order list and a goods list show their rows again when the system recreates the screen (e.g. on rotation). */
    @Test
    public void listsComeBackWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = storeTab("13800000001");
        tap(main.findViewById(R.id.store_one));
        ActivityController<OrderingListActivity> goods = Robolectric.buildActivity(OrderingListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The goods list is waited for before recreating, so its rows must come back from the
        // recreated activity.
        names(goods.get());
        assertEquals(List.of("电子体温计", "家用胎心仪"), names(goods.recreate().get()));

        openOrders(main);
        ActivityController<ShoppingListActivity> orders = Robolectric.buildActivity(ShoppingListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Waiting for the history tab first means both tabs loaded before the recreate, and the
        // ongoing tab must fill again after it.
        orderList(orders.get(), ShoppingListFragmentTwoAdapter.class, 1);
        ListView ongoing = orderList(orders.recreate().get(), ShoppingListFragmentAdapter.class, 2);
        assertEquals("20160501100000001", text(ongoing.getChildAt(1), R.id.fragment_shoppint_list_order_no));
    }

    /** Alipay gets the server's sign for the new order and its answer shows: here a test-only Alipay that answers paid. */
    @Test
    @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk")
    public void alipayGetsTheSignAndItsAnswerShows() throws Exception {
        MainActivity main = storeTab("13800000001");
        PayActivity pay = checkout(main, 1);
        waitFor(() -> "王医生".equals(text(pay, R.id.pay_name)));
        tap(pay.findViewById(R.id.pay_zhifubao));
        // A payment taken as paid shows 支付成功 as a toast, so the test waits for that toast.
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        String number = server("order/get-list").getJSONArray("data").getJSONObject(0).optString("order_id");
        // The order string handed to Alipay must name the order the server just made, as its
        // out_trade_no.
        assertTrue(PaidAlipay.orderInfo.contains("out_trade_no=\"" + number + "\""));

        ListView ongoing = orderList(openOrders(main), ShoppingListFragmentAdapter.class, 3);
        // Paying an older order from the list opens a pop-up with payment choices. The Alipay
        // choice there pays that order's number.
        tap(ongoing.getChildAt(2).findViewById(R.id.fragment_shoppint_list_pay_money));
        // The toast count is taken before the tap, so the wait ends only on a toast that appears
        // after it.
        int shown = ShadowToast.shownToastCount();
        tap(popup().getContentView().findViewById(R.id.layout_pay_alipy));
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // orderInfo is overwritten by the second payment, so it now names the older order.
        assertTrue(PaidAlipay.orderInfo.contains("out_trade_no=\"20160501100000001\""));
    }

    /** Test-only Alipay that answers every payment as paid, keeping the order string it was handed. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Static so the test can read it after the pay screen's call. Each pay call replaces it,
         * so it holds only the most recent order string.
         */
        static String orderInfo;

        /**
         * Stands in for PayTask.pay, whose answer the app reads as a successful payment.
         */
        @Implementation
        protected String pay(String info) {
            orderInfo = info;
            return "resultStatus={9000};memo={};result={success=\"true\"}";
        }
    }

    /** Taps the button in rows 0 and 1, the second once the first has its answer but before that is handled; waits for both. */
    private static void tapTwoRows(ListView list, int button) throws InterruptedException {
        // Counting toasts from here lets the wait below know when both answers have been shown.
        int shown = ShadowToast.shownToastCount();
        list.getChildAt(0).findViewById(button).performClick();
        // The pause lets the first request's answer come back before the second tap. The second
        // tap is then made while the first answer may still be waiting to be handled on the main
        // looper.
        Thread.sleep(500);
        list.getChildAt(1).findViewById(button).performClick();
        // Both taps end in a toast, so two new toasts mean both answers were handled; the looper
        // is then drained so the list redraws.
        waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the region pop-up, scrolls the three wheels by the given steps and confirms: the region field's text. */
    private static String region(AddAddressActivity form, int province, int city, int area) {
        // Tapping the region field opens the pop-up that holds the wheels.
        tap(form.findViewById(R.id.add_address_detail));
        View wheels = popup().getContentView();
        scroll((WheelView) wheels.findViewById(R.id.wheel_province), province);
        scroll((WheelView) wheels.findViewById(R.id.wheel_city), city);
        scroll((WheelView) wheels.findViewById(R.id.wheel_area), area);
        // Confirming copies the three chosen names into the region field, joined by commas, and
        // that text is what the method returns.
        tap(wheels.findViewById(R.id.wheel_submit));
        return text(form, R.id.add_address_detail);
    }
}
