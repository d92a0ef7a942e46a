/*
 * Adds or edits one bank card for the user. initView reads the "Yhk" extra to choose the mode, and
 * in edit mode it loads the saved card (huoquxinxi, request code 3) to fill the form. Tapping the
 * bank field fetches the bank list (huoqu, code 2) and shows it in a drop-down, and a pick there
 * stores bankid. The submit button (tijiao, code 1) posts the form with bankid, plus id when
 * editing. All three replies come back through nofityUpdate, which branches on the request code.
 */
package com.obritor.wz_geren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_yinhangk;
import com.obritor.bean.Lay_yinhk;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.Pop_Adapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.PopList;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

//个人模块  --->  银行卡管理  --->  添加银行卡
public class WZ_geren_qianbao_tianjyhk_Activity extends BaseActivity
        implements View.OnClickListener {
    @ViewInject(R.id.yhk_lay_zh)
    LinearLayout yhk_lay_zh;//银行开户银行布局
    @ViewInject(R.id.titlebarTxt)
    TextView titlebarTxt;//标题
    @ViewInject(R.id.yhk_khr)
    EditText yhk_khr;//开户人
    @ViewInject(click = "huoqu", value = R.id.yhk_khh)
    EditText yhk_khh;//开户行
    @ViewInject(R.id.yhk_zh)
    EditText yhk_zh;//账户
    @ViewInject(R.id.yhk_kh)
    EditText yhk_kh;//卡号
    @ViewInject(click = "tijiao", value = R.id.yhk_bt)
    Button yhk_bt;//添加
    /**
     * Bank list from the latest code 2 reply; the drop-down listener reads it at click time to map
     * a row position to a bank.
     */
    List<Lay_yinhk> yhk = new ArrayList<Lay_yinhk>();
    Pop_Adapter filter1Adapter;
    PopList pop1;
    /**
     * id is set only in edit mode and stays null when adding. bankid comes either from the
     * drop-down pick or from the loaded card, and it is what gets sent as bank_id.
     */
    String id, bankid;//编辑账户详情id //开户银行id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyboard starts hidden and the window resizes when it opens; this and the layout are
        // set before super.onCreate is called, so keep that order.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.ui_wz_geren_zijgl_tianjyhk);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("Yhk"));
        // "添加银行卡" keeps add mode with an "添加" button, while "编辑银行卡" also takes the card id and
        // starts loading its details; any other value changes nothing here.
        if (intent.getStringExtra("Yhk").equals("添加银行卡")) {
            yhk_bt.setText("添加");
        } else if (intent.getStringExtra("Yhk").equals("编辑银行卡")) {
            id = intent.getStringExtra("Id");
            huoquxinxi();
            yhk_bt.setText("确定");
            yhk_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_selec));
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void tijiao(View view) {
        // A card number of 20 or more characters stops here with a toast and sends no request; 19
        // characters pass.
        if (yhk_kh.getText().toString().length() > 19) {
            UiUtils.shortM("银行卡长度应20位以下");
        } else {
            UiUtils.showLoadDialog(WZ_geren_qianbao_tianjyhk_Activity.this);
            NAction action = Config.getHomeNAction();
            action.setUrl(ApiInterface.USER_BANKUPDATE);
            action.setRequestCode(1);
            // Only edit mode sends id, so the same save request serves both adding and editing.
            if (id != null) {
                action.put("id", id);
            }
            action.put("account_user", yhk_khr.getText().toString());//户名
            action.put("account", yhk_kh.getText().toString());//卡号
            action.put("account_bank", yhk_zh.getText().toString());// 开户网点
            action.put("bank_id", bankid);//开户银行id
            requestAsynPost(action);
        }
    }

    public void huoqu(View view) {
        UiUtils.showLoadDialog(WZ_geren_qianbao_tianjyhk_Activity.this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_BANKCATEGORY);
        action.setRequestCode(2);
        action.setTypeToken(new TypeToken<List<Lay_yinhk>>() {
        });
        requestAsynGet(action);
    }

    public void huoquxinxi() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_BANKDETAIL);
        action.put("id", id);
        action.setRequestCode(3);
        action.setResultDataType(Geren_wz_yinhangk.class);
        requestAsynGet(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                // The server message is always shown, but only status 1 closes the screen; the
                // list screen then reloads on resume.
                if (bean.status == 1) {
                    finish();
                }
                break;
            case 2:
                yhk = (List<Lay_yinhk>) bean.Data();
                // The popup and its adapter are built on the first reply only; later taps reuse
                // them and just show the popup again under the bank field.
                if (pop1 == null) {
                    pop1 = new PopList(PopList.inflate(this, R.layout.lay_sclllist));
                    pop1.setAdapter(filter1Adapter = new Pop_Adapter<Lay_yinhk>(WZ_geren_qianbao_tianjyhk_Activity.this, yhk));
                }
                pop1.showAsDropDown(yhk_khh, 0, 1);
                pop1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The chosen row's id becomes bankid for the next submit and its title
                        // fills the bank field; the position is also passed to the adapter's
                        // setSeclection.
                        bankid = yhk.get(position).getId();
                        yhk_khh.setText(yhk.get(position).getTitle());
                        filter1Adapter.setSeclection(position);
                    }
                });
                break;
            case 3:
                // Loading the saved card also restores bankid, so saving without reopening the
                // bank list still sends the card's bank.
                if (bean.status == 1) {
                    Geren_wz_yinhangk yinhk = (Geren_wz_yinhangk) bean.Data();
                    yhk_khr.setText(yinhk.getAccount_user());//开户人
                    yhk_khh.setText(yinhk.getBank());//开户行
                    yhk_kh.setText(yinhk.getAccount());//卡号
                    yhk_zh.setText(yinhk.getAccount_bank());//账户
                    bankid = yinhk.getBank_id();
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }
}
