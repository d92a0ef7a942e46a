/*
 * Lists the alarm entries stored in the device settings and lets the user switch each one on or
 * off in place. loadData reads the list through Config, hands it to the paging base and wires row
 * clicks to open the edit screen with the entry index; the add button opens it in add mode. A
 * toggle click rewrites that entry's enabled field and posts the whole list to LOAD_83 with
 * request code 1, and nofityUpdate stores it on status 1. onResume refreshes the page, so entries
 * saved by the edit screen appear on return.
 */
package com.obritor.sheb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.google.gson.Gson;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_sheb_chiyao2)
public class Sheb_naozhonglb_activity extends PagingActivity {
    @ViewInject(R.id.list)
    PullToRefreshListView chiyaoguanli_liebiao;
    @ViewInject(click = "tianjiadizhi", value = R.id.tianjiaxindizhi_tv)
    TextView tianjiaxindizhi_tv;
    /**
     * Shared by the adapter, the toggle handler and wanc; replaced by the stored list on each
     * loadData.
     */
    List<String> remind = new ArrayList<String>();
    /**
     * Device info whose settings receive remind after a successful save.
     */
    PeidaiRen ren;


    @Override
    public void initView() {
        setTitle(getIntent().getStringExtra("Bt"));
        setPullListener(chiyaoguanli_liebiao);
        UiUtils.addEmptyView(this, chiyaoguanli_liebiao.getRefreshableView(),
                "暂无闹钟信息");
    }


    @Override
    public void loadData(int page) {
        // The page number is ignored: the whole list comes from the locally stored device
        // settings.
        ren = Config.getDeviceInfo(this);
        remind = ren.setting.getREMIND();
        setDataToView(remind, chiyaoguanli_liebiao.getRefreshableView());
        // Pull-to-refresh is turned off since the list is read from local settings, not fetched.
        chiyaoguanli_liebiao.setMode(PullToRefreshBase.Mode.DISABLED);
        chiyaoguanli_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(Sheb_naozhonglb_activity.this, Sheb_naozhong2_activity.class);
                intent.putExtra("Bt", getIntent().getStringExtra("Bt"));
                // Subtracting one turns the row position into the reminder index, e.g. position 1
                // opens entry 0; "Type" "1" puts the edit screen in edit mode.
                intent.putExtra("Re", position - 1);
                intent.putExtra("Type", "1");
                startActivity(intent);
            }
        });
    }


    /**
     * Bound by the ViewInject click attribute on the add button; add mode needs no index.
     */
    public void tianjiadizhi(View v) {
        Intent intent = new Intent(this, Sheb_naozhong2_activity.class);
        intent.putExtra("Type", "0");

        intent.putExtra("Bt", getIntent().getStringExtra("Bt"));
        startActivity(intent);
    }


    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    ren.setting.setREMIND(remind);
                    Config.updateDeviceInfo(this, ren);
                }
                // The page is refreshed whether or not the save succeeded.
                reshPage();
                break;

            default:
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        // The adapter is built on the remind field, not on the mData argument.
        return new ViewHolderAdapter<String>(this, remind, R.layout.item_sheb_chiyao) {

            @Override
            public void fillView(final ViewHodler holder, final String mItem, final int position) {

                // Fields are time, enabled flag, repeat flag and the seven-character week string.
                final String[] rem = mItem.split("-");

                final ToggleButton sb_tb_cy = holder.getView(R.id.sb_tb_cy);
                holder.setText(R.id.sb_tex1_cy, rem[0]);

                if (rem[1].equals("1")) {
                    sb_tb_cy.setChecked(true);
                    // Keeping the toggle non-focusable lets the row still receive item clicks.
                    sb_tb_cy.setFocusable(false);
                } else {
                    sb_tb_cy.setChecked(false);
                    sb_tb_cy.setFocusable(false);
                }
                sb_tb_cy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sb_tb_cy.isChecked()) {
                            rem[1] = "1";
                        } else if (!sb_tb_cy.isChecked()) {

                            rem[1] = "0";

                        }

                        // The fields, with rem[1] changed, go with "-" to Utils.conn_arr and the
                        // result replaces the entry at position, then the whole list is posted.
                        remind.set(position, Utils.conn_arr(rem, "-"));
                        wanc();
                    }
                });

                if (rem[2].equals("0")) {
                    holder.setText(R.id.sb_tex2_cy, "不重复 ");


                } else if (!rem[2].equals("0")) {

                    // Each "1" in the week string adds its day name, e.g. "0111110" gives "一二三四五"
                    // and the text "重复, 一二三四五".
                    String days = "";
                    if (rem[3].substring(0, 1).trim().equals("1"))
                        days += "日";
                    if (rem[3].substring(1, 2).trim().equals("1"))
                        days += "一";
                    if (rem[3].substring(2, 3).trim().equals("1"))
                        days += "二";
                    if (rem[3].substring(3, 4).trim().equals("1"))
                        days += "三";
                    if (rem[3].substring(4, 5).trim().equals("1"))
                        days += "四";
                    if (rem[3].substring(5, 6).trim().equals("1"))
                        days += "五";
                    if (rem[3].substring(6, 7).trim().equals("1"))
                        days += "六";

                    holder.setText(R.id.sb_tex2_cy, "重复, " + days);

                }
            }

        };
    }

    /**
     * Posts the entire current list, not just the changed entry; the reply is handled in
     * nofityUpdate under request code 1.
     */
    private void wanc() {

        UiUtils.showLoadDialog(this);

        Gson gson = new Gson();
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_83);
        action.setRequestCode(1);
        action.put("remaid", gson.toJson(remind));
        requestAsynPost(action);


    }

    @Override
    protected void onResume() {
        // Refreshes on every resume, so changes saved on the edit screen show up when the user
        // returns.
        reshPage();
        super.onResume();
    }

}
