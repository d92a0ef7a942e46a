/*
 * Wraps an inflated layout in a full-screen popup with a list. Tapping a row marks it selected in
 * the adapter, dismisses the popup, and then passes the click on to an optional outside listener.
 * The content view must hold R.id.list and R.id.out, or init fails on a null view.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.Pop_Adapter;

public class PopList extends PopupWindow implements AdapterView.OnItemClickListener {
    ListView list;
    Pop_Adapter adapter;

    public PopList(View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        init(contentView);
    }

    private void init(View view) {
        // The popup gets a background so that, together with setOutsideTouchable, touches outside
        // it can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        list = (ListView) view.findViewById(R.id.list);
        view.findViewById(R.id.out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        list.setOnItemClickListener(this);
    }

    /**
     * Inflates with no parent, so the root's layout_* attributes are not applied.
     */
    public static View inflate(Context context, int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public void setAdapter(Pop_Adapter adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    public Pop_Adapter getAdapter() {
        return adapter;
    }

    /**
     * Needs setAdapter to have been called first; until then adapter is null.
     */
    public void select(int i) {
        adapter.setSeclection(i);
    }

    AdapterView.OnItemClickListener lin;

    public void setOnItemClickListener(AdapterView.OnItemClickListener lin) {
        this.lin = lin;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is recorded before the popup closes and before the outside listener runs,
        // so that listener already sees the new selection.
        adapter.setSeclection(position);
        dismiss();
        if (lin != null) {
            lin.onItemClick(parent, view, position, id);
        }
    }
}
