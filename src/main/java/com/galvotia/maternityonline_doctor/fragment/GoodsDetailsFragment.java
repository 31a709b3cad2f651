/*
 * Shows one of two product detail pages, chosen by the position argument. Page 0 fills the image,
 * name, prices, inventory, click count and integral rebate from a StoreGoodsBean; page 1 renders
 * the bean's description as HTML in a WebView. The setters write into the arguments bundle the
 * constructor creates, and onCreateView reads position and bean back, so both must be set before
 * the view is built.
 */
package com.galvotia.maternityonline_doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;

/**
 * Suppresses the lint checks for the extra constructor and for enabling JavaScript in the WebView.
 */
@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled" })
public class GoodsDetailsFragment extends Fragment {
    
    // the system re-creates the fragment with this constructor and the arguments the setters fill
    public GoodsDetailsFragment() {
        // The setters put values into this same bundle instead of calling setArguments again, so
        // they keep working after the fragment has been added.
        setArguments(new Bundle());
    }
    
    // The activity is not used; this only delegates to the no-argument constructor.
    public GoodsDetailsFragment(Activity activity) {
        this();
    }
    
    private int position;
    private StoreGoodsBean bean;
    private View view;
    private ImageView one_img;
    private TextView one_name;
    private TextView one_price;
    private TextView one_old_price;
    private TextView one_inventory;
    private TextView one_click;
    private TextView one_integral;
    private WebView webView;
    
    public void setmId(String mId){
        getArguments().putString("mId", mId);
    }
    
    public void setPosition(int position){
        getArguments().putInt("position", position);
    }
    
    public void setBean(StoreGoodsBean bean){
        getArguments().putSerializable("bean", bean);
    }
    
    // 0：商品信息，1：商品详情网页
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getInt returns 0 when no position was stored, so a fragment without setPosition shows
        // the info page. The bean must have been set, because both pages read from it.
        position = getArguments().getInt("position");
        bean = (StoreGoodsBean) getArguments().getSerializable("bean");
        switch(position){
        case 0:
            view = inflater.inflate(R.layout.fragment_goods_details_one, null);
            one_img = (ImageView) view.findViewById(R.id.fragment_goods_details_img);
            one_name = (TextView) view.findViewById(R.id.fragment_goods_details_name);
            one_price = (TextView) view.findViewById(R.id.fragment_goods_details_price);
            one_old_price = (TextView) view.findViewById(R.id.fragment_goods_details_old_price);
            one_inventory = (TextView) view.findViewById(R.id.fragment_goods_details_inventory);
            one_click = (TextView) view.findViewById(R.id.fragment_goods_details_clicks);
            one_integral = (TextView) view.findViewById(R.id.fragment_goods_details_integral);
            ImgUtil.getImageLoder(getActivity()).displayImage(bean.getImg(), one_img, ImgUtil.getIconOptions());
            one_name.setText(bean.getName());
            one_price.setText(bean.getPreferential_price());
            // Draws the market price struck through, next to the preferential price.
            one_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            one_old_price.setText(bean.getMarket_price());
            one_inventory.setText(bean.getInventory());
            one_click.setText(bean.getClick_count());
            // The rebate is shown with a leading plus, so "20" becomes "+20".
            one_integral.setText("+"+bean.getIntegral_rebate());
            break;
        case 1:
            view = inflater.inflate(R.layout.fragment_goods_details_two, null);
            webView = (WebView) view.findViewById(R.id.goods_details_web);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);// 支持js 
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存 
            // The HTML is rendered from the description string itself with a null base URL. Any
            // position other than 0 or 1 leaves view null.
            webView.loadDataWithBaseURL(null, bean.getDescription(), "text/html", "UTF-8", null);
            break;
        }
        return view;
    }
}
