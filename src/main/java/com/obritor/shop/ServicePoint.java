/*
 * Searches service centers and lists them by title. Choosing a region in another screen sets a
 * path of three ids and sends a GET request, and so does every edit of the search field. The reply
 * with request code 1 replaces the field data, rebuilds the list and shows an error tip when it
 * holds no centers. Tapping a row opens the detail screen, passing that center as an extra. The
 * field path stays null until a region is chosen.
 */
package com.obritor.shop;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.bean.ServerCenter;
import com.obritor.sheb.Sheb_quyu_activity;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 查询服务网点
 */
@ViewInject(R.layout.ui_service_point)
public class ServicePoint extends BaseActivity implements TextWatcher {

    /**
     * The last list received. The item click indexes it by position, so it must stay the list
     * handed to the adapter in setData2View.
     */
    List<ServerCenter> data;
    @ViewInject(R.id.err_tip)
    TextView err_tip;
    @ViewInject(R.id.list)
    ListView list;
    /**
     * The three region ids joined with hyphens, for example ids 11, 1101 and 110101 give
     * "11-1101-110101".
     */
    String path;
    @ViewInject(R.id.search_key)
    EditText search_key;
    @ViewInject(R.id.sel_address)
    TextView sel_address;
    String serach_r = null;

    @Override
    protected void initView() {
        setTitle("查询服务网点");
        // Registering this activity as its own watcher makes every change to the field call
        // load().
        search_key.addTextChangedListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ServerCenter center = data.get(position);
                Intent intent = new Intent(that, ServicePointDetails.class);
                intent.putExtra("data", center);
                startActivity(intent);

            }
        });
    }

    @Click(R.id.sel_address)
    //选择区域地址
    public void selAdd(View v) {
        Intent intent = new Intent(that, Sheb_quyu_activity.class);
        // 127 is the request code matched in onActivityResult, where result code 1007 marks a
        // chosen region.
        startActivityForResult(intent, 127);
    }


    void load() {
        // Request code 1 routes the reply to the case 1 branch of nofityUpdate, and the TypeToken
        // has the reply parsed as a list of ServerCenter.
        requestAsynGet(new NAction()
                .setUrl(ApiInterface.AROUND_CENTERS).setRequestCode(1)
                .setTypeToken(new TypeToken<List<ServerCenter>>() {
                })
                .put("serach_address", search_key)
                .put("path", path));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 127  //请求配置设备区域
                && resultCode == 1007) {
            String sf_id = data.getStringExtra("sf_id");
            String cs_id = data.getStringExtra("cs_id");
            String dq_id = data.getStringExtra("dq_id");
            path = String.format("%s-%s-%s", sf_id, cs_id, dq_id);
            sel_address.setText(data.getStringExtra("dizhi"));
            // setText fires onTextChanged, which calls load() as well, in addition to the explicit
            // load() below.
            search_key.setText(data.getStringExtra("dizhi"));
            load();
        }
        // Other request and result codes go straight to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Each reply replaces the whole list, so positions from earlier replies no longer
                // apply.
                data = (List<ServerCenter>) bean.Data();
                setData2View(data);
                // The tip is shown when the reply holds no centers and hidden otherwise.
                if (EmptyDeal.isEmpy(data)) {
                    err_tip.setVisibility(View.VISIBLE);
                } else {
                    err_tip.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void setData2View(final List<ServerCenter> data) {
        // A new adapter is built for each reply, and each row shows only the center's title.
        list.setAdapter(new ViewHolderAdapter<ServerCenter>(this, data, R.layout.item_server_center) {
            @Override
            public void fillView(ViewHodler holder, ServerCenter mItem, int position) {
                holder.setText(R.id.text, mItem.title);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This fires for programmatic text changes too, not only for typing.
        load();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
