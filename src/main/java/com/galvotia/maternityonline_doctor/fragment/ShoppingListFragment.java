/*
 * Shows one tab of a shopping order list: it reads a tab position and a list of ShoppingListBean
 * from its arguments, filters the list by status and binds the result to a ListView. Position 0
 * keeps beans whose status is "1" or "2" and uses ShoppingListFragmentAdapter; any other position
 * keeps status "4" and uses ShoppingListFragmentTwoAdapter. setPosition and setList must be called
 * before the view is created, because onCreateView reads both from the arguments.
 */
package com.galvotia.maternityonline_doctor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.ShoppingListFragmentAdapter;
import com.galvotia.maternityonline_doctor.adapter.ShoppingListFragmentTwoAdapter;
import com.galvotia.maternityonline_doctor.bean.ShoppingListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingListFragment extends Fragment {
    private Activity mContext;
    private View view;
    private ListView listView;
    private int position;
    private List<ShoppingListBean> list;
    private List<ShoppingListBean> mList;

    private ShoppingListFragmentAdapter adapter;
    private ShoppingListFragmentTwoAdapter twoAdapter;

    // the system recreates the fragment with this constructor (e.g. on rotation); position and list come back in the arguments
    public ShoppingListFragment() {
        setArguments(new Bundle());
    }

    public ShoppingListFragment(Activity mContext) {
        this();
        this.mContext = mContext;
    }

    /**
     * Written only to the arguments; if it is never called, getInt yields 0 and the first tab is
     * shown.
     */
    public void setPosition(int position) {
        getArguments().putInt("position", position);
    }


    public void setList(List<ShoppingListBean> list) {
        // The cast requires a List implementation that is Serializable, such as ArrayList; any
        // other kind throws ClassCastException here.
        getArguments().putSerializable("list", (Serializable) list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        position = getArguments().getInt("position");
        // setList must have run, since the loops below call list.size() on this value.
        list = (List<ShoppingListBean>) getArguments().getSerializable("list");
        view = inflater.inflate(R.layout.fragment_shopping_list, null);
        listView = (ListView) view.findViewById(R.id.fragment_shopping_list_mylist);
        if (position == 0) {
            mList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Status is matched as a string, with the constant on the left so a null status is
                // simply excluded; beans with any other status are left out of this tab.
                if ("1".equals(list.get(i).getStatus())
                        || "2".equals(list.get(i).getStatus())) {
                    // Builds a new bean through seven setters instead of adding the source bean,
                    // so the adapter receives its own objects.
                    ShoppingListBean bean = new ShoppingListBean();
                    bean.setId(list.get(i).getId());
                    bean.setUser_id(list.get(i).getUser_id());
                    bean.setOrder_id(list.get(i).getOrder_id());
                    bean.setActual_price(list.get(i).getActual_price());
                    bean.setStatus(list.get(i).getStatus());
                    bean.setOrders(list.get(i).getOrders());
                    bean.setOrder_sell_phone(list.get(i).getOrder_sell_phone());
                    mList.add(bean);
                }
            }
            adapter = new ShoppingListFragmentAdapter(mContext, mList);
            listView.setAdapter(adapter);
        } else {
            mList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // The second tab keeps only status "4", so a bean never appears in both tabs.
                if ("4".equals(list.get(i).getStatus())) {
                    ShoppingListBean bean = new ShoppingListBean();
                    bean.setId(list.get(i).getId());
                    bean.setUser_id(list.get(i).getUser_id());
                    bean.setOrder_id(list.get(i).getOrder_id());
                    bean.setActual_price(list.get(i).getActual_price());
                    bean.setStatus(list.get(i).getStatus());
                    bean.setOrders(list.get(i).getOrders());
                    bean.setOrder_sell_phone(list.get(i).getOrder_sell_phone());
                    mList.add(bean);
                }
            }
            twoAdapter = new ShoppingListFragmentTwoAdapter(mContext, mList);
            listView.setAdapter(twoAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        return view;
    }
}
