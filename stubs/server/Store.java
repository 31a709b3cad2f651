/*
 * Part of the stand-in for the app's backend server: commodity/*, cart/*, order/*, receipt-information/*,
 * shop-area/* (goods in categories "1".."4", carts, orders, addresses, the area trees).
 * Billing is not rebuilt: order/sign gives parameters, and nothing ever marks an order paid.
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Store {

    /**
     * The fields addressAdd reads, all required except consignee_address_ids and
     * consignee_postal_code, and the only ones addressUpdate may overwrite.
     */
    private static final String[] ADDRESS_FIELDS = {"consignee", "consignee_address", "consignee_mobile",
            "consignee_address_ids", "consignee_address_detail", "consignee_postal_code"};

    static void register(Map<String, Endpoint> routes) {
        routes.put("/v1/commodity/get-meta", Store::meta);
        routes.put("/v1/commodity/get-hot-commodity", Store::hot);
        routes.put("/v1/commodity/get-list", Store::goodsList);
        routes.put("/v1/commodity/search-commodity", Store::searchGoods);
        routes.put("/v1/commodity/get-detail", Store::goodsDetail);
        routes.put("/v1/cart/get-list", Store::cartList);
        routes.put("/v1/cart/add", Store::cartAdd);
        routes.put("/v1/cart/update", Store::cartUpdate);
        routes.put("/v1/cart/del", Store::cartDel);
        routes.put("/v1/order/create", Store::orderCreate);
        routes.put("/v1/order/sign", Store::orderSign);
        routes.put("/v1/order/weixin-query-order", Store::weixinQuery);
        routes.put("/v1/order/get-list", Store::orderList);
        routes.put("/v1/order/cancel", Store::orderCancel);
        routes.put("/v1/order/del", Store::orderDel);
        routes.put("/v1/receipt-information/get-list", Store::addressList);
        routes.put("/v1/receipt-information/add", Store::addressAdd);
        routes.put("/v1/receipt-information/update", Store::addressUpdate);
        routes.put("/v1/receipt-information/del", Store::addressDel);
        routes.put("/v1/receipt-information/set-default", Store::addressSetDefault);
        routes.put("/v1/shop-area/get-provinces-list", Store::provinces);
        routes.put("/v1/shop-area/get-downtown-list", Store::downtown);
    }

    /**
     * Two decimals, rounding half up, as plain text: 12.345 gives "12.35" and 3 gives "3.00".
     */
    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- goods ----

    /** Goods as the lists show them. */
    static JSONObject commodityItem(JSONObject c) throws JSONException {
        // Only the list fields; goodsDetail and cartList add inventory and other detail fields to
        // this copy.
        return copy(c, "id", "name", "image", "sales_volume", "preferential_price", "market_price", "type", "link");
    }

    /**
     * Fails the request for an unknown id rather than returning null, so callers use the result
     * directly.
     */
    private static JSONObject goods(String id) {
        JSONObject c = find(commodities, "id", id);
        if (c == null) {
            throw fail("商品不存在");
        }
        return c;
    }

    private static JSONObject meta(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject m : metas) {
            list.put(copy(m, "id", "name", "icon", "link", "type"));
        }
        return ok("获取成功", new JSONObject().put("commodityMetaList", list));
    }

    /**
     * Keeps the first length entries in the order given, so callers sort or filter before calling.
     */
    private static JSONObject goodsAnswer(List<JSONObject> chosen, int length) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < chosen.size() && i < length; i++) {
            list.put(commodityItem(chosen.get(i)));
        }
        return ok("获取成功", new JSONObject().put("commodityList", list));
    }

    /** The best sellers by sales_volume. */
    private static JSONObject hot(Req r) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(commodities);
        // Highest sales_volume first: volumes 5, 12 and 8 come out as 12, 8, 5. List.sort is
        // stable, so ties keep their order in commodities.
        sorted.sort((a, b) -> b.optInt("sales_volume") - a.optInt("sales_volume"));
        return goodsAnswer(sorted, number(r.p("length"), Integer.MAX_VALUE));
    }

    /** The goods of category commodityMetaId ("1".."4"). */
    private static JSONObject goodsList(Req r) throws JSONException {
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject c : commodities) {
            // An empty commodityMetaId lists all goods; otherwise it is matched against each
            // commodity's meta_id.
            if (r.p("commodityMetaId").isEmpty() || r.p("commodityMetaId").equals(c.optString("meta_id"))) {
                chosen.add(c);
            }
        }
        return goodsAnswer(chosen, number(r.p("length"), Integer.MAX_VALUE));
    }

    /** Goods whose name holds the keyword; data is an array here. */
    private static JSONObject searchGoods(Req r) throws JSONException {
        // An empty keyword is contained in every name, so it lists all goods; no length cap
        // applies here.
        String key = r.p("keyWord").trim();
        JSONArray list = new JSONArray();
        for (JSONObject c : commodities) {
            if (c.optString("name").contains(key)) {
                list.put(commodityItem(c));
            }
        }
        return ok("获取成功", list);
    }

    /** The goods id comes as commodityId (commodity_id and id are taken too); is_collect needs a valid session. */
    private static JSONObject goodsDetail(Req r) throws JSONException {
        // The first non-empty of commodityId and commodity_id wins, and id is required only when
        // both are empty.
        String id = !r.p("commodityId").isEmpty() ? r.p("commodityId")
                : !r.p("commodity_id").isEmpty() ? r.p("commodity_id") : r.need("id");
        JSONObject c = goods(id.trim());
        // sessionUser may give null, which is read as a reader with no favourites, so the detail
        // opens without signing in.
        JSONObject u = r.sessionUser();
        boolean collected = u != null && Content.findCollect(u.optString("uid"), "1", c.optString("id")) != null;
        JSONObject d = commodityItem(c);
        // Adds the detail fields, each as a string, to the list copy.
        for (String f : new String[] {"inventory", "click_count", "integral_rebate", "description"}) {
            d.put(f, c.optString(f));
        }
        return ok("获取成功", d.put("is_collect", collected ? "1" : "0"));
    }

    // ---- cart: one row per (user, commodity) ----

    private static JSONObject cartRow(String uid, String commodityId) {
        // The first row of this user for this commodity, or null; cartAdd keeps one row per pair
        // by adding to an existing row.
        for (JSONObject row : carts) {
            if (row.optString("user_id").equals(uid) && row.optString("commodity_id").equals(commodityId)) {
                return row;
            }
        }
        return null;
    }

    private static BigDecimal rowTotal(JSONObject row) {
        // The row's stored unit_price times its quantity: "19.90" times 3 is 59.70. The price is
        // the one saved when the row was made.
        return new BigDecimal(row.optString("unit_price")).multiply(new BigDecimal(row.optInt("quantity")));
    }

    /** A quantity of 1 up to the goods' inventory. */
    private static int quantity(Req r, int already, JSONObject c) {
        // already is what the row holds and q is what is added. With inventory 5 and 3 in the
        // cart, adding 3 fails (6 > 5) while adding 2 passes; any q below 1 fails too.
        int q = number(r.need("quantity"), 0);
        if (q < 1) {
            throw fail("购买数量不正确");
        }
        if (already + q > c.optInt("inventory")) {
            throw fail("库存不足，该商品的库存为：" + c.optInt("inventory"));
        }
        return q;
    }

    private static JSONObject cartList(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject row : carts) {
            if (row.optString("user_id").equals(uid)) {
                // Each row carries its goods with inventory, so the client can see how far the
                // quantity may go.
                JSONObject c = find(commodities, "id", row.optString("commodity_id"));
                list.put(copy(row, "id", "user_id", "commodity_id", "quantity", "unit_price")
                        .put("total_price", money(rowTotal(row)))
                        .put("commodity", commodityItem(c).put("inventory", c.optString("inventory"))));
            }
        }
        return ok("获取成功", new JSONObject().put("cart_list", list));
    }

    /** Makes the row, or adds to its quantity. */
    private static JSONObject cartAdd(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONObject c = goods(r.need("commodity_id"));
        JSONObject row = cartRow(uid, c.optString("id"));
        // The quantity already in the row is passed in, so the row's total after adding is what
        // must fit the inventory.
        int q = quantity(r, row == null ? 0 : row.optInt("quantity"), c);
        if (row == null) {
            // A new row starts at "0" and gets q added below, like an existing row; its unit_price
            // is fixed to the goods' preferential_price at this moment.
            row = new JSONObject().put("id", nextId(carts, "id")).put("user_id", uid).put("commodity_id", c.optString("id"))
                    .put("quantity", "0").put("unit_price", c.optString("preferential_price"));
            carts.add(row);
        }
        row.put("quantity", String.valueOf(row.optInt("quantity") + q));
        return ok("已加入购物车", new JSONObject().put("cart_id", row.optString("id")));
    }

    private static JSONObject cartUpdate(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONObject row = cartRow(uid, r.need("commodity_id"));
        if (row == null) {
            throw fail("购物车中没有该商品");
        }
        // Sets the quantity outright rather than adding, hence 0 as the amount already there; the
        // check uses the goods' inventory now.
        row.put("quantity", String.valueOf(quantity(r, 0, goods(row.optString("commodity_id")))));
        return ok("修改成功", null);
    }

    private static JSONObject cartDel(Req r) throws JSONException {
        JSONObject row = cartRow(r.user().optString("uid"), r.need("commodity_id"));
        if (row == null) {
            throw fail("购物车中没有该商品");
        }
        carts.remove(row);
        return ok("删除成功", null);
    }

    // ---- orders: "1" unpaid, "2" paid, "3" cancelled, "4" finished ----

    private static JSONObject order(String uid, String number) {
        // Matches both order number and owner, so another user's order reads as not existing;
        // fails instead of returning null.
        for (JSONObject o : orders) {
            if (o.optString("order_id").equals(number) && o.optString("user_id").equals(uid)) {
                return o;
            }
        }
        throw fail("订单不存在");
    }

    /** Takes the chosen cart rows into an unpaid order and removes them from the cart. */
    private static JSONObject orderCreate(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        List<JSONObject> rows = new ArrayList<>();
        // cart_ids is a comma list of row ids, each trimmed. A row named twice counts once, and
        // any id that is not one of the caller's rows fails the whole request before anything
        // changes.
        for (String id : r.need("cart_ids").split(",")) {
            JSONObject row = find(carts, "id", id.trim());
            if (row == null || !row.optString("user_id").equals(uid)) {
                throw fail("购物车中没有这件商品：" + id.trim());
            }
            if (!rows.contains(row)) {
                rows.add(row);
            }
        }
        // The address is optional: an empty receipt_information_id skips the check and is stored
        // as it came.
        String address = r.p("receipt_information_id");
        JSONObject a = find(addresses, "id", address);
        if (!address.isEmpty() && (a == null || !a.optString("user_id").equals(uid))) {
            throw fail("收货地址不存在");
        }
        JSONArray items = new JSONArray();
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            JSONObject c = goods(row.optString("commodity_id"));
            // Stock is checked again here, since it may have dropped after the row was added; one
            // short row fails the whole order.
            if (row.optInt("quantity") > c.optInt("inventory")) {
                throw fail("库存不足：" + c.optString("name"));
            }
            items.put(copy(row, "commodity_id", "quantity", "unit_price"));
            sum = sum.add(rowTotal(row));
        }
        String number;
        int n = orders.size();
        // The number is the time to the second plus a three-digit counter that starts above the
        // order count and wraps at 1000, retried until unused. With 4 orders the first try ends
        // "005", then "006" if that is taken.
        do {
            number = now("yyyyMMddHHmmss") + String.format("%03d", ++n % 1000);
        } while (find(orders, "order_id", number) != null);
        // Items copy commodity, quantity and unit price from the rows, so later cart changes leave
        // the order as placed; it starts unpaid, status "1".
        orders.add(new JSONObject().put("id", nextId(orders, "id")).put("user_id", uid).put("order_id", number)
                .put("actual_price", money(sum)).put("status", "1").put("receipt_information_id", address)
                .put("create_time", now("yyyy-MM-dd HH:mm:ss")).put("items", items));
        // The rows leave the cart only after every check has passed and the order is stored.
        carts.removeAll(rows);
        return ok("下单成功", new JSONObject().put("order_id", number));
    }

    /** Payment parameters (an unsigned Alipay order string) for an unpaid order; userType "doctor" and "user" are both taken. */
    private static JSONObject orderSign(Req r) throws JSONException {
        // orderId is preferred; order_id is required only when orderId is empty.
        String number = r.p("orderId").isEmpty() ? r.need("order_id") : r.p("orderId");
        JSONObject o = order(r.user().optString("uid"), number);
        if (!"1".equals(o.optString("status"))) {
            throw fail("该订单不是待付款订单");
        }
        // The order string carries the order number as out_trade_no and actual_price as total_fee;
        // no signature is added to it.
        String sign = "service=\"mobile.securitypay.pay\"&partner=\"stand-in\"&_input_charset=\"utf-8\""
                + "&out_trade_no=\"" + number + "\"&subject=\"妇产新在线商城订单\"&total_fee=\"" + o.optString("actual_price")
                + "\"&payment_type=\"1\"";
        return ok("获取成功", new JSONObject().put("sign", sign).put("order_id", number));
    }

    /** Nothing here takes payments, so no order is ever reported paid. */
    private static JSONObject weixinQuery(Req r) throws JSONException {
        // Always fails: a known number answers not paid and an unknown one not found. The lookup
        // uses orderId alone, not the owner.
        boolean known = find(orders, "order_id", r.p("orderId")) != null;
        throw fail(known ? "订单未支付" : "订单不存在");
    }

    /** The caller's orders whose status is in the comma list (all when none is given), newest first. */
    private static JSONObject orderList(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        // Spaces are removed before splitting, so "1, 2" gives "1" and "2"; a blank status turns
        // the filter off through the check below.
        List<String> wanted = Arrays.asList(r.p("status").replace(" ", "").split(","));
        JSONArray list = new JSONArray();
        // Walks from the end, since orders are appended, giving newest first.
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (!o.optString("user_id").equals(uid) || (!r.p("status").trim().isEmpty() && !wanted.contains(o.optString("status")))) {
                continue;
            }
            JSONArray goods = new JSONArray(), items = o.getJSONArray("items");
            for (int k = 0; k < items.length(); k++) {
                JSONObject item = items.getJSONObject(k);
                JSONObject c = find(commodities, "id", item.optString("commodity_id"));
                // Name, image and preferential_price come from the goods as they are now; quantity
                // and unit_price come from the order as placed.
                goods.put(copy(c, "id", "name", "image", "preferential_price")
                        .put("quantity", item.optString("quantity")).put("unit_price", item.optString("unit_price")));
            }
            list.put(copy(o, "id", "user_id", "order_id", "actual_price", "status", "receipt_information_id", "create_time")
                    .put("commodity", goods));
        }
        return ok("获取成功", list);
    }

    private static JSONObject orderCancel(Req r) throws JSONException {
        JSONObject o = order(r.user().optString("uid"), r.need("order_id"));
        // Only unpaid ("1") and paid ("2") orders can be cancelled; a cancelled or finished one is
        // refused.
        if (!"1".equals(o.optString("status")) && !"2".equals(o.optString("status"))) {
            throw fail("该订单不能取消");
        }
        o.put("status", "3");
        return ok("订单已取消", null);
    }

    private static JSONObject orderDel(Req r) throws JSONException {
        // Deletes an order of any status; order fails first when the number is not the caller's.
        orders.remove(order(r.user().optString("uid"), r.need("order_id")));
        return ok("订单已删除", null);
    }

    // ---- addresses: at most one default per user ----

    private static JSONObject address(Req r, String uid) {
        // The id comes as receiptInformationId, and another user's address reads as not existing.
        JSONObject a = find(addresses, "id", r.need("receiptInformationId"));
        if (a == null || !a.optString("user_id").equals(uid)) {
            throw fail("收货地址不存在");
        }
        return a;
    }

    private static JSONObject addressList(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject a : addresses) {
            if (a.optString("user_id").equals(uid)) {
                // Each address is copied through its JSON text, so the answer shares no objects
                // with the stored list.
                list.put(new JSONObject(a.toString()));
            }
        }
        return ok("获取成功", new JSONObject().put("receiptInformationList", list));
    }

    /** A new address; it is the default when the user has none yet. */
    private static JSONObject addressAdd(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONObject a = new JSONObject();
        for (String f : ADDRESS_FIELDS) {
            // Fields ending in _ids or _code are read with p and may be left out; all the others
            // go through need.
            a.put(f, f.endsWith("_ids") || f.endsWith("_code") ? r.p(f) : r.need(f));
        }
        boolean hasDefault = false;
        for (JSONObject other : addresses) {
            // Any default among the caller's addresses makes the new one "0". The first address,
            // or the first one added after the default was deleted, becomes "1".
            hasDefault |= other.optString("user_id").equals(uid) && "1".equals(other.optString("is_default"));
        }
        a.put("id", nextId(addresses, "id")).put("user_id", uid).put("is_default", hasDefault ? "0" : "1");
        addresses.add(a);
        return ok("添加成功", new JSONObject().put("id", a.optString("id")));
    }

    /** Overwrites the fields sent; is_default stays. */
    private static JSONObject addressUpdate(Req r) throws JSONException {
        JSONObject a = address(r, r.user().optString("uid"));
        for (String f : ADDRESS_FIELDS) {
            // Fields not sent keep their value; is_default and user_id are never touched here.
            if (r.has(f)) {
                a.put(f, r.p(f));
            }
        }
        return ok("修改成功", null);
    }

    private static JSONObject addressDel(Req r) throws JSONException {
        // Deleting the default leaves the user without one until addressSetDefault, or until the
        // next address is added, which then becomes the default.
        addresses.remove(address(r, r.user().optString("uid")));
        return ok("删除成功", null);
    }

    private static JSONObject addressSetDefault(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONObject chosen = address(r, uid);
        for (JSONObject a : addresses) {
            if (a.optString("user_id").equals(uid)) {
                // Compared by reference, so exactly the chosen object becomes "1" and every other
                // address of the caller "0", keeping one default per user.
                a.put("is_default", a == chosen ? "1" : "0");
            }
        }
        return ok("设置成功", null);
    }

    // ---- area trees ----

    private static JSONObject provinces(Req r) throws JSONException {
        // A copy of the whole tree made from its JSON text, so the answer shares nothing with the
        // stored provinces.
        return ok("获取成功", new JSONObject().put("areaListTree", new JSONArray(provinces.toString())));
    }

    /** Every city of the province tree, with its areas. */
    private static JSONObject downtown(Req r) throws JSONException {
        JSONArray cities = new JSONArray();
        for (int i = 0; i < provinces.length(); i++) {
            // Flattens the second level: each province's _child entries are copied in order,
            // keeping their own children.
            JSONArray children = provinces.getJSONObject(i).getJSONArray("_child");
            for (int k = 0; k < children.length(); k++) {
                cities.put(new JSONObject(children.getJSONObject(k).toString()));
            }
        }
        return ok("获取成功", new JSONObject().put("areaListTree", cities));
    }
}
