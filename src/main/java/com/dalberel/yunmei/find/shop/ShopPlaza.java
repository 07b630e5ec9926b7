/*
 * Shows a shop-plaza screen for one category (the typeId intent extra): a header row with a
 * cycling advert banner and a five-image grid of featured shops, followed by a paged list of
 * shops. onCreate sizes the header from the screen width, inflates it and hands it to the list
 * adapter. load() then fires three independent requests, and their callbacks fill the banner, the
 * grid and the list. Taps on banner images, grid cells and list rows open a shop, a product or a
 * web page. The grid's shop ids live in ids, indexed by grid child position and shared with the
 * cell click listener.
 */
package com.dalberel.yunmei.find.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.views.imageview.CornersImageView;
import com.lanritor.android.application.support.views.imageview.ImageCycleView;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.plaza.OpenHtml;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商圈主页
 */
public class ShopPlaza extends PagingListActivity {
    /**
     * Category id from the launching intent; it is sent with every request, so all three sections
     * are filtered the same way.
     */
    private String typeId;

    private ImageCycleView imagePager;
    private List<String> firstAdvImageUrls;
    private List<JSONObject> firstAdvImageJson;
    private GridLayout grid;
    private RelativeLayout.LayoutParams topLayout;
    private RelativeLayout top;
    //宽
    private int zoom_width;
    //高
    private int zoom_hight;
    /**
     * Header row built once in initRichView and passed to the list adapter; it holds the banner
     * and the grid, so both are set up before the adapter exists.
     */
    private View richView;
    private ShopOnClickListener shopListener = new ShopOnClickListener();
    //对应九宫格图片的商家id
    private List<String> ids;

    private int firstImageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_plaza);
        typeId = getIntent().getStringExtra("typeId");
        // Order matters: adapt computes topLayout and the cell sizes that initRichView reads, and
        // richView must exist before the adapter is built on the next lines.
        adapt();
        initView();
        initRichView();
        ids = new LinkedList<String>();
        adapter = new ShopListAdapter(this, new LinkedList<JSONObject>(), richView);
        list.setAdapter(adapter);
    }

    private void adapt() {
        int width = ScreenHelper.getScreenWidth(this);

        // The banner area is half the screen width tall, e.g. 540 px on a 1080 px wide screen.
        topLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 2);

        firstImageHeight = width / 2;

        //(列数+1(几列就几个间隙,间隙为10dp)*间隙
        zoom_width = (width - DensityTurner.dp2px(this, 40)) / 3;
        //高的比例是3：4
        zoom_hight = zoom_width / 3 * 4;
    }

    private void initView() {
        list = ((CustomListView) findViewById(R.id.shop_list));
        list.setPullLoadEnable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parents, View view, int position, long arg3) {
                // Example: a tap at position 3 opens adapter item 2; positions 0 and 1 and taps
                // past the adapter's end do nothing.
                int i = position - 1;   //去掉头部
                if (i < 1 || i >= adapter.getCount())   //第0行是商圈栏
                    return;
                Intent intent = new Intent(ShopPlaza.this, ShopShow.class);
                // optLong yields 0 when id is missing, so such a row opens ShopShow with shopId
                // "0".
                intent.putExtra("shopId", String.valueOf(((JSONObject) adapter.getItem(i)).optLong("id")));
                // isByShop makes ShopShowServiceFragment query goods through getGoodsByType
                // instead of getGoodsByCondition.
                intent.putExtra("isByShop", true);
                startActivity(intent);
            }
        });

        list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }

            @Override
            public void onLoadMore() {
                LoadMore();
            }
        });
    }

    private void initRichView() {
        richView = LayoutInflater.from(this).inflate(R.layout.shop_plaza_rich_item, null);
        ((TextView)richView.findViewById(R.id.modle_title)).setText("商家");

        top = ((RelativeLayout) richView.findViewById(R.id.shop_pager_root));
        top.setLayoutParams(topLayout);
        imagePager = ((ImageCycleView) richView.findViewById(R.id.shop_pager));
        grid = ((GridLayout) richView.findViewById(R.id.shop_gridlayout));
        // Expects the grid's first five children to be CornersImageViews; the first becomes a wide
        // cell covering two columns plus the gap between them, and the rest become single cells.
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                CornersImageView imageView = ((CornersImageView) grid.getChildAt(i));
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) imageView.getLayoutParams();
                // Example with 320 px cells and a 30 px gap (10dp at 3x density): 2 * 320 + 30 =
                // 670 px, so its right edge lines up with the second column.
                params.width = zoom_width * 2 + DensityTurner.dp2px(this, 10);
                params.height = zoom_hight;
                imageView.setLayoutParams(params);
            } else {
                CornersImageView imageView = ((CornersImageView) grid.getChildAt(i));
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) imageView.getLayoutParams();
                params.width = zoom_width;
                params.height = zoom_hight;
                imageView.setLayoutParams(params);
            }
        }


    }

    /**
     * Paging type 0 is used for pull-to-refresh and the initial load, type 1 for load-more; both
     * paths add typeId in processInterfeceInfo before pagingLoad takes over.
     */
    private void Refresh() {
        Communication ifif = getCommunication("getShopPlazaShop");
        ifif.setPagingType(0);
        processInterfeceInfo(ifif);
    }

    private void LoadMore() {
        Communication ifif = getCommunication("getShopPlazaShop");
        ifif.setPagingType(1);
        processInterfeceInfo(ifif);
    }

    @Override
    protected void load() {
        // The three requests are independent; each callback fills only its own section, so they
        // may complete in any order.
        getFirstAdv();
        getZoomData();
        Refresh();
    }

    private void getFirstAdv() {
        // Fresh lists on each load, so a reload's adverts don't append to the previous ones; the
        // callback below fills whichever lists are current when it runs.
        firstAdvImageUrls = new LinkedList<String>();
        firstAdvImageJson = new LinkedList<JSONObject>();

        Communication c = getCommunication("getShopPlazaAdv");
        c.putValue("page", "1");
        c.putValue("pagesize", "5");
        c.putValue("typeId", typeId);

        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(Communication ci) {
                super.succeedEnshrine(ci);

                final JSONArray ja = ci.getResultData().optJSONArray("data");
                // With no adverts returned, the banner is left as it was.
                if (ja == null || ja.length() == 0) {
                    return;
                }
                // URL and JSON are added at the same index, so the click position below finds the
                // matching advert record.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.optJSONObject(i);
                    firstAdvImageUrls.add(json.optString("imgurl"));
                    firstAdvImageJson.add(json);
                }
                // Only the URL of the loadImageByUrl communication is used; it is passed to the
                // banner together with the image paths.
                Communication c = getCommunication("loadImageByUrl");
                imagePager.setImageResources(c.getUrl(), firstAdvImageUrls, new ImageCycleView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(int position, View imageView) {
                        JSONObject json = firstAdvImageJson.get(position);
                        String link = json.optString("link");
                        // Links starting with "shop" or "product" open native screens, taking as
                        // id whatever remains after the prefix plus three more characters (7 = 4 +
                        // 3, 10 = 7 + 3); any other link opens as a web page.
                        if(link.startsWith("shop")){
                            String id = link.substring(7);
                            Intent intent = new Intent(ShopPlaza.this,ShopShow.class);
                            intent.putExtra("shopId",id);
                            intent.putExtra("isByShop",true);
                            startActivity(intent);
                        }else if(link.startsWith("product")){
                            String id = link.substring(10);
                            Intent intent = new Intent(ShopPlaza.this,ServiceShow.class);
                            intent.putExtra("id",id);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(ShopPlaza.this, OpenHtml.class);
                            String url = json.optString("link");
                            if(!url.startsWith("http")){
                                url = "http://"+url;
                            }
                            intent.putExtra("url", url);
                            intent.putExtra("title",json.optString("name"));
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        httpRequest(c);
    }

    private void getZoomData() {
        Communication c = getCommunication("getShopPlazaHotShop");
        c.putValue("typeId", typeId);

        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(Communication ci) {
                super.succeedEnshrine(ci);

                final JSONArray ja = ci.getResultData().optJSONArray("data");
                // Only as many grid cells as returned items are filled; cells beyond the data get
                // no listener and no image.
                if (ja != null && 0 != ja.length()) {
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        if (i < ja.length()) {
                            JSONObject json = ja.optJSONObject(i);
                            ImageView imageView = (ImageView) grid.getChildAt(i);
                            imageView.setOnClickListener(shopListener);
                            // The shop id is stored at the cell's child index so
                            // ShopOnClickListener can map a tapped view back to it; optLong turns
                            // a missing shopid into "0", which the listener ignores.
                            ids.add(i, String.valueOf(json.optLong("shopid")));

                            Communication ci_ = getCommunication("loadImageByUrl");
                            PictureLoader.loadImageFromUrl(ShopPlaza.this, ci_.getUrl(),
                                    json.optString("imgurl"), imageView);
                        }
                    }
                }

            }
        });
        httpRequest(c);
    }

    private void processInterfeceInfo(Communication ifif) {
        // Every list page carries the category before pagingLoad takes over the request.
        ifif.putValue("typeId", typeId);
        pagingLoad(ifif);
    }

    //将搜索内容和分类传递给Shop activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 4451 with result 4389 is handled; the returned content string becomes the
        // shopName extra.
        if (requestCode == 4451 && resultCode == 4389) {
            startActivity(new Intent(ShopPlaza.this, Shop.class)
                    .putExtra("typeId", typeId)
                    .putExtra("shopName", intent.getStringExtra("content")));
        }
    }

    private class ShopOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // indexOfChild gives the tapped cell's position, the same index used when ids was
            // filled in getZoomData; empty and "0" ids are skipped so cells without a real shop
            // stay inert.
            String id = ids.get(grid.indexOfChild(v));
            if (id != null && !"".equals(id) && !"0".equals(id)) {
                Intent intent = new Intent(ShopPlaza.this, ShopShow.class);
                intent.putExtra("shopId", id);
                intent.putExtra("isByShop", true);
                startActivity(intent);
            }
        }
    }
}
