/*
 * Lets the user pick a city from a list stored in the shared Config store under "city". Tapping a
 * row writes that city's id and title into the shared "address" object held in Config, then
 * finishes. The choice travels back through that shared object, not through the result Intent,
 * which carries no data.
 */
package com.obritor.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obritor.base.Config;
import com.obritor.bean.Address;
import com.obritor.bean.Geren_city;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;

import java.util.List;

public class CitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.listview)
    ListView listview;

    List<Geren_city> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.list_act_layout);
        super.onCreate(savedInstanceState);
        setTitle("城市选择");
        // The list must already be stored in Config under "city" before this screen opens. Its
        // order sets the row positions used in onItemClick.
        cities = (List<Geren_city>) (Config.getData("city"));
        Logger.D(cities);
        setDataToView();
    }

    private void setDataToView() {
        listview.setAdapter(new CityAdapter(this, cities));
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = (Address) Config.getData("address");
        // position indexes cities directly because the adapter is built from the same list, so
        // rows and entries line up one to one.
        address.setCity(cities.get(position).getId());
        address.setCity_text(cities.get(position).getTitle());
        // Result code 99 is set with no data Intent, so the selection is visible only through the
        // changed address object.
        setResult(99);
        finish();
    }

    /**
     * Each row inflates textview_item and shows only the city title.
     */
    class CityAdapter extends ViewHolderAdapter<Geren_city> {

        public CityAdapter(Context context, List<Geren_city> data) {
            super(context, data, R.layout.textview_item);
        }

        @Override
        public void fillView(ViewHodler holder, Geren_city mItem, int position) {
            holder.setText(R.id.text1, mItem.getTitle());
        }
    }
}
