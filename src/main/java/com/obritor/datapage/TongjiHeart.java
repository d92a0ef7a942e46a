/*
 * Shows a month of heart-rate statistics in a local HTML page inside a WebView. initPage runs when
 * the page finishes loading and again whenever the page's script calls app.request_data with a
 * year and month. It reads type=14 rows for each day from the local database and reduces each day
 * to its min, max, first and last readings plus a mean. It then passes the results to the page's
 * chartHeartRate, loadItem and setTime2view functions. request_data sets year, month and dic, and
 * initPage clears year and month at its end, so later loads go back to the current month.
 */
package com.obritor.datapage;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obritor.base.Config;
import com.obritor.base.MyDB;
import com.obritor.bean.Instruction;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.SpecialCalendar;
import com.obritor.support.utils.UiUtils;
import com.db.orm.dao.AbDBDaoImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ViewInject(R.layout.home_notice_details_fragment)
public class TongjiHeart extends BaseFragment {
    @ViewInject(R.id.web)
    private WebView web;
    String url = null;
    AbDBDaoImpl<Instruction> db;
    //当前时间
    Calendar date = Calendar.getInstance();


    private void showWeb() {

        Logger.E("加载页面:  " + url);
        web.getSettings().setJavaScriptEnabled(true);
        // File access lets the WebView load the page from android_asset.
        web.getSettings().setAllowFileAccess(true);
        web.loadUrl(url);
        UiUtils.showLoadDialog(that, "加载中..");
        // Exposes request_data to the page's script as app.request_data.
        web.addJavascriptInterface(this, "app");
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished load fills the page; initPage also cancels the loading dialog
                // shown above.
                initPage();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                UiUtils.shortM("加载失败!");
                super.onReceivedError(view, errorCode, description, failingUrl);
                UiUtils.cancelLoadDialog();
            }
        });
    }


    String year;
    String month;
    int dic;

    @JavascriptInterface
    public void request_data(final String year, final String month, final int dic) {
        UiUtils.showLoadDialog(that, "正在获取数据..");
        Logger.E(year + "  " + month);
        this.year = year;
        this.month = month;
        this.dic = dic;

        AHandler.runTask(new AHandler.Task() {
            @Override
            public void update() {
                initPage();
            }
        });

    }

    void loadItem(String json) {
        // The JSON text is pasted in as the argument of a javascript: call.
        web.loadUrl("javascript:loadItem(" + json + ")");
    }

    void chartHeartRate(String heartJson) {
        Logger.E(heartJson);
        web.loadUrl("javascript:chartHeartRate(" + heartJson + ")");
    }


    /**
     * Serialised for setTime2view: the shown year, the 1-based month and the month's mean heart
     * rate.
     */
    static class _Data {
        public int year;
        public int month;
        public int ave;

        public _Data() {

        }

        public _Data(int year, int month, int ave) {
            this.year = year;
            this.month = month;
            this.ave = ave;
        }
    }

    /**
     * One day's entry. values holds the min, max, first and last readings, and initPage overwrites
     * time with "M-dd".
     */
    static class Info {
        public double ave;
        public double[] values;
        public String time = "12-6";

        public Info() {

        }

        public Info(double[] values, double ave) {
            // The mean is truncated, so 72.8 becomes 72.
            this.ave = (int) ave;
            this.values = values;
        }
    }

    int ave;

    void initPage() {

        web.getSettings().setTextZoom(100);
        db.startReadableDatabase();
        // With no requested month, only days 1..today of the current month are counted; the date
        // starts from now, not from the month shown last.
        date = Calendar.getInstance();
        int day = date.get(Calendar.DAY_OF_MONTH);
        if (year != null && month != null) {
            // Moving to the 1st first keeps a shorter target month from rolling over; otherwise
            // setting February on the 31st would land in March.
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.YEAR, Integer.parseInt(year));
            date.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            day = new SpecialCalendar().getDayOfDate(date);
        }
        List<Info> infos = new ArrayList<>();
        List<double[]> rates = new ArrayList<>();
        double ave = 0;
        try {
            // rates keeps one entry per day, with four zeros for days without readings, so its
            // index stays day - 1. infos holds only days with data.
            for (int i = 1; i <= day; i++) {
                date.set(Calendar.DAY_OF_MONTH, i);
                String queryInfo = DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd");

                Info info = getDayRate(queryInfo);

                if (info != null) {
                    ave += info.ave;
                    rates.add(info.values);
                    info.time = (date.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", i);
                    infos.add(info);
                } else {
                    rates.add(new double[4]);
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs even if a day's query or parse throws. The empty catch keeps the days read so
            // far, so the page gets a shorter month.
            db.closeDatabase();
        }

        if (!EmptyDeal.isEmpy(infos)) {
            // A mean of the daily means over days with data only: days at 72 and 75 give 73.5,
            // stored as 73 in this.ave.
            ave /= infos.size();
            chartHeartRate(JsonDeal.object2Json(rates));
            loadItem(JsonDeal.object2Json(infos));
            setTime2view(JsonDeal.object2Json(new _Data(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, this.ave = (int) ave)));
        } else {
            if (year != null && month != null) {
                // With dic 0 both year and month are applied again; otherwise only the month is,
                // before the empty month is reported.
                if (dic == 0) {
                    date.set(Calendar.YEAR, Integer.parseInt(year));
                    date.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                } else {
                    date.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                }
            }
            chartHeartRate(JsonDeal.object2Json(rates));
            loadItem("[]");
            // An empty month's mean is 0.
            setTime2view(JsonDeal.object2Json(new _Data(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, this.ave = 0)));
        }

        UiUtils.cancelLoadDialog();
        // Clearing the request makes the next page load show the current month.
        year = month = null;

        GuidePage.showGuide(that, getClass().getName());
    }

    Info getDayRate(String time) {
        // LIKE with the "yyyy-MM-dd" string matches every add_time on that day; the query returns
        // the newest 100 rows.
        String query = "type=14 AND add_time like '%" + time + "%'";
        query += " AND vins_no='" + Config.getLoginInfo().getVins_no() + "'";
        Logger.E("查询时间:" + time);
        List<Instruction> heartRates = db.queryList(null, query, null, null, null, "add_time desc limit 100 offset 0", null);
        if (!EmptyDeal.isEmpy(heartRates)) {

            double[] heartRate = new double[4];
            double max = Integer.MIN_VALUE;
            double min = Integer.MAX_VALUE;
            double start = 0;
            double end = 0;
            double ave = 0;
            // Rows come newest first, so walking from the end goes from oldest to newest: start is
            // the oldest reading and end the newest. Readings 70, 80, 75 in time order give [70,
            // 80, 70, 75] and a mean of 75.
            for (int i = heartRates.size() - 1; i >= 0; i--) {
                // The second element of getHeart() is parsed as the rate; a value that is not a
                // number throws up to initPage.
                double temp = Double.parseDouble(heartRates.get(i).getHeart()[1]);
                ave += temp;
                max = Math.max(temp, max);
                min = Math.min(temp, min);
                if (i == heartRates.size() - 1) {
                    start = temp;
                }
                if (i == 0) {
                    end = temp;
                }
            }
            ave /= heartRates.size();
            heartRate[0] = min;
            heartRate[1] = max;
            heartRate[2] = start;
            heartRate[3] = end;
            return new Info(heartRate, ave);
        }
        // null tells initPage the day has no readings, so that day gets zeros in rates.
        return null;
    }

    void setTime2view(String json) {
        Logger.E(json);
        web.loadUrl("javascript:setTime2view(" + json + ")");
    }


    @Override
    public void initView() {
        // The page is bundled in the app's assets. db is created before showWeb because a finished
        // load runs initPage.
        url = "file:///android_asset/home/heartRateData.html";
        db = MyDB.createInstruction(that);
        showWeb();
    }

}
