/*
 * Lists the user's devices page by page with pull-to-refresh, and lets each row be edited or
 * deleted. Paging goes through loadData, which calls huoqu to fetch the list under code 1.
 * onResume also calls huoqu, so the list reloads after returning from the add or edit screen.
 * Deleting asks for confirmation and sends code 2, and on success reshPage reloads the list;
 * nofityUpdate dispatches every reply by its code.
 */
package com.obritor.wz_geren;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_sheb;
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

@ViewInject(R.layout.ui_wz_geren_shebeiguanli)
public class WZ_geren_shebeigl_Activity extends PagingActivity {
    @ViewInject(R.id.list)
    PullToRefreshListView shebeiguanli_liebiao;

    @ViewInject(click = "tianjiashebei", value = R.id.tianjiashebei_tv)
    TextView tianjiashebei_tv;
    /**
     * Last device list received; each code 1 reply replaces it whole.
     */
    List<Geren_wz_sheb> geren_sbs = new ArrayList<>();

    @Override
    public void initView() {
        setTitle("管理设备");
        setPullListener(shebeiguanli_liebiao);
        // BOTH allows pulling from either end of the list.
        shebeiguanli_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
        UiUtils.addEmptyView(this, shebeiguanli_liebiao.getRefreshableView(), "暂无设备信息");
    }

    @Override
    public void loadData(int curPage) {
        huoqu();
    }

    @Override
    public void nofityUpdate(int what, BaseBean msg) {
        switch (what) {
            case 1:
                // The reply is typed as List<Geren_wz_sheb> by the TypeToken set in huoqu;
                // setDataToView hands it to the adapter built by getAdapter.
                geren_sbs = (List<Geren_wz_sheb>) (msg.Data());
                setDataToView(geren_sbs, shebeiguanli_liebiao
                        .getRefreshableView());
                break;
            case 2:
                UiUtils.shortM(msg.msg);
                // The server's message is shown either way; on a successful delete the list is
                // reloaded so the removed row disappears.
                if (msg.status == 1) {
                    reshPage();
                }
                break;
            case 3:
                UiUtils.shortM(msg.msg);
                if (msg.status == 1) {
                    reshPage();
                }
                break;
        }
        super.nofityUpdate(what, msg);
    }

    /**
     * Confirmation dialog is kept in a field so its button listeners, created before it exists,
     * can dismiss it; each delete tap replaces it.
     */
    Dialog dialog;

    @Override
    public BaseAdapter getAdapter(List mData) {
        return new ViewHolderAdapter<Geren_wz_sheb>(this, mData,
                R.layout.item_wz_geren_shebguanli) {

            @Override
            public void fillView(ViewHodler holder, final Geren_wz_sheb mItem, int position) {
                TextView num = (TextView) holder.getView(R.id.num);
                TextView content = (TextView) holder.getView(R.id.content);
                final TextView modify = (TextView) holder.getView(R.id.modify);
                final TextView delete = (TextView) holder.getView(R.id.delete);
                num.setText(mItem.getVins_no());
                content.setText(mItem.getRemark());
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog = UiUtils.createDialog(WZ_geren_shebeigl_Activity.this,
                                true, "是否删除该设备", new View.OnClickListener() {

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
                        // Editing passes the device id, which makes the add screen load the record
                        // and lock every field but the remark; the "Shebei" extra sets both its
                        // title and its mode.
                        Intent in = new Intent(getApplicationContext(),
                                WZ_geren_shebeigl_add_Activity.class);
                        in.putExtra("Id", mItem.getId());
                        in.putExtra("Shebei", "编辑设备");
                        startActivity(in);
                    }
                });
            }
        };
    }

    public void tianjiashebei(View v) {
        Intent in = new Intent(getApplicationContext(),
                WZ_geren_shebeigl_add_Activity.class);
        // No "Id" extra is sent, so the add screen binds a new device.
        in.putExtra("Shebei", "添加设备");
        startActivity(in);
    }

    /**
     * 删除
     */
    private void del(String id) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_DELDEVICE);
        action.setRequestCode(2);
        action.put("id", id);
        requestAsynGet(action);
    }

    private void def(String id) {// 默认

    }

    private void huoqu() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_DEVICE);
        action.setRequestCode(1);
        // Page number comes from the paging base class's curPage.
        action.put("p", curPage);
        action.setTypeToken(new TypeToken<List<Geren_wz_sheb>>() {
        });

        requestAsynGet(action);
    }

    @Override
    protected void onResume() {
        huoqu();
        super.onResume();
    }
}
