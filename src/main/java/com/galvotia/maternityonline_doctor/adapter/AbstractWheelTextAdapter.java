package com.galvotia.maternityonline_doctor.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter that shows each item's text in the TextView itemTextResource of the layout itemResource
 * (itemTextResource 0: the layout itself is the TextView). Subclasses give the count and the texts.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private Context context;
    private int itemResource;
    private int itemTextResource;
    private int minTextSize;
    // the item TextViews created so far, for callers that resize the centred text
    private ArrayList<View> testViews = new ArrayList<View>();

    /**
     * @param maxTextSize size (sp) of the centred item's text; the callers set it themselves when scrolling stops
     * @param minTextSize size (sp) given to each item's text when its view is created
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.minTextSize = minTextSize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
            TextView created = getTextView(convertView);
            if (created != null) {
                created.setTextSize(minTextSize);
                testViews.add(created);
            }
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    private TextView getTextView(View view) {
        if (itemTextResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        return (TextView) view.findViewById(itemTextResource);
    }

    public ArrayList<View> getTestViews() {
        return testViews;
    }

    // The wheel reads the items again each time it draws, so no observer is kept or told.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
