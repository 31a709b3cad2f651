/*
 * Lists the StoreGoodsBean items given through setList, shows the "nothing" text instead when the
 * list is empty, and opens GoodsDetailsActivity for a tapped item. position and list are kept in
 * the arguments bundle created by the no-argument constructor and read back in onCreateView. When
 * the details screen returns with request code 1003, the adapter redraws the same list.
 */
package com.galvotia.maternityonline_doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.activity.GoodsDetailsActivity;
import com.galvotia.maternityonline_doctor.adapter.OrderListFragmentAdapter;
import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ValidFragment")
public class OrderListFragment extends Fragment {

    private int position;
    private ListView listView;
    private View view;
    private Activity mContext;
    private List<StoreGoodsBean> list;
    private OrderListFragmentAdapter adapter;
    private TextView nothing;

    // the system recreates the fragment with this constructor (e.g. on rotation); position and list come back in the arguments
    public OrderListFragment() {
        // The setters put values into this bundle rather than calling setArguments, so they also
        // work after the fragment has been added.
        setArguments(new Bundle());
    }

    public OrderListFragment(Activity mContext) {
        this();
        // Only an initial value; onCreateView replaces it with getActivity().
        this.mContext = mContext;
    }

    public void setPosition(int position){
        getArguments().putInt("position", position);
    }

    public void setList(List<StoreGoodsBean> list){
        // The cast requires a Serializable list implementation such as ArrayList; any other list
        // throws ClassCastException here.
        getArguments().putSerializable("list", (Serializable) list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        position = getArguments().getInt("position");
        // setList must have run before the view is built, because list.size() below is read
        // without a null check.
        list = (List<StoreGoodsBean>) getArguments().getSerializable("list");

        view = inflater.inflate(R.layout.fragment_order_list,null);
        listView = (ListView) view.findViewById(R.id.fragment_order_list_mylist);
        nothing = (TextView) view.findViewById(R.id.store_nothing);

        // An empty list still gets an adapter below; only the visibility of the list and the
        // "nothing" text differs.
        if(list.size()==0){
            listView.setVisibility(View.GONE);
            nothing.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            nothing.setVisibility(View.GONE);
        }

        adapter = new OrderListFragmentAdapter(mContext, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GoodsDetailsActivity.class);
                Bundle bundle = new Bundle();
                // position here is the tapped row and shadows the field. "collect" is sent empty
                // and "from" is "orderlist".
                bundle.putSerializable("id", list.get(position).getId());
                intent.putExtra("collect", "");
                intent.putExtra("from", "orderlist");
                intent.putExtras(bundle);
                // Started on the activity, so the result with request code 1003 goes to the
                // activity's onActivityResult. This fragment's override runs only if the activity
                // passes the result on.
                mContext.startActivityForResult(intent, 1003);
                mContext.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case 1003:
                // resultCode is ignored and no data is reloaded; the adapter redraws from the same
                // list object.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
