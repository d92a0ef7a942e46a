/*
 * Loads the home screen from one GET to ApiInterface.HOME and routes each reply through
 * nofityUpdate by request code. Code 1 rebuilds the banner, product, service and notice sections,
 * and code 2 opens the city picker. initView starts the first load and registers the pull-down
 * listener, which calls load again. A city pick comes back through onActivityResult and is read
 * from the shared address object. requestFinish ends the pull-to-refresh animation after any
 * request.
 */
package com.obritor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Address;
import com.obritor.bean.Geren_city;
import com.obritor.bean.Home;
import com.obritor.shengminghuan.R;
import com.obritor.shop.CitySelectActivity;
import com.obritor.shop.DetailsAct;
import com.obritor.shop.ServiceFragment;
import com.obritor.shop.ServicePoint;
import com.obritor.support.adapter.ImagePagerAdapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.widget.AutoScrollViewPager;
import com.obritor.support.widget.CirclePageIndicator;
import com.obritor.wz_notice.NoticeDetails;
import com.obritor.wz_notice.NoticeListAct;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshScrollView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页: banners, the product, the services and the platform news from ApiInterface.HOME.
 */
@ViewInject(R.layout.ui_home_fragment)
public class HomeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Pulling down calls load again; requestFinish closes the pull-to-refresh indicator after
     * every request, not only after reloads.
     */
    @ViewInject(R.id.refresh)
    PullToRefreshScrollView refresh;
    @ViewInject(R.id.view_pager)
    AutoScrollViewPager view_pager;
    @ViewInject(R.id.indicator)
    CirclePageIndicator indicator;
    @ViewInject(R.id.product_lay)
    View product_lay;
    @ViewInject(R.id.product_img)
    ImageView product_img;
    @ViewInject(R.id.product_title)
    TextView product_title;
    @ViewInject(R.id.product_desc)
    TextView product_desc;
    @ViewInject(R.id.product_price)
    TextView product_price;
    @ViewInject(R.id.server_lay)
    LinearLayout server_lay;
    @ViewInject(R.id.notice_lay)
    LinearLayout notice_lay;
    @ViewInject(R.id.city)
    TextView city;
    /**
     * One instance for the fragment's life, put into Config on every city reply, so
     * onActivityResult reads the pick from this object rather than from the result Intent.
     */
    Address address = new Address();

    @Override
    public void initView() {
        setTitle("首页");
        mFiller.setViewVisible(R.id.back_area, false);
        refresh.setOnRefreshListener(this);
        GuidePage.showGuide(that, getClass().getName());
        load();
    }

    void load() {
        UiUtils.showLoadDialog(that);
        // Request code 1 sends the reply to the Home branch of nofityUpdate, and setResultDataType
        // lets bean.Data() there return a Home.
        requestAsynGet(new NAction().setRequestCode(1).setUrl(ApiInterface.HOME).setResultDataType(Home.class));
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // A reply whose status is not 1, or any other request code, matches neither branch and
        // leaves the screen as it was.
        if (requestCode == 1 && bean.status == 1) {
            Home home = bean.Data();
            initBanner(home.banner);
            initProduct(home.product);
            initServer(home.server);
            // Each init method clears or replaces its section before filling it, so a pull-down
            // reload never stacks duplicate rows.
            initNotice(home.notice);
        } else if (requestCode == 2 && bean.status == 1) {
            // the city picker lists what Config holds under "city" and writes the pick into "address"
            Config.putData("city", bean.Data());
            Config.putData("address", address);
            startActivityForResult(new Intent(that, CitySelectActivity.class), 2);
        }
    }

    @Click(R.id.city)
    public void city(View v) {
        // Posts the login's uid and user_key with id "0"; the TypeToken makes the code-2 reply's
        // data a List<Geren_city> for Config.
        requestAsynPost(Config.getUidNAction().setRequestCode(2).setUrl(ApiInterface.ADDRESS).put("id", "0")
                .setTypeToken(new TypeToken<List<Geren_city>>() {
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 99 from the code-2 request updates the label; any other result leaves
        // the old text. The super call still runs for every result.
        if (requestCode == 2 && resultCode == 99)
            city.setText(address.getCity_text());
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initBanner(List<Home.BANNER> banner) {
        // Without banners the pager shows the placeholder picture.
        List<Object> images = new ArrayList<Object>();
        if (EmptyDeal.isEmpy(banner))
            images.add(R.drawable.new_nopic);
        else
            images.addAll(banner);
        // Looping is on only with two or more images: with one banner, or just the placeholder,
        // the size is 1, so there is no loop and the indicator is hidden.
        view_pager.setAdapter(new ImagePagerAdapter<Object>(that, images).setInfiniteLoop(images.size() > 1));
        indicator.setViewPager(images.size(), view_pager);
        indicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void initProduct(Home.PRODUCT product) {
        // Visibility is set before the null check, so a reload without a product hides a block
        // left from an earlier load.
        product_lay.setVisibility(product == null ? View.GONE : View.VISIBLE);
        if (product == null)
            return;
        product_title.setText(product.title);
        // Only a null desc falls back to content; an empty desc is shown as empty.
        product_desc.setText(product.desc == null ? product.content : product.desc);
        product_price.setText("¥" + product.price);
        ImageLoader.getInstance().displayImage(product.getPath(), product_img, ImageLoadOptions.getDefaultOption());
    }

    private void initServer(List<Home.PRODUCT> server) {
        // Rows are removed before the null check, so a null list after a reload leaves the section
        // empty instead of stale.
        server_lay.removeAllViews();
        if (server == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(that);
        // The loop variable is final so each row's click listener keeps its own product.
        for (final Home.PRODUCT item : server) {
            // Inflated against server_lay for its layout params but not attached, because addView
            // attaches it once below.
            View row = inflater.inflate(R.layout.item_service, server_lay, false);
            // Filled by the same fill method ServiceFragment uses, so home rows look like the
            // service list's rows.
            ServiceFragment.fill(new ViewHodler(row), item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A service opens the details with its product, as the cart and the orders do.
                    Intent intent = new Intent(that, DetailsAct.class);
                    intent.putExtra("product", item);
                    startActivity(intent);
                }
            });
            server_lay.addView(row);
        }
    }

    private void initNotice(List<Home.NOTICE> notice) {
        notice_lay.removeAllViews();
        if (notice == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(that);
        for (final Home.NOTICE item : notice) {
            // Rows are built the same way as service rows, but a click passes only the notice id
            // to NoticeDetails.
            View row = inflater.inflate(R.layout.item_home_notice, notice_lay, false);
            ((TextView) row.findViewById(R.id.title)).setText(item.title);
            ((TextView) row.findViewById(R.id.time)).setText(item.time);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(that, NoticeDetails.class);
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                }
            });
            notice_lay.addView(row);
        }
    }

    @Click(R.id.product_lay)
    public void product_lay(View v) {
        // No "product" extra: DetailsAct then shows the shop's product (type 2) with the number
        // picker.
        startActivity(new Intent(that, DetailsAct.class));
    }

    @Click(R.id.notice_more)
    public void notice_more(View v) {
        startActivity(new Intent(that, NoticeListAct.class));
    }

    @Click(R.id.service_point)
    public void service_point(View v) {
        startActivity(new Intent(that, ServicePoint.class));
    }

    @Override
    public void requestFinish() {
        // Ends the refresh animation before the base class's own handling, whichever request code
        // finished.
        refresh.onRefreshComplete();
        super.requestFinish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        load();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up has nothing to load, so it completes at once and the indicator does not stay
        // visible.
        refresh.onRefreshComplete();
    }
}
