/*
 * Manages the user's delivery addresses as a paged, pull-to-refresh list. loadData fetches one
 * page from USER_ADDRESS, and nofityUpdate hands it to the list. Each row lets the user make that
 * address the default, delete it after a confirm dialog, or open WZ_geren_adddizhi_Activity to
 * edit it. The default and delete requests use codes 0x03 and 0x02, and their status-1 replies
 * reload the list, as does onResume, so edits made elsewhere appear on return. When started with
 * mode "选地址", tapping a row returns that address under the "dizhi" extra with result code 1008 and
 * closes the screen.
 */
package com.obritor.wz_geren;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_diz;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_wz_geren_dizhiguanli)
public class WZ_geren_dizhigl_Activity extends PagingActivity {
    @ViewInject(R.id.list)
    PullToRefreshListView dizhiguanli_liebiao;
    @ViewInject(value = R.id.tianjiaxindizhi_tv, click = "tianjiadizhi")
    TextView tianjiaxindizhi_tv;
    /**
     * Holds the latest page reply; the pick-mode click handler reads mData from the base class
     * instead.
     */
    List<Geren_wz_diz> geren_dizs = new ArrayList<>();
    /**
     * Holds the open delete dialog so both of its buttons can dismiss it.
     */
    Dialog dialog;

    @Override
    public void initView() {
        setTitle("管理收货地址");
        setPullListener(dizhiguanli_liebiao);
        // BOTH allows pulling down to refresh and pulling up to load the next page.
        dizhiguanli_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
        // The empty view shows "暂无地址信息" when the list has no rows.
        UiUtils.addEmptyView(this, dizhiguanli_liebiao.getRefreshableView(),
                "暂无地址信息");
    }

    @Override
    public void loadData(int curPage) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_ADDRESS);
        // The page number goes to the server as "p", so each page request asks for one slice of
        // the addresses.
        action.put("p", curPage);
        action.setRequestCode(0x01);
        action.setTypeToken(new TypeToken<List<Geren_wz_diz>>() {
        });
        requestAsynGet(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 0x01:
                geren_dizs = (List<Geren_wz_diz>) bean.Data();
                setDataToView(geren_dizs, dizhiguanli_liebiao.getRefreshableView());
                // The row click handler is attached only in pick mode; in normal mode tapping a
                // row does nothing, and the row's own buttons do the work.
                if ("选地址".equals(getIntent().getStringExtra("mode"))) {
                    dizhiguanli_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            // Subtracts 1 because position counts the pull-to-refresh header row.
                            intent.putExtra("dizhi", (Geren_wz_diz) mData.get(position - 1));
                            // 1008 is the result code the calling screen receives along with the
                            // chosen address.
                            setResult(1008, intent);
                            finish();
                        }
                    });
                }
                break;
            case 0x02:
                UiUtils.shortM(bean.msg);
                // A failed delete or default change only shows the server message; status 1
                // reloads from the current page setup.
                if (bean.status == 1) {
                    reshPage();
                }
                break;
            case 0x03:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        return new ViewHolderAdapter<Geren_wz_diz>(this, mData, R.layout.item_wz_geren_dizhiguanli) {

            @Override
            public void fillView(ViewHodler holder, final Geren_wz_diz mItem,
                                 int position) {
                TextView consigneeName = (TextView) holder.getView(R.id.consigneeName);/////////联系人姓名
                TextView consigneePhone = (TextView) holder.getView(R.id.consigneePhone);/////////联系人手机
                TextView consigneeAdress = (TextView) holder.getView(R.id.consigneeAdress);/////////收货地址
                final CheckBox setdefault = (CheckBox) holder.getView(R.id.setdefault);////设置为默认地址
                TextView modify = (TextView) holder.getView(R.id.modify);///////修改地址
                TextView delete = (TextView) holder.getView(R.id.delete);///删除地址


                consigneeName.setText(mItem.getUsername());
                consigneePhone.setText(mItem.getTelephone());
                consigneeAdress.setText(mItem.getAddress());
                // Only a default_address of exactly "1" shows as checked; any other value leaves
                // the box clear.
                setdefault.setChecked(mItem.getDefault_address().equals("1"));


                setdefault.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The CheckBox has already toggled when the click arrives, so checked
                        // means the row was not the default and is now requested as one; unchecked
                        // means the user tapped the current default, which is checked again so a
                        // default cannot be cleared here.
                        if (setdefault.isChecked()) {
                            def(mItem.getId());
                        } else {
                            setdefault.setChecked(true);
                        }
                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The confirm button sends the delete and then closes the dialog; the
                        // cancel button only closes it.
                        dialog = UiUtils.createDialog(WZ_geren_dizhigl_Activity.this, true, "是否删除该地址", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                del(mItem.getId());
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });


                modify.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The edit screen gets the address Id and the "编辑收货地址" title, while
                        // tianjiadizhi passes only a title, with no Id.
                        Intent intent = new Intent(getApplicationContext(), WZ_geren_adddizhi_Activity.class);
                        intent.putExtra("Id", mItem.getId());
                        intent.putExtra("Dizhi", "编辑收货地址");
                        startActivity(intent);
                    }
                });

            }
        };
    }

    /**
     * Bound to tianjiaxindizhi_tv through its click attribute in the field annotation.
     */
    public void tianjiadizhi(View v) {
        Intent intent = new Intent(getApplicationContext(), WZ_geren_adddizhi_Activity.class);
        intent.putExtra("Dizhi", "添加新地址");
        startActivity(intent);
    }

    private void del(String id) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_DEL);
        action.setRequestCode(0x02);
        action.put("id", id);
        // Sent with code 0x02, so its reply lands in the branch that shows the message and reloads
        // on success.
        requestAsynGet(action);
    }

    private void def(String id) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_SETDEFAULT);
        action.setRequestCode(0x03);
        action.put("id", id);
        // Sent with code 0x03; the reload on success redraws every row, so the previous default
        // loses its check.
        requestAsynGet(action);
    }

    @Override
    protected void onResume() {
        // Reloads every time the screen comes to the front, including its first start, since
        // initView itself starts no request; returning from the add or edit screen therefore shows
        // fresh data.
        reshPage();
        super.onResume();
    }
}
