/*
 * Lets the user pick service days for one product on a month calendar, give each picked day a time
 * and a remark, choose a device, and send the schedule to the cart. Each tapped day, or each day
 * of a start–end range in batch mode, becomes an Appointment row in serverList, the one list shown
 * by the AppointmentAdapter, summed by updateTotal and sent by submit. The calendar adapter holds
 * the batch flag and the range ends, which changeStatus and changeIndicatorView read and write.
 * With a cart_id in the intent, the stored rows are loaded with request code 4 and saved with code
 * 5; otherwise submit adds a cart entry with code 2. nofityUpdate routes every reply by its
 * request code.
 */
package com.obritor.shop;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.obritor.adapter.AppointmentAdapter;
import com.obritor.adapter.CalendarAdapter;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Appointment;
import com.obritor.bean.Geren_sheb;
import com.obritor.bean.Home;
import com.obritor.bean.ServerTimeDetails;
import com.obritor.geren.Geren_shebeigl_activity;
import com.obritor.geren.Geren_shebeigl_add_activity;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ComplexEventAdapter.OnItemChildClickListener;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.DetailsForWebActivity;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.SpecialCalendar;
import com.obritor.support.utils.SpecialCalendar.DayBean;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles taps on calendar cells through OnItemClickListener and the time, remark and delete
 * buttons of list rows through OnItemChildClickListener.
 */
@ViewInject(R.layout.ui_server_time)
public class ServerTimeAct extends BaseActivity implements OnItemClickListener, OnItemChildClickListener<Appointment> {
    /**
     * Only the year and month of this calendar matter: they choose the month that changeMonth
     * draws, and pre_month and next_month move it.
     */
    Calendar cal = Calendar.getInstance();
    @ViewInject(R.id.calenderView)
    GridView calenderView;
    /**
     * Created by the first changeMonth call and reused afterwards, so the batch flag and range
     * ends it holds survive month changes.
     */
    CalendarAdapter calendarAdapter;
    @ViewInject(R.id.text_date)
    TextView text_date;
    @ViewInject(R.id.pre_month)
    View pre_month;
    @ViewInject(R.id.next_month)
    View next_month;
    @ViewInject(R.id.batch_mode)
    View batch_mode;
    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.server_img)
    ImageView server_img;
    @ViewInject(R.id.price)
    TextView price;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.text_start)
    TextView text_start;
    @ViewInject(R.id.text_end)
    TextView text_end;
    @ViewInject(R.id.btn_confim_batch)
    Button btn_confim_batch;
    AppointmentAdapter appAdapter;
    @ViewInject(R.id.checkAll)
    CheckBox checkAll;
    @ViewInject(R.id.sel_num)
    TextView sel_num;
    @ViewInject(R.id.modify_time)
    View modify_time;
    @ViewInject(R.id.modify_remark)
    View modify_remark;
    @ViewInject(R.id.modify_lab)
    View modify_lab;
    @ViewInject(R.id.buy_total)
    TextView buy_total;
    @ViewInject(R.id.buy_num)
    TextView buy_num;
    @ViewInject(R.id.device_list)
    ListView device_list;
    @ViewInject(R.id.sel_device)
    TextView sel_device;
    @ViewInject(R.id.scrollview)
    ScrollView scrollview;
    /**
     * Earliest time the time dialog allows: reset to now each time the dialog opens, and moved
     * four hours ahead when the edited row is dated today; the picker listener reads it later.
     */
    public Calendar currentTime = Calendar.getInstance();
    Dialog timeDialog;
    Dialog remarkDialog;
    Home.PRODUCT product;
    /**
     * One row per chosen day, passed as the backing list of appAdapter, so adding to it and then
     * calling notifyDataSetChanged is what shows new rows.
     */
    public List<Appointment> serverList = new ArrayList<Appointment>();
    int W;
    int[] WH;
    /**
     * Non-null when editing an existing cart entry; this switches the title, the initial load and
     * the submit request.
     */
    String cart_id;
    /**
     * Filled by the reply to request code 1 and cleared by add_device; the inline device_list
     * click reads rows from it by position.
     */
    List<Geren_sheb> devices;
    Drawable ic_jiantou_black;
    Drawable ic_jiantou_red;

    @Override
    protected void initView() {
        // The "product" extra is required: its path, price, title and id are read without a null
        // check here and in submit.
        product = (Home.PRODUCT) getIntent().getSerializableExtra("product");
        cart_id = getIntent().getStringExtra("cart_id");
        WH = UiUtils.WHD(this);
        // One seventh of WH[0], truncated, e.g. 1080 gives 154.
        W = (int) (WH[0] / 7f);
        ic_jiantou_black = getResources().getDrawable(R.drawable.ic_big_down);
        ic_jiantou_red = getResources().getDrawable(R.drawable.ic_big_down2);
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing unless
        // bounds are set, so the arrows get their natural size here once.
        ic_jiantou_black.setBounds(0, 0, ic_jiantou_black.getMinimumWidth(), ic_jiantou_black.getMinimumHeight());
        ic_jiantou_red.setBounds(0, 0, ic_jiantou_red.getMinimumWidth(), ic_jiantou_red.getMinimumHeight());
        // Builds the calendar for the current month, since cal starts at now; it must run before
        // the click listener is attached because calendarAdapter is created inside it.
        changeMonth();
        calenderView.setOnItemClickListener(this);
        ImageLoader.getInstance().displayImage(product.getPath(), server_img, ImageLoadOptions.getDefaultOption());
        price.setText(String.format("¥ %s", product.price));
        title.setText(String.format("%s", product.title));
        // Overriding notifyDataSetChanged makes every list refresh also recompute the totals, the
        // selected count and the check-all box before the rows redraw.
        list.setAdapter(appAdapter = new AppointmentAdapter(that, serverList) {
            @Override
            public void notifyDataSetChanged() {
                updateTotal();
                updateBatchStatus((appAdapter.getSelNum()));
                checkAll.setChecked(appAdapter.isAllSelect());
                super.notifyDataSetChanged();
            }
        });
        appAdapter.addOnItemChildClickListener(this);
        device_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text shows vins_no and remark, but only vins_no goes into the tag, and the
                // tag is what submit sends; the list is then emptied and the arrow set back to
                // black.
                sel_device.setText(devices.get(position).getVins_no() + " " + devices.get(position).getRemark());
                sel_device.setTag(devices.get(position).getVins_no());
                device_list.setAdapter(null);
                sel_device.setCompoundDrawables(null, null, ic_jiantou_black, null);
            }
        });
        // Editing an existing entry: the stored rows and device are fetched and put on screen by
        // case 4 of nofityUpdate.
        if (cart_id != null) {
            UiUtils.showLoadDialog(that);
            requestAsynPost(Config.getHomeNAction().setRequestCode(4).setUrl(ApiInterface.CART_SERVER_DETAIL)
                    .put("cart_id", cart_id).setResultDataType(ServerTimeDetails.class));
            setTitle("修改服务时间");
        } else {
            setTitle("购买服务");
        }
        // The guide is keyed by this class name.
        GuidePage.showGuide(that, getClass().getName());
        AHandler.runTask(new AHandler.Task() {

            @Override
            public void update() {
                scrollview.scrollTo(0, UiUtils.dp2px(that, 220));
            }
        }, 500);
    }

    @Click(R.id.sel_device)
    public void sel_device(View view) {
        // Opens the device manager with key "2" and request code 2; the chosen device comes back
        // through onActivityResult.
        Intent intent = new Intent(that, Geren_shebeigl_activity.class);
        intent.putExtra("key", "2");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 188 with data is used, taking the device number from the "Sb" extra and
        // its name from "Nk"; any other result leaves the current choice in place.
        if (requestCode == 2 && data != null) {

            switch (resultCode) {
                case 188:
                    String vis_no = data.getStringExtra("Sb");
                    String name = data.getStringExtra("Nk");
                    sel_device.setText(vis_no + " " + name);
                    sel_device.setTag(vis_no);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // requestCode is the code set on the NAction that produced the reply.
        switch (requestCode) {
            case 1:
                // A device list reply: if it is empty a message is shown, otherwise the device
                // manager screen opens through sel_device.
                devices = JsonDeal.json2Object(bean.toString(), new TypeToken<List<Geren_sheb>>() {
                });
                if (EmptyDeal.isEmpy(devices)) {
                    UiUtils.shortM("暂无绑定到服务中心的设备");
                } else {
                    sel_device(null);
                }
                break;
            case 2:
                // Reply to CART_ADD. On success in "buy" mode the returned string is wrapped in a
                // one-element JSON array and passed on as cart_arr_id to the order confirmation
                // screen; in other modes a message shows; both paths close this screen.
                if (bean.status > 0) {
                    if ("buy".equals(getIntent().getStringExtra("mode"))) {
                        String info = bean.Data();
                        Intent intent = new Intent(that, ConfimIndentAct.class);
                        intent.putExtra("cart_arr_id", JsonDeal.object2Json(new String[]{info}));
                        startActivity(intent);
                        finish();
                    } else {
                        UiUtils.longM(bean);
                        finish();
                    }
                } else {
                    UiUtils.shortM(bean);
                }
                break;
            case 4:
                // Reply to the detail request: the loaded rows replace serverList and the saved
                // device number fills both the text and the tag of sel_device, so a resubmit
                // without picking a device again still sends it.
                ServerTimeDetails details = bean.Data();
                if (bean.status > 0) {
                    serverList.clear();
                    serverList.addAll(details.server_list);
                    updateTotal();
                    appAdapter.notifyDataSetChanged();
                    calendarAdapter.notifyDataSetChanged();
                    sel_device.setText(details.vins_no);
                    sel_device.setTag(details.vins_no);
                }
                break;
            // Reply to CART_SERVER_CHANGE: the message shows in every case, and the screen closes
            // only on success.
            case 5:
                UiUtils.shortM(bean);
                if (bean.status > 0) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SpecialCalendar.DayBean bean = calendarAdapter.getData().get(position);
        // Cells whose day is 0 are ignored, and so are days outside the range that checkAppoint
        // allows.
        if (bean.day == 0)
            return;
        if (!checkAppoint(bean))
            return;
        // In batch mode a tap only moves the range ends; otherwise each tap appends a row at the
        // product price, so tapping the same day twice gives two rows.
        if (calendarAdapter.isMulitMode) {
            changeStatus(bean);
            calendarAdapter.notifyDataSetChanged();
            return;
        } else {
            serverList.add(new Appointment(bean.toString(), product.price));
            appAdapter.notifyDataSetChanged();
            calendarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换日历
     */
    void changeMonth() {
        SpecialCalendar sc = new SpecialCalendar();
        // generateDay takes a 1-based month, while Calendar months start at 0, hence the +1.
        List<SpecialCalendar.DayBean> days = sc.generateDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        if (calendarAdapter == null) {
            calenderView.setAdapter(calendarAdapter = new CalendarAdapter(this, days));
        } else {
            // The adapter's own list is refilled in place, so the GridView keeps the same adapter
            // and its batch state.
            calendarAdapter.getData().clear();
            calendarAdapter.getData().addAll(days);
            calendarAdapter.notifyDataSetChanged();
        }

        text_date.setText(String.format("%d年%d月", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
    }

    @Click(R.id.add_device)
    public void add_device(View view) {
        // Clears the cached devices and collapses the inline list before the add screen opens.
        devices = null;
        device_list.setAdapter(null);
        sel_device.setCompoundDrawables(null, null, ic_jiantou_black, null);
        Intent intent = new Intent(that, Geren_shebeigl_add_activity.class);
        intent.putExtra("Shebei", "添加设备");
        startActivity(intent);
    }

    @Click(R.id.submit)
    public void submit(View view) {
        // Checks run in order (device, at least one row, a time on every row), and the first
        // failure shows a message and stops before any request is made.
        if (EmptyDeal.isEmpy(sel_device)) {
            UiUtils.shortM("请选择设备号");
            return;
        }
        if (EmptyDeal.isEmpy(serverList)) {
            UiUtils.shortM("请选择服务时间");
            return;
        }
        for (Appointment app : serverList) {
            if (app.getTime() == null || "".equals(app.getTime())) {
                UiUtils.shortM("请选择服务时间");
                return;
            }
        }
        UiUtils.showLoadDialog(this, "正在提交数据..");
        NAction action = Config.getHomeNAction();
        // A new entry goes to CART_ADD with type 1 and status 2 in "buy" mode or 1 otherwise,
        // along with the product id; an edit goes to CART_SERVER_CHANGE with cart_id and without
        // goods_id. Both send the rows as JSON and the device number from the tag.
        if (cart_id == null) {
            action.setRequestCode(2);
            action.setUrl(ApiInterface.CART_ADD);
            action.put("type", 1);
            if ("buy".equals(getIntent().getStringExtra("mode"))) {
                action.put("status", 2);
            } else {
                action.put("status", 1);
            }
            action.put("server_list", JsonDeal.object_2Json(serverList));
            action.put("vins_no", String.valueOf(sel_device.getTag()));
            action.put("goods_id", product.id);
        } else {
            action.setRequestCode(5);
            action.setUrl(ApiInterface.CART_SERVER_CHANGE);
            action.put("cart_id", cart_id);
            action.put("vins_no", String.valueOf(sel_device.getTag()));
            action.put("server_list", JsonDeal.object_2Json(serverList));
        }
        requestAsynPost(action);
    }

    @Click(R.id.pre_month)
    public void pre_month(View view) {
        // Calendar.add rolls into the previous year and keeps the day within the new month, so
        // the 31st does not spill over into the month after.
        cal.add(Calendar.MONTH, -1);
        changeMonth();
    }

    @Click(R.id.next_month)
    public void next_month(View view) {
        // Like pre_month, Calendar.add carries over into the next year.
        cal.add(Calendar.MONTH, 1);
        changeMonth();
    }

    // 批量
    @Click(R.id.batch_mode)
    public void batch_mode(View view) {
        // The clicked view must be a CheckBox; btn_confim_batch also calls this with the
        // batch_mode view to leave batch mode after adding a range.
        CheckBox batch = (CheckBox) view;
        calendarAdapter.setMode(!calendarAdapter.isMulitMode);
        batch.setChecked(calendarAdapter.isMulitMode);
        batch.setTextColor(getColors(calendarAdapter.isMulitMode ? R.color.main : R.color.text3));
        if (!calendarAdapter.isMulitMode) {
            // Leaving batch mode puts the start hint back to its first prompt.
            text_start.setText("请选择开始时间!");
        }
        changeIndicatorView();
    }

    @Click(R.id.checkAll)
    public void checkAll(View view) {
        if (appAdapter != null) {
            // Sets every row's selection to the box's new state.
            appAdapter.selects(((CheckBox) view).isChecked());
        }
    }

    @Click(R.id.modify_time)
    public void modify_time(View view) {
        // A null row means batch editing of all selected rows; the same holds for modify_remark.
        showTimeDialog(null);
    }

    @Click(R.id.modify_remark)
    public void modify_remark(View view) {
        showRemarkDialog(null);
    }

    // 确认日期
    @Click(R.id.btn_confim_batch)
    public void btn_confim_batch(View view) {
        // Ordering the two ends lets the range work whichever end was tapped first; the confirm
        // button is enabled only when both are set, as changeIndicatorView makes sure.
        DayBean start = DayBean.min(calendarAdapter.startDay, calendarAdapter.endDay);
        DayBean end = DayBean.max(calendarAdapter.startDay, calendarAdapter.endDay);

        // A local Calendar is used so that the field cal, which sets the month shown, is not
        // moved.
        Calendar cal = Calendar.getInstance();
        cal.set(start.year, start.month - 1, start.day);
        DayBean temp;
        // Adds one selected row per day from start to end inclusive, crossing month ends through
        // Calendar.add; e.g. the 28th of a 30-day month to the 2nd of the next gives 28, 29, 30,
        // 1, 2, five rows.
        do {
            temp = new DayBean(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            Appointment appointment = new Appointment(temp.toString(), product.price);
            appointment.setSelect(true);
            serverList.add(appointment);
            cal.add(Calendar.DAY_OF_MONTH, 1);

        } while (!temp.equals(end));
        // Leaves batch mode, then refreshes the list so totals and the selected count include the
        // new rows.
        batch_mode(findViewById(R.id.batch_mode));
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChildClick(int position, List<Appointment> data, final Appointment mItem, View v) {
        switch (v.getId()) {
            case R.id.time:
                showTimeDialog(mItem);
                break;
            case R.id.remark:
                showRemarkDialog(mItem);
                break;
            case R.id.delete:
                // Only the calendar is refreshed here.
                calendarAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The batch edit controls are shown only while at least one row is selected.
     */
    void updateBatchStatus(int num) {
        sel_num.setText(num + "");
        int visible = num == 0 ? View.GONE : View.VISIBLE;
        modify_remark.setVisibility(visible);
        modify_time.setVisibility(visible);
        modify_lab.setVisibility(visible);

    }

    /**
     * 显示备注对话框
     */
    public void showRemarkDialog(final Appointment appoint) {
        // The dialog is inflated once and cached, so the same EditText and its text carry over
        // between openings.
        if (remarkDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_remark, null);
            remarkDialog = UiUtils.createDialog(that, dialogView, true);
        } else
            remarkDialog.show();
        final TextView title = (TextView) remarkDialog.findViewById(R.id.title);
        final EditText text = (EditText) remarkDialog.findViewById(R.id.remark_content);
        if (appoint == null) {
            title.setText("批量修改备注");
        } else {
            title.setText("修改备注");
            text.setText(appoint.getRemark());
        }
        // Both listeners are set again on every opening so that the confirm action acts on the row
        // passed this time.
        remarkDialog.findViewById(R.id.quxiao).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                remarkDialog.dismiss();
            }
        });
        remarkDialog.findViewById(R.id.queren).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appoint == null) {
                    // Passing -1 as the hour makes batch_modify leave times alone and set only the
                    // remark.
                    batch_modify(-1, -1, text.getText().toString());
                } else {
                    appoint.setRemark(text.getText().toString());
                }
                // The text is cleared after confirming, so the next batch opening starts empty,
                // while a single-row opening refills it from that row.
                text.getText().clear();
                appAdapter.notifyDataSetChanged();
                remarkDialog.dismiss();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void showTimeDialog(final Appointment appoint) {
        // With no rows there is nothing to edit, so no dialog opens.
        if (serverList.size() == 0) // 判断是否选了日期
            return;
        if (timeDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_shifen, null);
            timeDialog = UiUtils.createDialog(that, dialogView, true);

            timeDialog.findViewById(R.id.out).setBackgroundColor(getColors(R.color.lucency_black));
            timeDialog.findViewById(R.id.title_lay).setVisibility(View.VISIBLE);
        } else {
            timeDialog.show();
        }
        final TimePicker picker = (TimePicker) timeDialog.findViewById(R.id.shijian);

        TextView title = (TextView) timeDialog.findViewById(R.id.title);

        picker.setIs24HourView(true);
        // The bound starts at now; for a row dated today it moves four hours ahead, e.g. 10:15
        // becomes 14:15. The date string is taken before that shift.
        currentTime.setTime(Calendar.getInstance().getTime());
        String date = DateUtil.getStringByFormat(currentTime.getTime(), "yyyy-MM-dd");
        if (appoint != null)
            if (date.equals(appoint.date)) {// 在设置今天提前4小时内时返回较正确时间
                currentTime.add(Calendar.HOUR_OF_DAY, 4);
            }
        // Replaced on every opening, so it checks against the row and bound of the current
        // opening.
        picker.setOnTimeChangedListener(new OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String date = DateUtil.getStringByFormat(currentTime.getTime(), "yyyy-MM-dd");
                // On the bound's day, any time before the lower bound snaps back to it.
                if (appoint != null)
                    if (date.equals(appoint.date) && (hourOfDay < currentTime.get(HOUR_OF_DAY)
                            || hourOfDay <= currentTime.get(HOUR_OF_DAY) && minute < currentTime.get(MINUTE))) {
                        picker.setCurrentHour(currentTime.get(HOUR_OF_DAY));
                        picker.setCurrentMinute(currentTime.get(MINUTE));
                    }
            }
        });
        // A batch edit, or a row with no time yet, starts the picker at the bound.
        if (appoint == null || appoint.getTime() == null) {
            picker.setCurrentHour(currentTime.get(HOUR_OF_DAY));
            picker.setCurrentMinute(currentTime.get(MINUTE));
            if (appoint == null) {
                title.setText("批量修改时间");
            } else {
                title.setText("修改时间");
            }
        } else {
            title.setText("修改时间");
            // A stored time before the bound on today's row is shown as the bound instead, e.g.
            // bound 14:15 and stored 13:50 show 14:15; otherwise the stored time is shown.
            if (date.equals(appoint.date) && (appoint.getHour() < currentTime.get(HOUR_OF_DAY)
                    || appoint.getHour() <= currentTime.get(HOUR_OF_DAY) && appoint.getMin() < currentTime.get(MINUTE))) {
                picker.setCurrentHour(currentTime.get(HOUR_OF_DAY));
                picker.setCurrentMinute(currentTime.get(MINUTE));
            } else {
                picker.setCurrentHour(appoint.getHour());
                picker.setCurrentMinute(appoint.getMin());
            }
        }
        timeDialog.findViewById(R.id.quxiao).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
        timeDialog.findViewById(R.id.queren).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Batch edits go through batch_modify with a null remark; a single row gets the
                // picker's time as an HH:mm string.
                if (appoint == null) {
                    batch_modify(picker.getCurrentHour(), picker.getCurrentMinute(), null);
                } else {
                    appoint.setTime(connectTime(picker.getCurrentHour(), picker.getCurrentMinute()));
                }
                appAdapter.notifyDataSetChanged();
                timeDialog.dismiss();
            }
        });
    }

    String connectTime(int hour, int min) {
        // Zero-padded 24-hour text, e.g. 9 and 5 give "09:05".
        return String.format("%02d:%02d", hour, min);
    }

    void batch_modify(int hourOfDay, int minute, String remark) {
        // The bound is now plus four hours. A selected row dated on the bound's day with a time
        // before it keeps its old time and shows the failure message, once for each such row;
        // selected rows on other days always take the new time, e.g. a bound of 14:15 rejects
        // 13:00 but sets 15:00.
        Calendar currentTime = Calendar.getInstance();
        currentTime.add(Calendar.HOUR_OF_DAY, 4);
        String time = connectTime(hourOfDay, minute);
        for (Appointment item : serverList) {
            if (item.isSelect()) {
                if (hourOfDay != -1) {
                    String date = DateUtil.getStringByFormat(currentTime.getTime(), "yyyy-MM-dd");
                    if (date.equals(item.date) && (hourOfDay < currentTime.get(HOUR_OF_DAY)
                            || hourOfDay <= currentTime.get(HOUR_OF_DAY) && minute < currentTime.get(MINUTE))) {
                        UiUtils.longM("部分时间设置失败，服务需提前4小时预约！");
                    } else {
                        item.setTime(time);
                    }
                }
                // The remark is applied to every selected row, whether or not its time was
                // rejected.
                if (remark != null)
                    item.setRemark(remark);
            }
        }
    }

    public int getNum(String day) {
        // Total num of the rows whose date equals day, 0 when none match; day must not be null.
        int num = 0;
        for (Appointment app : serverList) {
            if (day.equals(app.date)) {
                num += app.num;
            }
        }
        return num;
    }

    public void updateTotal() {
        int num = 0;
        BigDecimal decimal = new BigDecimal(0);
        for (Appointment app : serverList) {
            // Rows whose date is still null get unpack() first, before their num and price are
            // read.
            if (app.date == null)
                app.unpack();
            num += app.num;
            // The row's price is divided by its num, rounded to the cent (10 divided by 3 gives
            // 3.33), and then summed. A num of 0 still throws ArithmeticException.
            decimal = decimal.add(new BigDecimal(app.price).divide(new BigDecimal(app.num), 2, BigDecimal.ROUND_HALF_UP));
        }
        buy_num.setText(String.format("共计商品//#FFFF0000%s//件 \t\t应付金额: ", num + ""));
        // The BigDecimal sum is turned into a float only for display, with two decimals.
        buy_total.setText(String.format("¥%.2f", decimal.floatValue()));
    }

    // 批量模式指示器更新
    public void changeIndicatorView() {
        // New drawables are made on each call, and bounds are set for the same reason as in
        // initView.
        Drawable selDraw = getResources().getDrawable(R.drawable.ic_server_time_sel);
        Drawable noselDraw = getResources().getDrawable(R.drawable.ic_server_time_nosel);
        selDraw.setBounds(0, 0, selDraw.getMinimumWidth(), selDraw.getMinimumHeight());
        noselDraw.setBounds(0, 0, noselDraw.getMinimumWidth(), noselDraw.getMinimumHeight());
        // The start marker lights up while batch mode is on, the end marker once an end day is
        // set, and confirming needs both ends.
        text_start.setTextColor(calendarAdapter.isMulitMode ? calendarAdapter.mainColor : calendarAdapter.text3Color);
        text_start.setCompoundDrawables(calendarAdapter.isMulitMode ? selDraw : noselDraw, null, null, null);

        text_end.setTextColor(calendarAdapter.endDay == null ? calendarAdapter.text3Color : calendarAdapter.mainColor);
        text_end.setCompoundDrawables(calendarAdapter.endDay == null ? noselDraw : selDraw, null, null, null);
        btn_confim_batch.setEnabled(calendarAdapter.startDay != null && calendarAdapter.endDay != null);

        if (calendarAdapter.isMulitMode) {
            // The hint depends on how many range ends are set: none asks for a start, both invite
            // confirming, and one asks for an end.
            if (calendarAdapter.startDay == null && calendarAdapter.endDay == null) {
                UiUtils.shortM("请选择开始时间");
                text_start.setText("请选择开始时间!");
            } else if (calendarAdapter.endDay != null && calendarAdapter.startDay != null) {
                UiUtils.shortM("点击确定批量添加");
                text_start.setText("点击确定批量添加");
            } else {
                UiUtils.shortM("请选择结束时间");
                text_start.setText("请选择结束时间!");
            }
        }
    }

    // 改变当前日历的状态
    public void changeStatus(DayBean day) {
        // Tapping a range end again clears it. Otherwise the start is filled first, then the end;
        // with both set they are put in order, and a later tap before the start moves the start
        // while one after it moves the end, e.g. with 5–10, tapping 3 gives 3–10, 7 gives 5–7 and
        // 12 gives 5–12.
        if (day.day == 0)
            return;
        if (day.equals(calendarAdapter.startDay)) {
            calendarAdapter.startDay = null;
            this.changeIndicatorView();
            return;
        }
        if (day.equals(calendarAdapter.endDay)) {
            calendarAdapter.endDay = null;
            this.changeIndicatorView();
            return;
        }
        if (calendarAdapter.startDay == null) {
            calendarAdapter.startDay = day;
        } else if (calendarAdapter.endDay == null) {
            calendarAdapter.endDay = day;
        } else if (calendarAdapter.startDay != null && calendarAdapter.endDay != null) {
            DayBean startDay = DayBean.min(calendarAdapter.startDay, calendarAdapter.endDay);
            DayBean endDay = DayBean.max(calendarAdapter.startDay, calendarAdapter.endDay);
            calendarAdapter.startDay = startDay;
            calendarAdapter.endDay = endDay;
            if (day.compareTo(startDay) < 0) {
                calendarAdapter.startDay = day;
            }
            if (day.compareTo(startDay) > 0) {
                calendarAdapter.endDay = day;
            }
        }
        this.changeIndicatorView();

    }

    // 判断有效范围
    public boolean checkAppoint(DayBean mItem) {
        // Bookable days run from today through the same day next month, both included;
        // Calendar.add clamps the day, so a 31st followed by a 30-day month ends on the 30th.
        Calendar currentTime = Calendar.getInstance();
        DayBean start = new DayBean(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1,
                currentTime.get(Calendar.DATE));
        currentTime.add(Calendar.MONTH, 1);
        DayBean end = new DayBean(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1,
                currentTime.get(Calendar.DATE));
        return mItem.compareTo(start) >= 0 && mItem.compareTo(end) <= 0;
    }

    @Click(R.id.server_help)
    public void server_help(View v) {
        // Opens the help page for this screen in the in-app web view.
        DetailsForWebActivity.turnUrl(that, "服务日期选择使用帮助", ApiInterface.SERVER_TIME_HELP);
    }
}
