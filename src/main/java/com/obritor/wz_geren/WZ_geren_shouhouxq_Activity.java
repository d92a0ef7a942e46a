/*
 * Shows an order details screen under the title set in initView. Its paging hooks do no work:
 * loadData sends nothing and getAdapter returns null. In nofityUpdate, codes 2 and 3 show the
 * server message and reload the page on status 1, while code 1 only reads the status into a local.
 */
package com.obritor.wz_geren;

import android.widget.BaseAdapter;

import com.obritor.bean.Geren_wz_dingd;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_wz_geren_shouhouxq)
public class WZ_geren_shouhouxq_Activity extends PagingActivity {
    /**
     * Starts empty, and no method in this class adds to it.
     */
    List<Geren_wz_dingd> geren_dds = new ArrayList<>();

    @Override
    public void initView() {
        setTitle("订单详情");
    }


    @Override
    public void loadData(int curPage) {

    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                int l = bean.status;
                break;
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;
            case 3:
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
        return null;
    }

    private void del(String id) {

    }

    private void def(String id) {
    }
}
