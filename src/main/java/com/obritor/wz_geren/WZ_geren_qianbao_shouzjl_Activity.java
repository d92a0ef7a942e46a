/*
 * Shows a paged, pull-to-refresh list of wallet records (top-ups, withdrawals and refunds) that
 * can be filtered by a date picked in a dialog. PagingActivity calls loadData with a page index,
 * and loadRecordPage sends a GET carrying that page and the add_time filter. nofityUpdate code 1
 * stores the parsed list and passes it to setDataToView. Tapping a pending withdrawal offers to
 * cancel it: del posts the cancel, and code 2 reloads through reshPage on success. Picking a date
 * writes add_time and also reloads, so every later page request carries the filter.
 */
package com.obritor.wz_geren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_shouz;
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
import java.util.Calendar;
import java.util.List;

public class WZ_geren_qianbao_shouzjl_Activity extends PagingActivity<Geren_wz_shouz> implements View.OnClickListener {


    @ViewInject(R.id.list)
    PullToRefreshListView list;
    /**
     * Replaced by each list response in nofityUpdate. getAdapter binds its adapter to whatever
     * list this field holds at that moment.
     */
    List<Geren_wz_shouz> shouzjls = new ArrayList<>();

    int unusedCount;

    @ViewInject(click = "onClick", value = R.id.titlebarTxt)
    TextView titlebarTxt;

    @ViewInject(R.id.shijian_te)
    TextView shijian_te;
    @ViewInject(click = "onClick", value = R.id.shijian)
    LinearLayout shijian;
    @ViewInject(click = "onClick", value = R.id.rightText)
    TextView rightText;
    AlertDialog timeDialog;
    DatePicker datePicker1;
    Button time_queding_tv;
    Calendar calendar = null;
    int year, month, day;
    /**
     * Sent with every list request. It starts empty, and only the date dialog sets it, as
     * year-MM-dd with month and day zero-padded.
     */
    String add_time = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_wz_geren_zijgl_shouzjl);
        super.onCreate(savedInstanceState);
        setTitle(" 收支记录  ");
        setPullListener(list);
        list.setMode(PullToRefreshBase.Mode.BOTH);
        UiUtils.addEmptyView(this, list.getRefreshableView(), "暂无记录信息");
        reshPage();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // mData is read at position - 1, so each list row position is taken as one ahead
                // of its data index. Only a record of type "2" whose status text is "待处理" gets the
                // cancel prompt; taps on other rows do nothing.
                if (mData.get(position - 1).getType().equals("2") && mData.get(position - 1).getStatus_text().equals("待处理"))
                    dialog = UiUtils.createDialog(WZ_geren_qianbao_shouzjl_Activity.this, true, "是否取消提现", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id comes through the final position. The dialog closes right
                            // away, and the server reply arrives later in nofityUpdate under code
                            // 2.
                            del(mData.get(position - 1).getId());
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.shijian:
                showTimeDialog();

                break;
        }
    }

    @Override
    public void loadData(int pageIndex) {
        loadRecordPage(pageIndex);
    }

    /**
     * Kept as a field so the button listeners built inside onItemClick can dismiss the dialog they
     * belong to.
     */
    Dialog dialog;

    @Override
    public BaseAdapter getAdapter(List mData) {
        // Each row shows the record number, the status text in parentheses and the time. The
        // record type then decides the label, the sign and the colour of the amount.
        return new ViewHolderAdapter<Geren_wz_shouz>(this, shouzjls, R.layout.item_wz_geren_shouzjl) {

            @Override
            public void fillView(ViewHodler holder, Geren_wz_shouz mItem, int position) {
                holder.setText(R.id.shouzjl_danhao, mItem.getRecharge_num());
                holder.setText(R.id.shouzjl_status_text, "(" + mItem.getStatus_text() + ")");
                holder.setText(R.id.shouzjl_time, mItem.getAdd_time());
                // Top-ups always get a "+" sign. The colour is set only for the statuses "充值失败"
                // (text5) and "充值成功" (lvse); other statuses set no colour.
                if (mItem.getType().equals("1")) {//充值记录
                    holder.setText(R.id.type, "充值");
                    if (mItem.getStatus_text().equals("充值失败")) {
                        holder.setTextColor(R.id.shouzjl_price, getResources().getColor(R.color.text5));
                    } else if (mItem.getStatus_text().equals("充值成功")) {
                        holder.setTextColor(R.id.shouzjl_price, getResources().getColor(R.color.lvse));
                    }
                    holder.setText(R.id.shouzjl_price, "+" + mItem.getMoney());
                } else if (mItem.getType().equals("2")) {//提现
                    holder.setText(R.id.type, "提现");
                    holder.setTextColor(R.id.shouzjl_price, getResources().getColor(R.color.main));
                    holder.setText(R.id.shouzjl_price, "-" + mItem.getMoney());
                } else if (mItem.getType().equals("3")) {//退款,购买产品不成功
                    holder.setText(R.id.type, "退款");
                    holder.setTextColor(R.id.shouzjl_price, getResources().getColor(R.color.lvse));
                    holder.setText(R.id.shouzjl_price, "+" + mItem.getMoney());
                }


            }
        };
    }

    /**
     * Uses request code 2, so nofityUpdate shows the server message and reloads the list on
     * success.
     */
    private void del(String id) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.CANCEL_BALANCE);
        action.setRequestCode(2);
        action.put("id", id);
        requestAsynPost(action);
    }


    /* 列表  财务管理*/
    private void loadRecordPage(int page) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_RECORD);
        action.setRequestCode(1);
        // p is the page index supplied by PagingActivity. add_time is sent even when it is empty.
        action.put("p", page);
        action.put("add_time", add_time);
        // Tells the parser to build a List<Geren_wz_shouz>, which nofityUpdate then casts
        // bean.Data() to.
        action.setTypeToken(new TypeToken<List<Geren_wz_shouz>>() {
        });
        requestAsynGet(action);
    }


    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // The list is assigned before status is checked, and only a status of 1 pushes it
                // to the view.
                shouzjls = (List<Geren_wz_shouz>) bean.Data();
                if (bean.status == 1) {
                    setDataToView(shouzjls, list.getRefreshableView());

                }

                break;
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;


        }
        super.nofityUpdate(requestCode, bean);
    }

    public void showTimeDialog() {

         /* 选择时间部分  */
        timeDialog = new AlertDialog.Builder(this).create();
        Window window = timeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();    //此处可以设置dialog显示的位置
        lp.dimAmount = 0.0f;     //去除遮罩效果
        window.setGravity(Gravity.CENTER);  //-- 设置显示位置在中间
        window.setAttributes(lp);

        // The window's content is replaced only after show(), and the picker and button are then
        // looked up in that window, so these calls must keep this order.
        timeDialog.show();
        timeDialog.setCanceledOnTouchOutside(true);  //--点击其他区域时取消该dialog
        window.setContentView(R.layout.dialog_timetwo);

        // A new dialog and new view lookups are made on every call, so datePicker1 and timeDialog
        // always refer to the latest dialog.
        datePicker1 = (DatePicker) window.findViewById(R.id.datePicker1);
        time_queding_tv = (Button) window.findViewById(R.id.time_queding_tv);
        OnClicLisers cl = new OnClicLisers();
        time_queding_tv.setOnClickListener(cl);
    }

    class OnClicLisers implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The four branches below zero-pad any month or day under 10. For example, picker
            // month index 2 and day 7 give month 3, and the branch where both are small writes
            // year-03-07. Month 11 with day 25 is written unpadded.
            year = datePicker1.getYear();
            // DatePicker months start at 0, hence the +1.
            month = datePicker1.getMonth() + 1;
            day = datePicker1.getDayOfMonth();
            //日期时间问题
            if (month < 10 && day >= 10) {
                shijian_te.setText(year + "-" + "0" + month + "-" + day);
                add_time = year + "-" + "0" + month + "-" + day;
            } else if (month >= 10 && day < 10) {
                shijian_te.setText(year + "-" + month + "-" + "0" + day);
                add_time = year + "-" + month + "-" + "0" + day;
            } else if (month < 10 && day < 10) {
                shijian_te.setText(year + "-" + "0" + month + "-" + "0" + day);
                add_time = year + "-" + "0" + month + "-" + "0" + day;
            } else {
                shijian_te.setText(year + "-" + month + "-" + day);
                add_time = year + "-" + month + "-" + day;
            }


            // The list reloads with the new add_time before the dialog closes.
            reshPage();
            timeDialog.dismiss();
        }

    }


}
