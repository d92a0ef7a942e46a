/*
 * Lists the user's bank cards page by page and lets the user add, edit, delete or set a default
 * card. The paging base calls loadData with a page number, which sends request code 1, and the
 * reply is shown through setDataToView. Delete and set-default both send request code 2 and reload
 * the list on success, and the list also reloads every time the screen returns through onResume.
 * When the "Bj" extra equals "点击返回", the screen works as a picker: row actions are hidden and
 * tapping a card returns its details to the caller with result code 1001.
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
import com.obritor.bean.Geren_wz_yinhangk;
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

//个人模块  --->  钱包  --->银行卡管理
@ViewInject(R.layout.ui_wz_geren_dizhiguanli)
public class WZ_geren_qianbao_yinhkgl_Activity extends PagingActivity<Geren_wz_yinhangk> {

    @ViewInject(click = "tianjiadizhi", value = R.id.tianjiaxindizhi_tv)
    TextView tianjiaxindizhi_tv;//添加银行卡账户
    @ViewInject(R.id.list)
    PullToRefreshListView list;
    /**
     * Cards from the latest list reply; the row click maps a position into this list.
     */
    List<Geren_wz_yinhangk> yinhks = new ArrayList<Geren_wz_yinhangk>();
    /**
     * Read once in initView; "点击返回" switches on picker mode for both the row layout and the row
     * click.
     */
    String bj;//标记
    /**
     * Holds the latest delete dialog so that its two buttons can dismiss it.
     */
    Dialog dialog;

    @Override
    public void initView() {
        setTitle("银行卡管理");
        setPullListener(list);
        UiUtils.addEmptyView(this, list.getRefreshableView(), "暂无银行卡信息");
        tianjiaxindizhi_tv.setText("添加银行卡账户");
        bj = getIntent().getStringExtra("Bj");
    }

    @Override
    public void loadData(int curPage) {
        huoqu(curPage);
    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        return new ViewHolderAdapter<Geren_wz_yinhangk>(WZ_geren_qianbao_yinhkgl_Activity.this,
                mData, R.layout.item_geren_zijgl_yinhkgl) {
            @Override
            public void fillView(ViewHodler holder,
                                 final Geren_wz_yinhangk mItem, int position) {
                TextView yhk_shoukr = holder.getView(R.id.yhk_shoukr);
                TextView yhk_yinh = holder.getView(R.id.yhk_yinh);
                TextView yhk_zhih = holder.getView(R.id.yhk_zhih);
                TextView yhk_hm = holder.getView(R.id.yhk_hm);
                final CheckBox setdefault = holder.getView(R.id.setdefault);
                TextView modify = holder.getView(R.id.modify);
                TextView delete = holder.getView(R.id.delete);
                // Picker mode hides modify, default and delete on every row.
                if (bj.equals("点击返回")) {
                    modify.setVisibility(View.GONE);
                    setdefault.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                } else {
                    modify.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                }
                // Only a Default_bank value of exactly "1" checks the box and any other value
                // unchecks it, so the box mirrors the server's default flag on each fill.
                if (mItem.getDefault_bank().equals("1")) {
                    setdefault.setChecked(true);
                } else {
                    setdefault.setChecked(false);
                }
                yhk_shoukr.setText(mItem.getAccount_user());
                yhk_yinh.setText(mItem.getBank());
                yhk_zhih.setText(mItem.getAccount_bank());
                yhk_hm.setText(mItem.getAccount());

                setdefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap that checks the box asks the server to make this card the default.
                        // A tap that unchecks it is undone at once, so the default can only move
                        // by checking another card.
                        if (setdefault.isChecked()) {
                            moren(mItem.getId());
                        } else {
                            setdefault.setChecked(true);
                        }
                    }
                });
                modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Edit opens the add/edit screen in edit mode with the card id, which that
                        // screen uses to load the card.
                        Intent intent = new Intent(getApplicationContext(),
                                WZ_geren_qianbao_tianjyhk_Activity.class);
                        intent.putExtra("Yhk", "编辑银行卡");
                        intent.putExtra("Id", mItem.getId());
                        startActivity(intent);
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion waits for the confirm button; cancel only closes the dialog.
                        dialog = UiUtils.createDialog(WZ_geren_qianbao_yinhkgl_Activity.this, true, "是否删除该银行卡", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deyhk(mItem.getId());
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

        };
    }

    public void tianjiadizhi(View view) {
        Intent intent = new Intent(getApplicationContext(),
                WZ_geren_qianbao_tianjyhk_Activity.class);//编辑银行卡返回同一个页面
        // This title text is what the add/edit screen compares against to pick add mode.
        intent.putExtra("Yhk", "添加银行卡");
        startActivity(intent);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                yinhks = (List<Geren_wz_yinhangk>) bean.Data();
                setDataToView(yinhks, list.getRefreshableView());//将list显示在listview上
                // After the first data reply, only pulling down from the top stays enabled.
                list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (bj.equals("点击返回")) {
                            Intent intent = new Intent();
                            // The click position counts one leading row ahead of the data, so
                            // position 1 maps to index 0 of yinhks.
                            intent.putExtra("Id", yinhks.get(position - 1).getId());
                            intent.putExtra("Name", yinhks.get(position - 1).getAccount_user());
                            intent.putExtra("Bank", yinhks.get(position - 1).getBank());
                            intent.putExtra("Member", yinhks.get(position - 1).getAccount());
                            intent.putExtra("Account_bank", yinhks.get(position - 1).getAccount_bank());
                            // The caller receives the id, holder name, bank, card number and
                            // branch under these keys with result code 1001, and then this screen
                            // closes.
                            setResult(1001, intent);
                            finish();
                        }
                    }
                });
                break;
            // Delete and set-default both arrive here under request code 2; each shows the server
            // message and reloads the list on success.
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();//可以实现下拉刷新
                }
                break;
            case 3:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();//可以实现下拉刷新
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume means cards added or edited in the other screen show up after
        // returning.
        reshPage();
        super.onResume();
    }

    private void huoqu(int page) {
        UiUtils.showLoadDialog(WZ_geren_qianbao_yinhkgl_Activity.this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_BANKCARDS_LISTS);
        // "p" carries the page number that the paging base passed to loadData.
        action.put("p", page);//p/页数
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<List<Geren_wz_yinhangk>>() {
        });
        requestAsynGet(action);
    }

    private void deyhk(String id) {
        UiUtils.showLoadDialog(WZ_geren_qianbao_yinhkgl_Activity.this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_BANKDEL);
        action.setRequestCode(2);
        action.put("id", id);
        requestAsynGet(action);
    }

    private void moren(String id) {
        UiUtils.showLoadDialog(WZ_geren_qianbao_yinhkgl_Activity.this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_BANKDEFAULT);
        // Uses request code 2, the same as delete, so its reply is handled by the same branch.
        action.setRequestCode(2);
        action.put("id", id);
        requestAsynGet(action);
    }

}
