/*
 * Shows a wearer's stored location track for a chosen month, day or week on an AMap map. A click
 * on one of three bottom tabs fills the date Gallery with labels and selects the newest one. Each
 * selection rebuilds queryCond in generateCond, then loadData reads up to 50 type=6 rows for the
 * logged-in vins_no, and setData2View redraws the fence circle, the markers and the track line.
 * queryCond, currentClick and adapter are shared between these steps, so generateCond has to run
 * before loadData. Resumes and DataSync LOCATION_ notifications reload with the current condition.
 */
package com.obritor.datapage;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.MyDB;
import com.obritor.bean.Instruction;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.Utils;
import com.db.orm.dao.AbDBDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@ViewInject(R.layout.ui_tongji_frag)
public class TongJiTrackFrag extends BaseFragment implements View.OnClickListener, DataSync.NotifyListener {

    @ViewInject(R.id.map)
    MapView mapView;
    @ViewInject(R.id.boundInfo)
    TextView boundInfo;
    @ViewInject(R.id.date_list)
    Gallery date_list;
    @ViewInject(R.id.lab1_Lay)
    View lab1_Lay;
    //地图
    AMap aMap;
    //底部tab
    RelativeLayout layouts[];
    /**
     * Tab layouts in tag order: 0 month, 1 day, 2 week. currentClick, draw1s and draw2s use the
     * same indices.
     */
    int[] layoutIds = new int[]{R.id.layout1, R.id.layout2, R.id.layout3};
    AbDBDaoImpl<Instruction> db;
    //位置点
    BitmapDescriptor point = BitmapDescriptorFactory.fromResource(R.drawable.ic_dot);
    ViewHolderAdapter adapter;
    //当前时间
    Calendar date = Calendar.getInstance();
    List<Instruction> instructs;
    //底部tab初始背景
    int[] draw1s = new int[]{R.drawable.ic_month_, R.drawable.ic_d_, R.drawable.ic_week};
    /**
     * Selected-state icons, at the same indices as draw1s.
     */
    int[] draw2s = new int[]{R.drawable.ic_month_s, R.drawable.ic_d_s, R.drawable.ic_week_s};
    //本地数据库查询条件
    String queryCond = "type=6 ";
    //当前点击底部tab索引
    int currentClick = 0;

    @Override
    public void initView() {

        // Replaces the field's initial descriptor with one built from a decoded bitmap of the same
        // drawable; every track marker shares it.
        point = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_dot));

        layouts = new RelativeLayout[layoutIds.length];
        for (int i = 0; i < layoutIds.length; i++) {
            layouts[i] = (RelativeLayout) mRootView.findViewById(layoutIds[i]);
            // The tag is the tab index that onClick reads back into currentClick.
            layouts[i].setTag(i);
            layouts[i].setOnClickListener(this);
        }

        db = MyDB.createInstruction(that);

        // Opens on the day tab, which lists each day of the current month and selects today.
        layouts[1].performClick();

        // MapView needs onCreate before getMap; onResume, onPause and onDestroyView below pass on
        // the rest of its lifecycle.
        mapView.onCreate(null);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Register for LOCATION_ updates so new data reloads the track; unregistered in onDestroyView.
        DataSync.registUpdate(this, DataSync.LOCATION_);

        lab1_Lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PeidaiRen bean = Config.getDefautDeviceInfo(that);
                // With id 0 the click leaves the camera where it is.
                if (bean.id != 0) {
                    LatLng ll = new LatLng(Utils.valueOf(bean.lat, 0.0F), Utils.valueOf(bean.lng, 0.0F));
                    // A zero latitude or longitude falls back to a fixed coordinate, the same way
                    // setData2View does.
                    if (ll.latitude == 0 || ll.longitude == 0) {
                        ll = new LatLng(39.909392, 116.397455);
                    }
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
                }
            }
        });

        GuidePage.showGuide(that, getClass().getName());
    }


    //点击选择tab
    @Override
    public void onClick(View v) {
        // The tags were set in initView, so currentClick becomes 0, 1 or 2 and picks the branch in
        // generateCond.
        currentClick = (int) v.getTag();
        switch (v.getId()) {
            case R.id.layout1: {
                updateCond(Arrays.asList("上月", "本月"));
                break;
            }
            case R.id.layout2: {

                // Day labels run from the 1st to today; on March 3 they are "3月01", "3月02", "今日".
                // MONTH is zero-based, hence month + 1.
                int day = date.get(Calendar.DAY_OF_MONTH);
                int month = date.get(Calendar.MONTH);
                ArrayList<String> temps = new ArrayList<>();
                for (int i = 1; i <= day; i++) {
                    temps.add(i == day ? "今日" : (month + 1) + "月" + String.format("%02d", i));
                }
                updateCond(temps);
                break;
            }
            case R.id.layout3: {
                updateCond(Arrays.asList("上周", "本周"));
                break;
            }
        }

        // Only the icons change here; the query runs when the Gallery reports a selection.
        clickTab(v);
    }

    //根据选择条件的时间生成数据库条件
    void generateCond(int position) {

        // Resetting the condition stops clauses from the last selection, including loadData's
        // vins_no clause, from piling up.
        queryCond = "type=6 ";
        Calendar temp = Calendar.getInstance();

        if (currentClick == 0) {
            if (position == 0) {  //上月
                temp.set(Calendar.DAY_OF_MONTH, 1);
                // Calendar is lenient, so month -1 in January rolls back to December of the
                // previous year.
                temp.set(Calendar.MONTH, date.get(Calendar.MONTH) - 1);
                String time1 = DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd 00:00:00");
                // Last month ends where this month starts, at 00:00:00 on its 1st.
                temp.add(Calendar.MONTH, 1);
                String time2 = DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd 00:00:00");
                queryCond += " AND add_time>='" + time1 + "' AND add_time<'" + time2 + "'";
            } else {  //本月
                // This month has only a lower bound, the 1st at 00:00:00.
                temp.set(Calendar.DAY_OF_MONTH, 1);
                queryCond += " AND add_time>='" + DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd 00:00:00") + "'";
            }
        } else if (currentClick == 1) { //日
            // Gallery positions end at today, so cur is the number of days back from today. With
            // 10 labels and position 7, cur is 2, and on the 10th the query covers the 8th.
            int cur = adapter.getCount() - position - 1;
            // Zeroing the clock makes both bounds midnight. BETWEEN includes both ends, so a row
            // stamped exactly 00:00:00 on the next day also matches.
            temp.set(Calendar.MINUTE, 0);
            temp.set(Calendar.HOUR_OF_DAY, 0);
            temp.set(Calendar.SECOND, 0);
            temp.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - cur);
            String time1 = DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd HH:mm:ss");
            temp.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - cur + 1);
            String time2 = DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd HH:mm:ss");
            queryCond += " AND add_time BETWEEN '" + time1 + "' AND '" + time2 + "'";
        } else if (currentClick == 2) {
            if (position == 0) {  //上周
                // DAY_OF_WEEK runs 1 (Sunday) to 7, so this is the current week's Sunday; on a
                // Wednesday the 10th (value 4) it gives the 7th.
                temp.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_WEEK) + 1);
                String time2 = DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd 00:00:00");
                // Last week runs from 00:00:00 on the Sunday 7 days before up to that Sunday.
                temp.add(Calendar.DAY_OF_MONTH, -7);
                String time1 = DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd 00:00:00");
                queryCond += " AND add_time>='" + time1 + "' AND add_time<'" + time2 + "'";
            } else {  //本周
                // This week has only a lower bound: this week's Sunday at 00:00:00.
                temp.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_WEEK) + 1);
                queryCond += " AND add_time>='" + DateUtil.getStringByFormat(temp.getTime(), "yyyy-MM-dd 00:00:00") + "'";
            }
        }

        Logger.E(queryCond);
    }

    //查询本地数据库
    void loadData() {
        db.startReadableDatabase();
        // Limits rows to the logged-in user's vins_no, appended to the condition that generateCond
        // built.
        queryCond += " AND vins_no='" + Config.getLoginInfo().getVins_no() + "'";
        // Newest first and at most 50 rows, so instructs.get(0) in setData2View is the latest
        // point.
        instructs = db.queryList(null, queryCond, null, null, null, "add_time desc limit 50 offset 0", null);
        db.closeDatabase();
        setData2View();
    }

    private void setData2View() {
        // Device info supplies the fence centre, its radius and the fallback camera position.
        PeidaiRen bean = Config.getDefautDeviceInfo(that);

        if (instructs != null || bean.id == 0) {
            // Clears all markers, lines and circles so each load redraws from scratch.
            aMap.clear();
            Logger.E(JsonDeal.object2Json(bean));
            LatLng ll = new LatLng(Utils.valueOf(bean.lat, 0.0F), Utils.valueOf(bean.lng, 0.0F));
            // "0km" stays when no rows came back; otherwise the newest row's distance replaces it
            // below.
            boundInfo.setText("距离: " + "0km");
            if (ll.latitude == 0 || ll.longitude == 0) {
                ll = new LatLng(39.909392, 116.397455);
            }
            // The fence radius is efence truncated to int, with 1.0 as the default; 150.7 gives
            // 150.
            addBound(ll, (int) Utils.valueOf(bean.efence, 1.0F));
            if (!EmptyDeal.isEmpy(instructs)) {
                // With rows, the camera centres on the newest point instead of the device
                // position.
                double[] latlng = instructs.get(0).getLatlng();
                ll = new LatLng(latlng[0], latlng[1]);
                // distance is divided by 1000 and shown to one decimal; 2350 gives "距离: 2.4 km".
                boundInfo.setText(String.format("距离: %.1f km", Utils.valueOf(instructs.get(0).distance, 0.0F) / 1000.0F));
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));

            List<LatLng> points = new ArrayList<>();

            for (Instruction instruction : instructs) {
                double[] latlng = instruction.getLatlng();
                LatLng p1 = new LatLng(latlng[0], latlng[1]);
                points.add(p1);
                // Each point gets a dot marker centred on it and drawn above the track line
                // (zIndex 9 against 0).
                MarkerOptions ooA = new MarkerOptions().position(p1).anchor(0.5f, 0.5f).icon(point).zIndex(9).draggable(false);
                aMap.addMarker(ooA);
            }

            // 构建 轨迹的显示区域
            if (points.size() >= 2) {
                PolylineOptions ooPolyline = new PolylineOptions().width(8).color(0xdd0783f7).addAll(points).zIndex(0);
                aMap.addPolyline(ooPolyline);
            }
        }
    }

    //添加电子围栏
    private void addBound(LatLng llCircle, int radius) {
        CircleOptions ooCircle = new CircleOptions().fillColor(0x5059a3e0)
                .center(llCircle).strokeWidth(2)
                .strokeColor(0xdd59a3e0).radius(radius);
        aMap.addCircle(ooCircle);
    }

    //ui配置
    void updateCond(List<String> objs) {
        Logger.E("设置数据...");
        // Each tab click replaces the adapter. generateCond reads this field for its item count.
        date_list.setAdapter(adapter = new ViewHolderAdapter(that, objs, R.layout.item_textview) {
            @Override
            public void fillView(ViewHodler holder, Object mItem, int position) {
                // The selected label is drawn in the main colour and the rest in black;
                // notifyDataSetChanged after each selection recolours them.
                int i = date_list.getSelectedItemPosition() == position ?
                        R.color.main : R.color.black;
                holder.setText(R.id.text, String.valueOf(mItem));
                holder.setTextColor(R.id.text, getColor(i));
            }
        });

        // The last label (本月, 今日 or 本周) becomes the selection, which the listener set below
        // receives to run the tab's first query.
        date_list.setSelection(objs.size() - 1);

        date_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Order matters: build the condition, then query and draw, then recolour the
                // labels.
                generateCond(position);
                loadData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //tab点击
    public void clickTab(View v) {
        for (int i = 0; i < layouts.length; i++) {
            // Compares each tab's tag index with currentClick to choose the draw2s or draw1s icon.
            boolean isSelect = (int) (layouts[i].getTag()) == currentClick;
            ImageView v1 = (ImageView) layouts[i].findViewById(R.id.homeImg);
            v1.setImageResource(isSelect ? draw2s[i] : draw1s[i]);
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();

        // Reloads only with a valid login, since loadData reads the vins_no from it.
        if (Config.getLoginInfo().isValid())
            loadData();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        // Matches the registration in initView, so no LOCATION_ callbacks arrive after the view is
        // gone.
        DataSync.unregistUpdate(this, DataSync.LOCATION_);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void receiveData(int requestCode, Object data) {
        // Any DataSync callback reloads with the current condition; requestCode and data are
        // ignored.
        loadData();
    }
}
