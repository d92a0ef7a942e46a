/*
 * Shows one product or service: a single banner image, title, price, HTML description, three
 * rating scores and a paged list of customer comments. initView reads the optional "product" extra
 * and the "show" flag. loadData (request 1) then asks for details, with type 1 and the id, or with
 * type 2 and no id when no product came in. nofityUpdate builds the header only for page 1 and
 * passes each page's comments to the paging base. Buying either opens ServerTimeAct or shows
 * ProductSel, and buyProduct posts a cart add (request 2) whose reply opens ConfimIndentAct.
 */
package com.obritor.shop;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Home;
import com.obritor.bean.ServiceDetails;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ImagePagerAdapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.FragmentLoaderActivity;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.support.widget.AutoScrollViewPager;
import com.obritor.support.widget.CirclePageIndicator;
import com.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ViewInject(R.layout.ui_product_details)
public class DetailsAct extends PagingActivity<ServiceDetails.comment_data> {
    @ViewInject(R.id.view_pager)
    AutoScrollViewPager view_pager;
    @ViewInject(R.id.indicator)
    CirclePageIndicator indicator;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.price)
    TextView price;
    @ViewInject(R.id.shopInfo)
    TextView shopInfo;
    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.score1)
    TextView score1;
    @ViewInject(R.id.score2)
    TextView score2;
    @ViewInject(R.id.score3)
    TextView score3;
    @ViewInject(R.id.rating1)
    RatingBar rating1;
    @ViewInject(R.id.rating2)
    RatingBar rating2;
    @ViewInject(R.id.rating3)
    RatingBar rating3;

    @ViewInject(R.id.other)
    TextView other;
    @ViewInject(R.id.baifenbi)
    TextView baifenbi;
    @ViewInject(R.id.content_lay)
    View content_lay;
    @ViewInject(R.id.bottomLayout)
    View bottomLayout;
    @ViewInject(R.id.no_pingjia)
    TextView no_pingjia;

    @ViewInject(R.id.server_lab)
    View server_lab;

    @ViewInject(value = R.id.addShopcar, click = "addShopcar")
    View addShopcar;
    @ViewInject(value = R.id.buy, click = "buy")
    View buy;
    @ViewInject(R.id.scrollView)
    PullToRefreshScrollView scrollView;
    /**
     * Starts as the intent's product, or null, and initTopView replaces it with the server's copy
     * once page 1 arrives; addShopcar, buy, buyProduct and later loadData calls all read whichever
     * object is current.
     */
    Home.PRODUCT product;
    /**
     * Set only from the intent extra, so it stays null in type 2 mode; loadData tests it to pick
     * the request form.
     */
    String product_id;
    @ViewInject(value = R.id.backtop, click = "backtop")
    View backtop;
    @ViewInject(value = R.id.call_, click = "call_")
    TextView call_;
    /**
     * Fallback dial number, kept when the server's product carries no telephone.
     */
    String telphone = "400-000-0000";
    ServiceSel serviceSel;

    @Override
    protected void initView() {
        setTitle("详情");
        product = (Home.PRODUCT) getIntent().getSerializableExtra("product");
        // With a product extra the service label is shown; without one the buy button gets another
        // background, matching the ProductSel path in buy.
        if (product != null) {
            product_id = product.id;
            server_lab.setVisibility(View.VISIBLE);
        } else
            buy.setBackgroundResource(R.drawable.sel_ed_btn);
        // GoodsListAct passes show=true for a read-only view, which hides the buy bar and leaves
        // out the cart icon.
        if (!getIntent().getBooleanExtra("show", false)) {
            setIcon2(R.drawable.ic_right_shopcar);
            setIcon2ClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart opens only when ProductSel.showGoLogin returns false.
                    if (!ProductSel.showGoLogin(that))
                        FragmentLoaderActivity.startFragment(that, null, ShopCar.class);
                }
            });
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // Hands the pull-to-refresh scroll view to the paging base class.
        setPullListener(scrollView);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean info) {
        switch (requestCode) {
            case 1:
                if (info.status == 1) {
                    ServiceDetails details = (ServiceDetails) info.Data();
                    // Header, banner and scroll reset happen only on page 1, so page 2 or later
                    // adds comments without redrawing the top or moving the view.
                    if (curPage == 1) {
                        initBanner(details.product.getPath());
                        initTopView(details);
                        scrollView.getRefreshableView().smoothScrollTo(0, 0);
                    }
                    // Each successful page's comments go to the paging base along with the list
                    // view, even when the page is empty.
                    setDataToView(details.comment_data, list);
                    content_lay.setVisibility(View.VISIBLE);
                    // The no-comments label appears only when the first page is empty; an empty
                    // later page hides it, because earlier pages already showed comments.
                    if (EmptyDeal.isEmpy(details.comment_data) && curPage == 1) {
                        no_pingjia.setVisibility(View.VISIBLE);
                    } else
                        no_pingjia.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Request 2 is the cart add from buyProduct; its data is the new cart id, sent
                // both alone and as a one-element JSON array. A failure shows the server's message.
                if (info.status != 1) {
                    UiUtils.shortM(info);
                    break;
                }
                final String id = (String) info.Data();
                Intent intent = new Intent(that, ConfimIndentAct.class);
                // When opened without a product extra, the order screen also gets type 1.
                if (getIntent().getSerializableExtra("product") == null)
                    intent.putExtra("type", 1);
                intent.putExtra("cart_id", id);
                intent.putExtra("cart_arr_id", JsonDeal.object2Json(new String[]{id}));
                startActivity(intent);
                break;
        }
    }

    private void initTopView(ServiceDetails info) {
        ServiceDetails.comment sInfo = info.comment;
        Home.PRODUCT pro = info.product;
        // A null telephone keeps the previous value, so the fallback or an earlier number stays.
        telphone = pro.telephone == null ? telphone : pro.telephone;
        title.setText(pro.title);
        price.setText("¥" + pro.price);
        // The description is rendered as HTML, so server tags show as formatting.
        shopInfo.setText(Html.fromHtml(pro.description));
        other.setText(String.format("已有%s人购买", pro.getOrder()));
        baifenbi.setText(sInfo.good_precent + "%");
        // Each score string becomes a bar value through Utils.valueOf with 0f as the fallback,
        // while the text beside it shows the raw string with the points suffix.
        rating1.setRating(Utils.valueOf(sInfo.desc_score, 0f));
        rating2.setRating(Utils.valueOf(sInfo.server_score, 0f));
        rating3.setRating(Utils.valueOf(sInfo.speed_score, 0f));
        score1.setText(String.format("%s分", sInfo.desc_score));
        score2.setText(String.format("%s分", sInfo.server_score));
        score3.setText(String.format("%s分", sInfo.speed_score));
        // From here on product is the server's object, so ServerTimeAct and buyProduct get the
        // loaded data and not the intent's copy.
        product = info.product;
    }

    /**
     * Builds a one-page banner from the image path if given, else from a placeholder drawable id,
     * which is why the list is typed Object.
     */
    private void initBanner(String imgpath) {
        List<Object> imageViews = new ArrayList<Object>();
        if (imgpath != null)
            imageViews.add(imgpath);
        else
            imageViews.add(R.drawable.new_nopic);
        // Looping is off and the indicator is hidden because there is exactly one page.
        view_pager.setAdapter(new ImagePagerAdapter<Object>(that, imageViews).setInfiniteLoop(false));
        indicator.setViewPager(imageViews.size(), view_pager);
        indicator.setVisibility(View.GONE);
    }

    public void backtop(View view) {
        scrollView.getRefreshableView().smoothScrollTo(0, 0);
    }

    /**
     * Login is checked first; then ServerTimeAct opens in "shopcar" mode with the current product.
     */
    public void addShopcar(View view) {
        if (!ProductSel.showGoLogin(that)) {
            Intent carintent = new Intent(that, ServerTimeAct.class);
            carintent.putExtra("product", product);
            carintent.putExtra("mode", "shopcar");
            startActivity(carintent);
        }
    }

    public void buy(View view) {
        // Tests the intent extra and not the field, because product is filled from the server in
        // type 2 mode too, so the branch follows how the screen was opened; without the extra,
        // ProductSel gets the current product.
        if (getIntent().getSerializableExtra("product") == null) {
            ProductSel productSel = new ProductSel(that, product);
            productSel.show();
        } else if (!ProductSel.showGoLogin(that)) {
            Intent intent = new Intent(that, ServerTimeAct.class);
            intent.putExtra("product", product);
            intent.putExtra("mode", "buy");
            startActivity(intent);
        }
    }

    /**
     * Takes the quantity as an Object and sends it unchanged, with type and status fixed at "2";
     * the reply comes back to nofityUpdate as request 2.
     */
    public void buyProduct(Object num) {
        if (!ProductSel.showGoLogin(that)) {
            UiUtils.showLoadDialog(that);
            this.requestAsynPost(Config.getHomeNAction().setRequestCode(2).setUrl(ApiInterface.CART_ADD)
                    .put("goods_id", product.id)
                    .put("type", "2")
                    .put("status", "2")
                    .put("num", num));
        }
    }

    /**
     * Built on the first call_ and reused for every later tap.
     */
    Dialog dialog;

    /**
     * The number text is set only when the dialog is first built, but the dial action reads
     * telphone at tap time, so a number loaded later is still the one dialled.
     */
    public void call_(View view) {
        if (dialog == null) {
            LayoutInflater inflater = getLayoutInflater();
            View view_ = inflater.inflate(R.layout.dialog_call_alert_, null);
            dialog = UiUtils.createDialog(that, view_, true);
            TextView call_des = (TextView) view_.findViewById(R.id.content);
            TextView submit = (TextView) view_.findViewById(R.id.submit);
            call_des.setText(telphone);
            view_.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + telphone));
                        // resolveActivity returns null when no app handles ACTION_DIAL, and then
                        // nothing starts; other failures fall into the catch and show a toast.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        UiUtils.shortM("呼叫失败");
                    }
                    // The dialog closes whether dialling started, was skipped or failed.
                    dialog.dismiss();
                }
            });
            view_.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    @Override
    public void loadData(int curPage) {
        // Only the first page shows the loading dialog; later pages load behind the list.
        if (curPage == 1)
            UiUtils.showLoadDialog(that);
        NAction action = new NAction();
        action.setRequestCode(1);
        action.setUseCache();
        action.setUrl(ApiInterface.PRODUCT_OR_SERVER_DETAIL);
        action.setResultDataType(ServiceDetails.class);
        // "p" carries the page number, so the server returns that page of comments.
        action.put("p", curPage);
        if (product_id != null) {
            // Reads product.id rather than product_id; after page 1, product is the server's copy,
            // so later pages use the loaded id.
            action.put("id", product.id);
            action.put("type", 1);
        } else {
            // In type 2 mode the add-to-cart button is hidden.
            addShopcar.setVisibility(View.GONE);
            action.put("type", 2);
        }
        requestAsynGet(action);
    }

    @Override
    public BaseAdapter getAdapter(final List<ServiceDetails.comment_data> mData) {
        // Each row shows name, text, time, score and any reply; the reply box is hidden when the
        // reply is empty.
        return new ViewHolderAdapter<ServiceDetails.comment_data>(that, mData, R.layout.item_shangpin_pinglun) {
            Dialog dialog;

            @Override
            public void fillView(ViewHodler holder, ServiceDetails.comment_data mItem, int position) {
                RatingBar rating = (RatingBar) holder.getView(R.id.pingj_rating);
                holder.setText(R.id.pingj_name, mItem.username);
                holder.setText(R.id.pingj_title, mItem.content);
                holder.setText(R.id.pingj_time, mItem.add_time);
                holder.setText(R.id.pingj_huif, mItem.reply);
                holder.setVisibility(R.id.huifu, !EmptyDeal.isEmpy(mItem.reply));
                rating.setRating(Utils.valueOf(mItem.score, 0f));
                // Each of the five slots is tagged with the row position and slot index, so the
                // one shared listener can find the comment and the image. A slot without a path is
                // INVISIBLE and keeps its space, while the whole image row goes away when the
                // comment has no images.
                for (int i = 0; i < imgIds.length; i++) {
                    ImageView img = (ImageView) holder.getView(imgIds[i]);
                    img.setTag(new int[]{position, i});
                    img.setOnClickListener(linstener);
                    img.setVisibility(mItem.getPath(i) != null ? View.VISIBLE : View.INVISIBLE);
                    holder.setImageURL(imgIds[i], mItem.getPath(i));
                }
                holder.setVisibility(R.id.imgLayout, !EmptyDeal.isEmpy(mItem.img));
            }

            // Five slots means at most five images show per comment.
            int[] imgIds = new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
            View.OnClickListener linstener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping the second image of row 4 gives the tag {4, 1}, so
                    // mData.get(4).img is opened at index 1.
                    int[] indexs = (int[]) v.getTag();
                    ServiceDetails.Img[] paths = mData.get(indexs[0]).img;
                    // The slot index is checked against the image array, so a slot past its end
                    // does nothing.
                    if (indexs[1] < paths.length) {
                        // The dialog is kept in the adapter field so that the close listener
                        // inside the preview can cancel it.
                        dialog = UiUtils.createDialog(mContext,
                                UiUtils.createView(mContext, Arrays.asList(paths),
                                        ImageLoadOptions.getDefaultOption(),
                                        indexs[1], new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        }));
                    }
                }
            };
        };
    }
}
