/*
 * Shows the user's shopping cart as loaded from the server. The user can tick rows, change
 * quantities or delete rows, and the screen keeps a running total of the ticked rows and passes
 * them on to PayActivity. getData posts the user id and auth key, fills list from the JSON reply
 * and sends message 0 to mHandler, which builds the ShoppingCartAdapter on first load. The adapter
 * keeps per-row ticks and quantities in two static maps keyed by list position, and the activity
 * reads the same tick map through getIsSelected for select-all, item clicks and checkout. Totals
 * come back to the activity as message 1 on mHandler carrying a Float, while quantity changes and
 * deletes are posted to the server one row at a time from the adapter.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ShoppingCartBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

/**
 * Acts as the one click listener for the title bar's back area, the go-shopping text, the
 * select-all row and box, and the submit button, all told apart by view id in onClick.
 */
public class ShoppingCartActivity extends Activity implements View.OnClickListener {

    private EaseTitleBar titleBar;
    private LinearLayout have;
    private LinearLayout nothing;
    private TextView go_shopping;
    private ListView myList;
    /**
     * Shows the total of the ticked rows as text; the submit button treats the exact text "0.00"
     * as nothing ticked, and both the handler and selectAll write that string when the total is
     * cleared.
     */
    private static TextView total_money;
    private TextView cart_submit;
    private LinearLayout select_all;
    private CheckBox select_check;
    /**
     * Cart rows in server order; positions in this list are the keys of the adapter's tick and
     * quantity maps, and the adapter holds this same list object, so its deletes show up here too.
     */
    private List<ShoppingCartBean> list;
    private ShoppingCartAdapter adapter;
    private String uid;
    private String auth_key;
    /**
     * Built on the main thread with the no-argument constructor, so messages are handled on the
     * main thread; what 0 binds the loaded list, what 1 carries a total in obj.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The adapter constructor resets the shared tick and quantity maps, so it is
                    // built only the first time; later loads only ask the list to rebind.
                    if (adapter == null) {
                        adapter = new ShoppingCartAdapter(ShoppingCartActivity.this, mHandler, list);
                        myList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // obj must be a Float: the adapter sends getTotalPrice's float, which
                    // obtainMessage boxes. A total of 0 or less shows "0.00", any other uses
                    // Float.toString, e.g. 21.0 shows "21.0".
                    float total_price = (Float) msg.obj;
                    if (total_price > 0) {
                        total_money.setText(total_price + "");
                    } else {
                        total_money.setText("0.00");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_cart);

        // initView must come first, since initData and initOnClick both use the views it finds.
        initView();

        initData();

        initOnClick();
    }

    /**
     * All five listeners go to this activity's onClick, which routes them by view id.
     */
    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        go_shopping.setOnClickListener(this);
        select_all.setOnClickListener(this);
        select_check.setOnClickListener(this);
        cart_submit.setOnClickListener(this);
    }

    private void initData() {

        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("购物车");
        titleBar.setLeftImageResource(R.mipmap.back);

        // Credentials read from preferences; every request on this screen sends them as user_id
        // and auth_key.
        uid = PreferencesUtil.getSharePreStr(this, "uid");
        auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");

        // The list must exist before getData starts, since the response callback appends to it.
        list = new ArrayList<>();
        list.clear();

        getData();

        // Tapping anywhere on a row flips its tick; the row's holder comes from the tag set in
        // getView.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ShoppingCartAdapter.ViewHodler viewHodler = (ShoppingCartAdapter.ViewHodler) view.getTag();
                boolean cu;
                // The entry is unboxed here, so it must exist for the tapped position; the adapter
                // puts one for each row when built.
                if (ShoppingCartAdapter.getIsSelected().get(position) == false) {
                    cu = true;
                } else {
                    cu = false;
                }
                ShoppingCartAdapter.getIsSelected().put(position, cu);
                // the row's check box shows the tick, and its listener brings the total up to date
                viewHodler.select.setChecked(cu);
                HashMap<Integer, Boolean> is = ShoppingCartAdapter.getIsSelected();
                Iterator iter = is.entrySet().iterator();
                List<Boolean> array = new ArrayList<>();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();
                    Boolean val = (Boolean) entry.getValue();
                    array.add(val);
                }
            }
        });
    }

    /**
     * Posts the user id and auth key and, on status "200", rebuilds the cart rows from
     * data.cart_list. The response handler is created on the main thread, so the library delivers
     * its callbacks there and views are touched directly.
     */
    private void getData() {

        String url = ApiUriUtils.SHOP_CART_GET_DETAIL;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        LogUtil.Cart("user_id = " + uid);

        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decoded as UTF-8; a body that is not JSON throws JSONException, which is
                    // only logged.
                    String result = new String(responseBody, "utf-8");
                    JSONObject json = new JSONObject(result);
                    LogUtil.Cart("result = " + result);
                    String status = json.optString("status");
                    if ("200".equals(status)) {
                        JSONObject data = json.optJSONObject("data");
                        // an empty cart may come without data
                        JSONArray array = data == null ? new JSONArray() : data.getJSONArray("cart_list");
                        LogUtil.Cart("array = " + array.length());
                        // An empty array shows the empty layout and hides the list layout; any
                        // rows show the list layout instead.
                        if (array.length() == 0) {
                            nothing.setVisibility(View.VISIBLE);
                            have.setVisibility(View.GONE);
                        } else {
                            nothing.setVisibility(View.GONE);
                            have.setVisibility(View.VISIBLE);
                        }
                        // Each element becomes one ShoppingCartBean with every field kept as a
                        // string; the product fields come from the nested commodity object.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            ShoppingCartBean bean = new ShoppingCartBean();
                            String id = object.optString("id");
                            String user_id = object.optString("user_id");
                            String quantity = object.optString("quantity");
                            String unit_price = object.optString("unit_price");
                            String total_price = object.optString("total_price");
                            // getJSONObject throws JSONException when commodity is absent; the
                            // catch below logs it and message 0 is not sent for this load.
                            String commodity_id = object.getJSONObject("commodity").optString("id");
                            String commodity_name = object.getJSONObject("commodity").optString("name");
                            String commodity_image = object.getJSONObject("commodity").optString("image");
                            String commodity_market_price = object.getJSONObject("commodity").optString("market_price");
                            String commodity_preferential_price = object.getJSONObject("commodity").optString("preferential_price");
                            String commodity_type = object.getJSONObject("commodity").optString("type");
                            String commodity_link = object.getJSONObject("commodity").optString("link");
                            String commodity_inventoryl = object.getJSONObject("commodity").optString("inventory");
                            bean.setId(id);
                            bean.setUser_id(user_id);
                            bean.setQuantity(quantity);
                            bean.setUnit_price(unit_price);
                            bean.setTotal_price(total_price);
                            bean.setCommodity_id(commodity_id);
                            bean.setCommodity_name(commodity_name);
                            bean.setCommodity_image(commodity_image);
                            bean.setCommodity_market_price(commodity_market_price);
                            bean.setCommodity_preferential_price(commodity_preferential_price);
                            bean.setCommodity_type(commodity_type);
                            bean.setCommodity_link(commodity_link);
                            bean.setCommodity_inventoryl(commodity_inventoryl);
                            list.add(bean);
                        }
                        // Sent only after all rows are in the list, so the adapter is built over
                        // the full cart.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // Any other status shows the server's info text and leaves the list as it
                        // was.
                        Toast.makeText(ShoppingCartActivity.this, json.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            // With a body, the server's info text is shown; decode and JSON errors are only
            // logged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // no response body when the request did not reach the server
                if (responseBody == null) {
                    return;
                }
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject json = new JSONObject(result);
                    Toast.makeText(ShoppingCartActivity.this, json.optString("info"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };
        client.post(url, params, handler);

    }

    /**
     * Looks up every view by id; each cast must match the view type in the layout.
     */
    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.shopping_cart_title);
        have = (LinearLayout) findViewById(R.id.shopping_cart_have);
        nothing = (LinearLayout) findViewById(R.id.shopping_cart_nothing);
        myList = (ListView) findViewById(R.id.shopping_cart_mylist);
        go_shopping = (TextView) findViewById(R.id.shopping_cart_go_shopping);
        total_money = (TextView) findViewById(R.id.shopping_cart_money);
        cart_submit = (TextView) findViewById(R.id.shopping_cart_shop_cart_submit);
        select_all = (LinearLayout) findViewById(R.id.shopping_cart_select_all);
        select_check = (CheckBox) findViewById(R.id.shopping_cart_select_all_check);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area and go-shopping text act alike: set Const.STORE_GOODS_SHOPPING_CART as
            // the result code, finish, and slide out to the right.
            case R.id.left_layout:
                setResult(Const.STORE_GOODS_SHOPPING_CART);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.shopping_cart_go_shopping:
                setResult(Const.STORE_GOODS_SHOPPING_CART);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Tapping the row does not toggle the box, so selectAll reads the box's current state.
            case R.id.shopping_cart_select_all:
                selectAll();
                break;
            case R.id.shopping_cart_shop_cart_submit:
                // The total's text decides: "0.00" means nothing is ticked, so nothing is sent on.
                if ("0.00".equals(total_money.getText().toString())) {
                    Toast.makeText(this, "请选择要结算的商品.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Gathers the ticked rows in list order, e.g. ticks {0:true, 1:false, 2:true} give
                // rows 0 and 2.
                List<ShoppingCartBean> been = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (ShoppingCartAdapter.getIsSelected().get(i)) {
                        been.add(list.get(i));
                        LogUtil.Cart("been = " + list.get(i).getQuantity());
                    }
                }
                LogUtil.Cart("been = " + been.size());
                Intent intent = new Intent(this, PayActivity.class);
                Bundle bundle = new Bundle();
                // An ArrayList is Serializable, so the whole selection travels under the key
                // "bean"; this screen then finishes.
                bundle.putSerializable("bean", (Serializable) been);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.shopping_cart_select_all_check:
                // the box has already toggled itself; selectAll() decides by the state before the tap
                select_check.toggle();
                selectAll();
                break;
            default:
                break;
        }
    }

    //全选
    private void selectAll() {
        // nothing to select before the cart has loaded
        if (adapter == null) {
            return;
        }
        // Each quantity must parse as an int here, or parseInt throws before any tick changes.
        int num = 0;
        HashMap<Integer, Boolean> is1 = ShoppingCartAdapter.getIsSelected();
        Iterator iter = is1.entrySet().iterator();
        List<Boolean> array = new ArrayList<>();
        List<Integer> nums = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer key = (Integer) entry.getKey();
            Boolean val = (Boolean) entry.getValue();
            array.add(val);
        }
        for (int i = 0; i < list.size(); i++) {
            num = Integer.parseInt(list.get(i).getQuantity());
            nums.add(num);
        }
        // An unchecked box means select everything: all ticks are set, the rows rebound, and the
        // total summed here from quantity times preferential price, e.g. 2 × 10.5 plus 1 × 3 gives
        // 24.0. A checked box clears every tick and shows "0.00".
        if (!select_check.isChecked()) {
            for (int i = 0; i < list.size(); i++) {
                ShoppingCartAdapter.getIsSelected().put(i, true);
            }
            select_check.setChecked(true);
            // Rebinding sets each box while its listener is detached, so no message 1 arrives; the
            // total is written below directly.
            adapter.notifyDataSetChanged();
            float total = 0;
            for (int i = 0; i < list.size(); i++) {
                LogUtil.Cart("Quantity = " + list.get(i).getQuantity());
                LogUtil.Cart("Commodity_market_price = " + list.get(i).getCommodity_preferential_price());
                float quantity = Float.parseFloat(list.get(i).getQuantity());
                float preferential_price = Float.parseFloat(list.get(i).getCommodity_preferential_price());
                total = total + quantity * preferential_price;
            }
            total_money.setText(total + "");
        } else {
            for (int i = 0; i < list.size(); i++) {
                ShoppingCartAdapter.getIsSelected().put(i, false);
            }
            select_check.setChecked(false);
            adapter.notifyDataSetChanged();
            total_money.setText("0.00");
        }
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super.onBackPressed finishes the activity, so it goes back
        // with the result.
        setResult(Const.STORE_GOODS_SHOPPING_CART);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Binds cart rows and owns the per-row state. isSelected and numbers are static, so the
     * activity reads them without a reference to the adapter, and each new adapter replaces them.
     */
    public static class ShoppingCartAdapter extends BaseAdapter {

        private Context mContext;
        private Handler handler;
        private List<ShoppingCartBean> list;
        /**
         * Tick per list position; initDate gives every index from 0 to size-1 an entry, and a
         * successful delete shifts the entries up.
         */
        private static HashMap<Integer, Boolean> isSelected;
        /**
         * Quantity per list position as shown in the row's count label; add and reduce keep it
         * equal to the bean's quantity.
         */
        private static HashMap<Integer, Integer> numbers;
        /**
         * Shared by all rows; each click handler rereads them from its own bean before use, so the
         * value left by the last getView does not matter there.
         */
        private int quantity = 0;
        private int inventoryl = 0;


        /**
         * Holds the activity's list object itself and the activity's handler, to which totals go
         * as message 1.
         */
        public ShoppingCartAdapter(Context mContext, Handler handler, List<ShoppingCartBean> list) {
            super();
            this.mContext = mContext;
            this.handler = handler;
            this.list = list;
            isSelected = new HashMap<>();
            numbers = new HashMap<>();
            initDate();
        }

        /**
         * Starts every row unticked with its server quantity; each quantity must parse as an
         * Integer.
         */
        private void initDate() {
            for (int i = 0; i < list.size(); i++) {
                getIsSelected().put(i, false);
                getNumbers().put(i, Integer.valueOf(list.get(i).getQuantity()));
            }
        }

        @Override
        public int getCount() {
            // 0 for a null or empty list.
            return (list != null && list.size() != 0) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (null != list && list.size() != 0) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the holder kept in the tag, then rebinds text, image, tick and
         * the four listeners for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHodler hodler;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart_list, null);
                hodler.name = (TextView) convertView.findViewById(R.id.item_shopping_cart_name);
                hodler.specifications = (TextView) convertView.findViewById(R.id.item_shopping_cart_specifications);
                hodler.column = (TextView) convertView.findViewById(R.id.item_shopping_cart_column);
                hodler.price = (TextView) convertView.findViewById(R.id.item_shopping_cart_price);
                hodler.new_price = (TextView) convertView.findViewById(R.id.item_shopping_cart_new_price);
                hodler.select = (CheckBox) convertView.findViewById(R.id.item_shopping_cart_select);
                hodler.img = (ImageView) convertView.findViewById(R.id.item_shopping_cart_img);
                hodler.add = (ImageView) convertView.findViewById(R.id.item_shopping_cart_add);
                hodler.reduce = (ImageView) convertView.findViewById(R.id.item_shopping_cart_reduce);
                hodler.cancel = (ImageView) convertView.findViewById(R.id.item_shopping_cart_cancel);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            final ShoppingCartBean bean = list.get(position);

            // Both must parse as int, or NumberFormatException stops binding of this row.
            quantity = Integer.parseInt(bean.getQuantity());
            inventoryl = Integer.parseInt(bean.getCommodity_inventoryl());

            ImgUtil.getImageLoder(mContext).displayImage(bean.getCommodity_image(), hodler.img, ImgUtil.getIconOptions());
            hodler.name.setText(bean.getCommodity_name());
            hodler.column.setText(bean.getQuantity());
            hodler.price.setText(bean.getCommodity_market_price());
            hodler.new_price.setText(bean.getCommodity_preferential_price());
            // a recycled row still has the listener of the row it showed before
            hodler.select.setOnCheckedChangeListener(null);
            // Set while no listener is attached, so rebinding never sends a total.
            hodler.select.setChecked(getIsSelected().get(position));


            // The count label takes the map's quantity, replacing the bean's text set above.
            hodler.column.setText(getNumbers().get(position).toString());

            if (getIsSelected().get(position)) {
                hodler.select.setChecked(true);
            } else {
                hodler.select.setChecked(false);
            }

            // Final copy for the listeners below; they capture position too, so rows must be
            // rebound after a delete for their positions to be current.
            final ViewHodler hodler1 = hodler;
            // The map ends holding isChecked, and setting the box to the state it already has does
            // not fire this listener again, so there is no loop. The handler then gets the total
            // of all ticked rows.
            hodler.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isSelected.put(position, true);
                    getIsSelected().put(position, isChecked);
                    hodler1.select.setChecked(getIsSelected().get(position));
                    //叫handler给total赋值
                    handler.sendMessage(handler.obtainMessage(1, getTotalPrice()));
                }
            });

            // Plus button: first unticks the row, which, if it was ticked, fires the listener
            // above and sends a total without it. The quantity then grows by one while below
            // inventory, e.g. 4 with inventory 5 becomes 5, and 5 stays 5 with a stock toast.
            hodler.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSelected.put(position, false);
                    getIsSelected().put(position, false);
                    hodler1.select.setChecked(getIsSelected().get(position));
                    quantity = Integer.parseInt(bean.getQuantity());
                    inventoryl = Integer.parseInt(bean.getCommodity_inventoryl());
                    if (quantity < inventoryl) {
                        quantity++;
                        bean.setQuantity("" + quantity);
                        // BigDecimal keeps the line total exact, e.g. "10.5" × 3 gives "31.5"; the
                        // preferential price must be a decimal string.
                        bean.setTotal_price(new BigDecimal(bean.getCommodity_preferential_price()).multiply(new BigDecimal(quantity)).toString());
                        getNumbers().put(position, quantity);
                        LogUtil.Cart("2---------quantity = " + quantity);
                        hodler1.column.setText("" + quantity);
                        // The new quantity goes to the server as the label's text; the bean and
                        // the map have already changed.
                        UpdateData(bean.getCommodity_id(), hodler1.column.getText().toString());

                    } else {
                        hodler1.column.setText("" + inventoryl);
                        Toast.makeText(mContext, "该商品的库存为：" + inventoryl, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Minus button: unticks the row the same way, then lowers the quantity by one but
            // never below 1, e.g. 2 becomes 1, while 1 only shows a toast.
            hodler.reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSelected.put(position, true);
                    getIsSelected().put(position, false);
                    hodler1.select.setChecked(getIsSelected().get(position));
                    quantity = Integer.parseInt(bean.getQuantity());
                    if (quantity == 1) {
                        Toast.makeText(mContext, "商品购买数量最小为1", Toast.LENGTH_SHORT).show();
                    } else {
                        quantity--;
                        bean.setQuantity("" + quantity);
                        bean.setTotal_price(new BigDecimal(bean.getCommodity_preferential_price()).multiply(new BigDecimal(quantity)).toString());
                        getNumbers().put(position, quantity);
                        LogUtil.Cart("3---------quantity = " + quantity);
                        hodler1.column.setText("" + quantity);
                        UpdateData(bean.getCommodity_id(), hodler1.column.getText().toString());
                    }
                }
            });

            // Delete asks the server first; the row leaves the list only on a "200" reply.
            hodler.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    del(bean, position);
                }
            });

            return convertView;
        }

        //计算总金额
        private float getTotalPrice() {
            // Sums quantity times preferential price over the ticked rows in float, e.g. ticks
            // [true, false] with 2 × 10.5 and 1 × 3 give 21.0; every position needs a tick entry.
            float price = 0;

            for (int i = 0; i < list.size(); i++) {
                ShoppingCartBean bean = list.get(i);
                if (getIsSelected().get(i)) {
                    float quantity = Float.parseFloat(list.get(i).getQuantity());
                    float preferential_price = Float.parseFloat(list.get(i).getCommodity_preferential_price());
                    price = price + quantity * preferential_price;
                }
            }
            return price;
        }

        /**
         * Posts the commodity id with the credentials; the local list and maps change only after
         * the server reports success.
         */
        private void del(final ShoppingCartBean bean, final int position) {

            //参数
            String url = ApiUriUtils.SHOP_CART_DEL;
            String uid = PreferencesUtil.getSharePreStr(mContext, "uid");
            String auth_key = PreferencesUtil.getSharePreStr(mContext, "auth_key");
            RequestParams params = new RequestParams();
            params.put("user_id", uid);
            params.put("auth_key", auth_key);
            params.put("commodity_id", bean.getCommodity_id());

            AsyncHttpClient client = new AsyncHttpClient();
            // Created on the main thread when the delete is tapped, so its callbacks can change
            // the list and the adapter there.
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "utf-8");
                        JSONObject json = new JSONObject(result);
                        String status = json.optString("status");
                        if ("200".equals(status)) {
                            Toast.makeText(mContext, json.optString("info"), Toast.LENGTH_SHORT).show();
                            // the row's place now: an earlier delete's answer may have moved it up
                            int index = list.indexOf(bean);
                            list.remove(index);
                            // the rows below move up: so do their ticks and quantities, and the total follows
                            for (int i = index; i < list.size(); i++) {
                                // With three rows and row 0 deleted, i runs over 0 and 1 after the
                                // removal, so key 0 takes old 1 and key 1 takes old 2. Key 2 keeps
                                // its old value but lies past getCount.
                                isSelected.put(i, isSelected.get(i + 1));
                                numbers.put(i, numbers.get(i + 1));
                            }
                            // The field is reached through the outer instance because the local
                            // response handler shares its name; the total is computed again
                            // without the removed row.
                            ShoppingCartAdapter.this.handler.sendMessage(ShoppingCartAdapter.this.handler.obtainMessage(1, getTotalPrice()));
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, json.optString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // no response body when the request did not reach the server
                    if (responseBody == null) {
                        return;
                    }
                    try {
                        String result = new String(responseBody, "utf-8");
                        JSONObject json = new JSONObject(result);
                        Toast.makeText(mContext, json.optString("info"), Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            };
            client.post(url, params, handler);
        }

        /**
         * Sends one commodity's new quantity. Success and error replies alike only show the
         * server's info text; the local quantity stays as already set.
         */
        private void UpdateData(String commodity_id, String quantity) {

            //参数
            String url = ApiUriUtils.SHOP_CART_UPDATE;
            String uid = PreferencesUtil.getSharePreStr(mContext, "uid");
            String auth_key = PreferencesUtil.getSharePreStr(mContext, "auth_key");
            RequestParams params = new RequestParams();
            params.put("user_id", uid);
            params.put("auth_key", auth_key);
            params.put("commodity_id", commodity_id);
            params.put("quantity", quantity);
            LogUtil.Cart("commodity_id = " + commodity_id + ", quantity = " + quantity);

            AsyncHttpClient client = new AsyncHttpClient();
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "utf-8");
                        JSONObject json = new JSONObject(result);
                        String status = json.optString("status");
                        if ("200".equals(status)) {
                            Toast.makeText(mContext, json.optString("info"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, json.optString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // no response body when the request did not reach the server
                    if (responseBody == null) {
                        return;
                    }
                    try {
                        String result = new String(responseBody, "utf-8");
                        JSONObject json = new JSONObject(result);
                        Toast.makeText(mContext, json.optString("info"), Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            };
            client.post(url, params, handler);
        }

        /**
         * Static, so it returns the map of the adapter built most recently.
         */
        public static HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * Writes the static field, so the new map replaces the old one for every reader.
         */
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Row views cached per convertView through setTag, so getView looks each one up only when
         * a row is first inflated.
         */
        private class ViewHodler {
            TextView name;
            TextView specifications;
            TextView column;
            TextView price;
            TextView new_price;
            CheckBox select;
            ImageView img;
            ImageView add;
            ImageView reduce;
            ImageView cancel;
        }


        /**
         * Static like getIsSelected; the activity does not read it, but the adapter's own binding
         * and clicks do.
         */
        public static HashMap<Integer, Integer> getNumbers() {
            return numbers;
        }

        /**
         * Writes the static field, replacing the quantity map for every reader.
         */
        public void setNumbers(HashMap<Integer, Integer> numbers) {
            this.numbers = numbers;
        }
    }
}
