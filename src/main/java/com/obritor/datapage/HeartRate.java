/*
 * Shows heart-rate history in a WebView that loads a bundled HTML page, and fills that page from
 * the local instruction database. initView registers with DataSync for heart-rate pushes, shows a
 * loading dialog and starts the page load. The page's onPageFinished sets page_loaded and runs the
 * first initPage; before that, initPage returns at once. Each initPage reads the newest 100
 * type-14 records for the logged-in vins_no, then sends the series through addHeart and a
 * min/average/max summary through setNum. The static device_state, written by SheBeiFrag, decides
 * whether the headline shows the latest reading or a status text.
 */
package com.obritor.datapage;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.MyDB;
import com.obritor.bean.Instruction;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.db.orm.dao.AbDBDaoImpl;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.List;

@ViewInject(R.layout.ui_heart_rate)
public class HeartRate extends BaseFragment implements DataSync.NotifyListener {
    /**
     * Status code shared with SheBeiFrag, which only writes 1 to 3; code 1 shows a reading, and
     * any other code indexes stateText.
     */
    public static int device_state = 0;// 设备状态

    @ViewInject(R.id.web)
    private WebView web;
    public static HeartRate HEART;
    String url = null;
    /**
     * Indexed by device_state for any code other than 1; index 1 stays blank because code 1 shows
     * a number instead.
     */
    String[] stateText = new String[]{"已关机","","未佩戴","已关机"};
    @Override
    public void initView() {
        url = "file:///android_asset/home/heartRate.html";
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.SECOND, 0);
        HEART = this;
        db = MyDB.createInstruction(that);
        DataSync.registUpdate(this, DataSync.HEART_RATE);
        DataSync.getInstance(that).locStatus(true);
        // Closed by closeDialog once the page finishes loading or fails to load.
        dialog = UiUtils.showLoad(that, "正在获取数据..");
        // heartStatus gets false while the page is shown and true when it is paused or hidden, as
        // onResume, onHiddenChanged and onPause pass it.
        DataSync.getInstance(that).heartStatus(false);
        showWeb();
		web.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});//禁用长按 复制
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows initView, which has already started the load, so the refresh is
        // skipped once; later resumes redraw from the database and ask for the device status.
        if(!isFirst){
            initPage();
            DataSync.getInstance(that).getStatus();
        }
        isFirst = false;
        if(isVisible()){
            DataSync.getInstance(that).heartStatus(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.E("心率页面：" + hidden);
        DataSync.getInstance(that).heartStatus(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataSync.getInstance(that).heartStatus(true);
    }

    @Override
    public void onDestroyView() {
        DataSync.unregistUpdate(this, DataSync.HEART_RATE);
        super.onDestroyView();
    }

    Dialog dialog;
    boolean isFirst = true;

    @Override
    public void receiveData(int requestCode, Object data) {
        // A status change redraws too, because the headline depends on device_state as well as on
        // the stored readings.
        if (requestCode == DataSync.DEVICE_STATUS||requestCode==DataSync.HEART_RATE) {
            Logger.E("==心率数据更新..");
            initPage();
        }
    }

    void closeDialog() {
        if (dialog != null)
            dialog.cancel();
    }

    boolean page_loaded = false;

    private void showWeb() {
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowFileAccess(true);// 支持文件访问
        web.loadUrl(url);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set before initPage, which returns early until this flag is true, so nothing is
                // sent to the page before it has loaded.
                page_loaded = true;
                initPage();
                closeDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                UiUtils.shortM("加载失败!");
                super.onReceivedError(view, errorCode, description, failingUrl);
                closeDialog();
            }
        });

    }

    AbDBDaoImpl<Instruction> db;
    String queryCond;
    Calendar temp = Calendar.getInstance();
    /**
     * Last series sent to the page; initPage compares against it so addHeart runs only when the
     * readings change.
     */
    double[] old_rate;

    /**
     * synchronized because it is reached from onPageFinished, onResume and receiveData, which all
     * share db, queryCond and old_rate.
     */
    public synchronized void initPage() {
        // Pins page text at 100% so the system font scale does not change the layout.
        web.getSettings().setTextZoom(100);
        if (!page_loaded)
            return;
        GuidePage.showGuide(that,getClass().getName());
        db.startReadableDatabase();
        queryCond = "type=14 ";
        queryCond += " AND vins_no='" + Config.getLoginInfo().getVins_no() + "'";
        Logger.E("查询最新的100条心率:" + queryCond);
        // Rows come newest first, so the loop below walks them backwards to build an oldest-first
        // series.
        List<Instruction> rates = db
                .queryList(null, queryCond, null, null, null, "add_time desc limit 100 offset 0", null);
        boolean data_new = false;
        if (!EmptyDeal.isEmpy(rates)) {
            double[] rate = new double[rates.size()];
            // Seeds chosen so that the first sample replaces both bounds.
            double max = Integer.MIN_VALUE;
            double min = Integer.MAX_VALUE;
            double ave = 0;
            // Example: rows 80, 75, 70 (newest first) give rate = [70, 75, 80], min 70, max 80 and
            // ave 75; with device_state 1 the headline is 80. Each getHeart()[1] must be numeric
            // text, or parseDouble throws.
            for (int i = rates.size() - 1; i >= 0; i--) {
                int index = rates.size() - i - 1;
                rate[index] = Double.parseDouble(rates.get(i).getHeart()[1]);
                max = Math.max(rate[index], max);
                min = Math.min(rate[index], min);
                ave += rate[index];
                // data_new becomes true when there was no earlier series, when the length changed,
                // or when any position differs from old_rate.
                if (EmptyDeal.isEmpy(old_rate))
                    data_new = true;
                else if (rate.length != old_rate.length) {
                    data_new = true;
                } else if (rate.length == old_rate.length) {
                    if (rate[index] != old_rate[index]) {
                        data_new = true;
                    }
                }
            }
            ave = ave / rate.length;
            if (old_rate == null || data_new) {
                old_rate = rate;
                addHeart(rate);
            }
            // The int cast drops the fraction, so 72.9 shows as 72; min, ave and max are cut the
            // same way below.
            Object num = device_state==1?(int)rate[rate.length - 1]: stateText[device_state];
            setNum(JsonDeal.object2Json(new Info(num, (int) min + "", (int) ave + "", (int) max + "")));
        }else {
            // With no records, the chart gets 30 zero points and the summary gets all zeros.
            old_rate = new double[30];
            addHeart(old_rate);
            String num=device_state==1?"暂无数据":stateText[device_state];
            setNum(JsonDeal.object2Json(new Info(num, "0", "0", "0")));
        }
        Logger.E(JsonDeal.object2Json(rates));
        db.closeDatabase();
    }

    /**
     * JSON payload for the page's setnum: num is the headline, last the minimum, middle the
     * average and hight the maximum, the last three as whole-number text.
     */
    static class Info {
        public Object num;
        public String last;
        public String middle;
        public String hight;

        public Info(Object num, String last, String middle, String hight) {
            this.num = num;
            this.last = last;
            this.middle = middle;
            this.hight = hight;
        }
    }

    /**
     * Turns each value into a five-item row [0, value, false, false, time + i] and passes all rows
     * as JSON to the page's addHeart; values [70, 75] at time T give rows ending in T and T + 1,
     * so each point gets a distinct, rising timestamp.
     */
    void addHeart(double[] values) {
        int size[] = new int[2];
        size[0] = values.length;
        size[1] = 5;
        Object[][] objs = (Object[][]) Array.newInstance(Object.class, size);
        long time = System.currentTimeMillis();
        for (int i = 0; i < objs.length; i++) {
            objs[i] = new Object[5];
            objs[i][0] = 0;
            objs[i][1] = values[i];
            objs[i][2] = false;
            objs[i][3] = false;
            objs[i][4] = i + time;
        }
        web.loadUrl("javascript:addHeart(" + JsonDeal.object2Json(objs) + ")");
    }

    void setNum(String json) {
        Logger.E(json);
        web.loadUrl("javascript:setnum(" + json + ")");
    }

}
