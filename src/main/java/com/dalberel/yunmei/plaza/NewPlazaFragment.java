/*
 * Runs the plaza tab. On first load it works out the user's city, either from a location fix
 * matched through AreaChoose or from the user's own pick, and caches it. It then issues seven
 * requests: the top advert carousel, the activity carousel and five grids of hot services, one
 * grid per service type id read from stored configuration. A shared counter is set to seven before
 * the requests and decremented in transmit, and it keeps the swipe-refresh spinner on until that
 * many messages have arrived. Each grid's product ids are kept in ids by grid index and cell
 * index, so one shared click listener can turn a tapped image back into a product id. Clicks on
 * the header and shortcut views arrive through a handler registered with MainActivity and open the
 * matching screens.
 */
package com.dalberel.yunmei.plaza;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.lanritor.android.application.support.views.imageview.CornersImageView;
import com.lanritor.android.application.support.views.imageview.ImageCycleView;
import com.lanritor.android.application.support.views.imageview.ViewCycleView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.LoginDialog;
import com.dalberel.yunmei.base.MessageFragment;
import com.dalberel.yunmei.base.area.AreaChoose;
import com.dalberel.yunmei.find.shop.ShopPlaza;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.messagecenter.MessageCenter;
import com.dalberel.yunmei.other.ShowGoodsType;
import com.dalberel.yunmei.plaza.active.Active;
import com.dalberel.yunmei.plaza.active.ActiveList;
import com.dalberel.yunmei.plaza.readadv.ReadAdvChoose;
import com.dalberel.yunmei.plaza.service.Service;
import com.dalberel.yunmei.plaza.service.ServiceShow;
import com.dalberel.yunmei.usercenter.user.collect.Collet;
import com.dalberel.yunmei.usercenter.userplus.UserHaveService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPlazaFragment extends MessageFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Activity entries shown in the activity carousel; after a reply with no rows it holds five
     * placeholder objects instead.
     */
    private JSONArray actives;
    /**
     * Advert objects in reply order, read by position when a carousel image is tapped.
     */
    private List<JSONObject> firstAdvImageJson;
    private List<String> firstAdvImageUrls;
    private LocationClient mLocationClient;
    private BDLocationListener myListener;
    private Button city;
    private Dialog cusDialog;
    private ImageCycleView imagePager;
    private ViewCycleView activePager;
    private TextView activeBar;
    private String code;
    private String cityName;
    private String provinceName;
    /**
     * Location types that onReceiveLocation accepts as a usable fix; for every other type the
     * client is not stopped and the listener does nothing.
     */
    private static final int GPS = 61;
    private static final int NET = 161;
    /**
     * True from getLocation until an accepted fix arrives; onStart uses it to restart the client
     * after the fragment was stopped mid-search.
     */
    private boolean isLocationing;
    /**
     * False when the activity reply had no rows; the activity bar and carousel then ignore taps.
     */
    private boolean hasActive;
    private SwipeRefreshLayout rpl;
    private GridLayout zoom1, zoom2, zoom3, zoom4, zoom5;
    /**
     * Cell sizes and advert height in pixels, set by adapt before standardZoom applies them.
     */
    private int zoom_dh;
    private int zoom_dw;
    private int firstImageHeight;
    /**
     * The five grids in display order; a grid's position in this list is the outer key of ids.
     */
    private List<GridLayout> zooms;
    /**
     * Static, so the last fragment to run onCreateView sets these arrays for all instances; each
     * needs at least five entries because indices 0 to 4 are read.
     */
    private static String[] shopTypeIds;
    private static String[] serviceTypeIds;
    // 第一层：模块index,第二层:模块内View的index,value:产品id
    private Map<Integer, Map<Integer, String>> ids;
    private ServiceOnClickListener serviceListener = new ServiceOnClickListener();
    /**
     * Number of replies still awaited before the refresh spinner is hidden.
     */
    private int refrechNum = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.plaza_v2, container, false);
        mLocationClient = new LocationClient(home);
        myListener = new MyLocationListener();
        isLocationing = false;
        // Recreated with each view, so ids from an earlier view are dropped; dataDispose replaces
        // each grid's entry whole.
        ids = new ConcurrentHashMap<Integer, Map<Integer, String>>();
        // Split on commas, one element per configured value, in the same order as the five grids
        // and their more buttons.
        serviceTypeIds = sculptor.getItemValueByName("service_type_data").split(",");
        shopTypeIds = sculptor.getItemValueByName("shop_type_data").split(",");
        initView();
        return root;
    }

    /**
     * Binds views and listeners; adapt must run before standardZoom because standardZoom reads the
     * sizes adapt computes.
     */
    private void initView() {
        this.city = (Button) root.findViewById(R.id.plaza_city);
        this.imagePager = (ImageCycleView) root.findViewById(R.id.plaza_pager);
        this.activeBar = itisTextView(R.id.plaza_activebar);
        // Opens the activity list with the whole JSON array passed as a string, but only when real
        // activities were loaded.
        this.activeBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (hasActive) {
                    startActivity(new Intent(home, ActiveList.class).putExtra("activeList", actives
                            .toString()));
                }
            }
        });
        this.activePager = (ViewCycleView) root.findViewById(R.id.plaza_active);
        this.rpl = (SwipeRefreshLayout) root.findViewById(R.id.plaza_refreshpulllayout);
        this.rpl.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_orange_dark);
        this.rpl.setOnRefreshListener(this);
        this.city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Request code 2357 is matched in onActivityResult; the location listener uses the
                // same code when a city has no known region code.
                startActivityForResult(new Intent(home, AreaChoose.class), 2357);
            }
        });
        this.zoom1 = (GridLayout) root.findViewById(R.id.plaza_zoom1);
        this.zoom2 = (GridLayout) root.findViewById(R.id.plaza_zoom2);
        this.zoom3 = (GridLayout) root.findViewById(R.id.plaza_zoom3);
        this.zoom4 = (GridLayout) root.findViewById(R.id.plaza_zoom4);
        this.zoom5 = (GridLayout) root.findViewById(R.id.plaza_zoom5);
        this.zooms = new LinkedList<GridLayout>();
        this.zooms.add(zoom1);
        this.zooms.add(zoom2);
        this.zooms.add(zoom3);
        this.zooms.add(zoom4);
        this.zooms.add(zoom5);
        adapt();
        standardZoom();
        ((MainActivity) home).setOnClickListener(new MainActivity.FragmentOnClickListener() {
            @Override
            public boolean function(final View view) {
                switch (view.getId()) {
                    case R.id.messagecenter:
                        // The view is made unclickable for the visitor check and the launch, then
                        // clickable again before the case ends; visitors get the login dialog
                        // instead of the screen.
                        view.setClickable(false);
                        if (isVisitor()) {
                            LoginDialog.ShowDialog(home);
                        } else {
                            startActivity(new Intent(home, MessageCenter.class));
                        }
                        view.setClickable(true);
                        break;
                    case R.id.plaza_pick:
                        startActivity(new Intent(home, ReadAdvChoose.class));
                        break;
                    case R.id.plaza_ticket:
                        startActivity(new Intent(home, ReadAdvChoose.class).putExtra("type", 3));
                        break;
                    case R.id.plaza_collect:
                        view.setClickable(false);
                        if (isVisitor()) {
                            LoginDialog.ShowDialog(home);
                        } else {
                            startActivity(new Intent(home, Collet.class));
                        }
                        view.setClickable(true);
                        break;
                    case R.id.plaza_service:
                        view.setClickable(false);
                        if (isVisitor()) {
                            LoginDialog.ShowDialog(home);
                        } else {
                            startActivity(new Intent(home, UserHaveService.class));
                        }
                        view.setClickable(true);
                        break;
                    case R.id.plaza_type:
                        final Intent goodsTypeIntent = new Intent(home, ShowGoodsType.class);
                        // Both flags are passed as enum ordinals, so reordering either enum in
                        // ShowGoodsType changes what these ints mean.
                        goodsTypeIntent.putExtra("flag", ShowGoodsType.ShowTypeFlag.IS_SERVICE.ordinal());
                        goodsTypeIntent.putExtra("returnType", ShowGoodsType.ReturnType.NOT_RETURN.ordinal());
                        startActivity(goodsTypeIntent);
                        break;
                    case R.id.plaza_service1:
                        // The five shortcut ids map in order to shopTypeIds 0 to 4.
                        startActivity(new Intent(home, ShopPlaza.class).putExtra("typeId", shopTypeIds[0]));
                        break;
                    case R.id.plaza_service2:
                        startActivity(new Intent(home, ShopPlaza.class).putExtra("typeId", shopTypeIds[1]));
                        break;
                    case R.id.plaza_service3:
                        startActivity(new Intent(home, ShopPlaza.class).putExtra("typeId", shopTypeIds[2]));
                        break;
                    case R.id.plaza_service4:
                        startActivity(new Intent(home, ShopPlaza.class).putExtra("typeId", shopTypeIds[3]));
                        break;
                    case R.id.plaza_service5:
                        startActivity(new Intent(home, ShopPlaza.class).putExtra("typeId", shopTypeIds[4]));
                        break;
                    case R.id.plaza_active:
                        startActivity(new Intent(home, Active.class));
                        break;
                    case R.id.plaza_service_type_more1:
                        final Intent moreIntent1 = new Intent(home, Service.class);
                        // Each more button passes the type id at the same index as its grid,
                        // together with a fixed display name.
                        moreIntent1.putExtra("typeId", serviceTypeIds[0]);
                        moreIntent1.putExtra("typeName", "美容");
                        startActivity(moreIntent1);
                        break;
                    case R.id.plaza_service_type_more2:
                        final Intent moreIntent2 = new Intent(home, Service.class);
                        moreIntent2.putExtra("typeId", serviceTypeIds[1]);
                        moreIntent2.putExtra("typeName", "微整形");
                        startActivity(moreIntent2);
                        break;
                    case R.id.plaza_service_type_more3:
                        final Intent moreIntent3 = new Intent(home, Service.class);
                        moreIntent3.putExtra("typeId", serviceTypeIds[2]);
                        moreIntent3.putExtra("typeName", "美甲");
                        startActivity(moreIntent3);
                        break;
                    case R.id.plaza_service_type_more4:
                        final Intent moreIntent4 = new Intent(home, Service.class);
                        moreIntent4.putExtra("typeId", serviceTypeIds[3]);
                        moreIntent4.putExtra("typeName", "美发");
                        startActivity(moreIntent4);
                        break;
                    case R.id.plaza_service_type_more5:
                        final Intent moreIntent5 = new Intent(home, Service.class);
                        moreIntent5.putExtra("typeId", serviceTypeIds[4]);
                        moreIntent5.putExtra("typeName", "摄影");
                        startActivity(moreIntent5);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Example: on a 1080 px screen at density 3, the 40 dp margin is 120 px, so width is 960; the
     * advert gets height 480, and each cell gets width 320 and height (960/9)*4 = 426.67, cut to
     * 426.
     */
    private void adapt() {
        final int width = ScreenHelper.getScreenWidth(home) - DensityTurner.dp2px(home, 40.0F);
        // -1 is MATCH_PARENT, so the pager spans its parent and only its height follows from
        // width.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, width / 2);
        this.imagePager.setLayoutParams(layoutParams);
        this.firstImageHeight = width / 2;
        Log.i("高度：", new StringBuilder(String.valueOf(DensityTurner.px2dp(home, this.firstImageHeight))).toString());
        // Cells are taller than wide at 4:3, since a third of the width across and four ninths of
        // it down.
        this.zoom_dh = (int) ((width / 9f) * 4);
        this.zoom_dw = width / 3;
    }

    /**
     * Gives the first six children of each grid the cell size from adapt; each grid needs at least
     * six children, each a CornersImageView with GridLayout params, or the null child or the cast
     * fails.
     */
    private void standardZoom() {
        int i = 0;
        for (; i < 6; i++) {
            final CornersImageView imageView = ((CornersImageView) this.zoom1.getChildAt(i));
            final GridLayout.LayoutParams params = (GridLayout.LayoutParams) imageView.getLayoutParams();
            params.width = zoom_dw;
            params.height = zoom_dh;
            imageView.setLayoutParams(params);
        }
        for (i = 0; i < 6; i++) {
            final CornersImageView imageView = ((CornersImageView) this.zoom2.getChildAt(i));
            final GridLayout.LayoutParams params = (GridLayout.LayoutParams) imageView.getLayoutParams();
            params.width = zoom_dw;
            params.height = zoom_dh;
            imageView.setLayoutParams(params);
        }
        for (i = 0; i < 6; i++) {
            final CornersImageView imageView = ((CornersImageView) this.zoom3.getChildAt(i));
            final GridLayout.LayoutParams params = (GridLayout.LayoutParams) imageView.getLayoutParams();
            params.width = zoom_dw;
            params.height = zoom_dh;
            imageView.setLayoutParams(params);
        }
        for (i = 0; i < 6; i++) {
            final CornersImageView imageView = ((CornersImageView) this.zoom4.getChildAt(i));
            final GridLayout.LayoutParams params = (GridLayout.LayoutParams) imageView.getLayoutParams();
            params.width = zoom_dw;
            params.height = zoom_dh;
            imageView.setLayoutParams(params);
        }
        for (i = 0; i < 6; i++) {
            final CornersImageView imageView = ((CornersImageView) this.zoom5.getChildAt(i));
            final GridLayout.LayoutParams params = (GridLayout.LayoutParams) imageView.getLayoutParams();
            params.width = zoom_dw;
            params.height = zoom_dh;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Uses the cached city code when present; otherwise it shows a progress dialog and starts
     * locating, and startLoad is then run by the location listener or by onActivityResult.
     */
    @Override
    protected void load() {
        this.code = this.loadUserData("locationCode", null);
        if (this.code == null) {
            this.cusDialog = CustomProgressDialog.show(home, "正在定位...", false, null);
            this.getLocation();
        } else {
            this.city.setText(this.loadUserData("locationName", "城市"));
            startLoad();
        }
    }

    /**
     * The 7 passed to startRefrech must equal the number of requests issued below, because
     * endRefrech hides the spinner on the seventh call; adding or removing a request needs this
     * count changed too.
     */
    private void startLoad() {
        this.startRefrech(7);
        getFirstAdv();
        getActive();
        getZoom1Data(serviceTypeIds[0]);
        getZoom2Data(serviceTypeIds[1]);
        getZoom3Data(serviceTypeIds[2]);
        getZoom4Data(serviceTypeIds[3]);
        getZoom5Data(serviceTypeIds[4]);
    }

    /**
     * Reads the Rows array of getAllActive; a missing or empty array is replaced by five
     * placeholder entries sharing one fixed name, so the carousel still has items to cycle while
     * hasActive stays false.
     */
    private void getActive() {
        final Communication c = this.getCommunication("getAllActive");
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(final Communication ci) {
                super.succeedEnshrine(ci);
                final JSONArray ja = ci.getResultData().optJSONArray("Rows");
                if (ja != null && ja.length() > 0) {
                    hasActive = true;
                    actives = ja;
                } else {
                    hasActive = false;
                    actives = new JSONArray();
                    for (int i = 0; i < 5; i++) {
                        final JSONObject json = new JSONObject();
                        try {
                            json.put("name", "暂无活动");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        actives.put(json);
                    }
                }
                // The same listener is passed on every load; taps on placeholder entries are
                // ignored through hasActive.
                activePager.setActiveResources(actives, activeListener);
            }
        });
        this.httpRequest(c);
    }

    private void getFirstAdv() {
        // The lists are rebuilt when a non-empty reply arrives, so a refresh never appends to the
        // previous adverts. The pager's click callback reads firstAdvImageJson, so the list order
        // must stay the same as the URL order.
        final Communication c = this.getCommunication("getFirstAdv");
        c.putValue("page", "1");
        c.putValue("pagesize", "5");
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(final Communication ci) {
                final JSONArray ja = ci.getResultData().optJSONArray("data");
                // A missing or empty data array leaves the previous adverts and click handler in
                // place.
                if (ja == null || ja.length() == 0) {
                    return;
                }
                firstAdvImageUrls = new LinkedList<String>();
                firstAdvImageJson = new LinkedList<JSONObject>();
                for (int i = 0; i < ja.length(); i++) {
                    final JSONObject json = ja.optJSONObject(i);
                    firstAdvImageUrls.add(json.optString("imgurl"));
                    firstAdvImageJson.add(json);
                }
                // Only the URL of this loadImageByUrl communication is used; it is handed to the
                // pager with the image URLs and is not sent as a request here.
                final Communication c = NewPlazaFragment.this.getCommunication("loadImageByUrl");
                imagePager.setImageResources(c.getUrl(), firstAdvImageUrls, new ImageCycleView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(final int position, final View imageView) {
                        final JSONObject json = firstAdvImageJson.get(position);
                        final String link = json.optString("link");
                        if (link.startsWith("shop")) {
                            final String id = link.substring(7);
                            final Intent intent = new Intent(home, ShopShow.class);
                            intent.putExtra("shopId", id);
                            intent.putExtra("isByShop", true);
                            startActivity(intent);
                        } else if (link.startsWith("product")) {
                            final String id = link.substring(10);
                            final Intent intent = new Intent(home, ServiceShow.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        } else {
                            final Intent intent = new Intent(getActivity(), OpenHtml.class);
                            String url = json.optString("link");
                            // The startsWith check keeps both http and https values unchanged; any
                            // other value gets an http scheme prefix.
                            if (!url.startsWith("http")) {
                                url = "http://" + url;
                            }
                            intent.putExtra("url", url);
                            intent.putExtra("title", json.optString("name"));
                            startActivity(intent);
                        }
                    }

                });
            }
        });
        this.httpRequest(c);
    }

    /**
     * Posts the type id to getHotService and hands the reply to dataDispose with zoom1 and index
     * 0; the four methods below differ only in grid and index, which must match the grid's
     * position in zooms.
     */
    private void getZoom1Data(final String typeId) {
        final Communication c = this.getCommunication("getHotService");
        c.putValue("typeId", typeId);
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(final Communication ci) {
                super.succeedEnshrine(ci);
                dataDispose(ci, zoom1, 0);
            }
        });
        this.httpRequest(c);
    }

    private void getZoom2Data(final String typeId) {
        final Communication c = this.getCommunication("getHotService");
        c.putValue("typeId", typeId);
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(final Communication ci) {
                super.succeedEnshrine(ci);
                dataDispose(ci, zoom2, 1);
            }
        });
        this.httpRequest(c);
    }

    private void getZoom3Data(final String typeId) {
        final Communication c = this.getCommunication("getHotService");
        c.putValue("typeId", typeId);
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(final Communication ci) {
                super.succeedEnshrine(ci);
                dataDispose(ci, zoom3, 2);
            }
        });
        this.httpRequest(c);
    }

    private void getZoom4Data(final String typeId) {
        final Communication c = this.getCommunication("getHotService");
        c.putValue("typeId", typeId);
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(final Communication ci) {
                super.succeedEnshrine(ci);
                dataDispose(ci, zoom4, 3);
            }
        });
        this.httpRequest(c);
    }

    private void getZoom5Data(final String typeId) {
        final Communication c = this.getCommunication("getHotService");
        c.putValue("typeId", typeId);
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(final Communication ci) {
                super.succeedEnshrine(ci);
                dataDispose(ci, zoom5, 4);
            }
        });
        this.httpRequest(c);
    }

    /**
     * Each message passed here counts one reply toward the seven awaited by startLoad.
     */
    @Override
    protected void transmit(final Message msg) {
        super.transmit(msg);
        this.endRefrech();
    }

    /**
     * Fills up to childCount cells from the data array in order: with six cells and four items,
     * cells 0 to 3 get an image, the shared listener and a product id, while cells 4 and 5 keep
     * whatever they had before.
     */
    private void dataDispose(final Communication ci, final GridLayout zoom, final int index) {
        final JSONArray ja = ci.getResultData().optJSONArray("data");
        final Map<Integer, String> map = new HashMap<Integer, String>();
        // Returning before the put leaves the grid's previous id map in place, matching the
        // images, which also stay unchanged.
        if (ja == null || ja.length() == 0) {
            return;
        }
        final Communication c = this.getCommunication("loadImageByUrl");
        for (int i = 0; i < zoom.getChildCount(); i++) {
            if (i < ja.length()) {
                final JSONObject json = ja.optJSONObject(i);
                final ImageView image = ((ImageView) zoom.getChildAt(i));
                map.put(i, json.optString("productid"));
                image.setOnClickListener(this.serviceListener);
                PictureLoader.loadImageFromUrl(home, c.getUrl(), json.optString("imgurl"), image);
            }
        }
        // The new map replaces the grid's old one whole, so a cell beyond the reply that kept an
        // old listener now finds no id, and a tap on it does nothing.
        this.ids.put(index, map);
    }

    /**
     * Resolves a tapped cell: the parent grid's position in zooms gives the outer key and the
     * cell's position in that grid gives the inner key. A grid not in zooms gives -1, whose lookup
     * returns null, and a missing or empty id ends the click without action.
     */
    private class ServiceOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final int index = zooms.indexOf(((GridLayout) v.getParent()));
            final Map<Integer, String> map = ids.get(index);
            if (map != null) {
                final int viewIndex = ((GridLayout) zooms.get(index)).indexOfChild(v);
                final String id = map.get(viewIndex);
                if (id == null || "".equals(id)) {
                    return;
                }
                final Intent intent = new Intent(home, ServiceShow.class);
                intent.putExtra("id", id);
                NewPlazaFragment.this.startActivity(intent);
            }
        }
    }

    /**
     * Stops both carousels while the fragment is paused; onResume restarts them before delegating
     * to the superclass.
     */
    @Override
    public void onPause() {
        this.imagePager.pushImageCycle();
        this.activePager.pushActiveCycle();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.imagePager.startImageCycle();
        this.activePager.startActiveCycle();
        super.onResume();
    }

    /**
     * Asks for bd09ll coordinates with address details, polling every 5000 ms until the listener
     * accepts a fix and stops the client.
     */
    private void getLocation() {
        isLocationing = true;
        final LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    /**
     * Restarts the client only while a search is pending; onStop stops it unconditionally, so
     * leaving the screen pauses the search.
     */
    @Override
    public void onStart() {
        if (isLocationing && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    public int getFragmentIco() {
        return R.drawable._plaza;
    }

    @Override
    public int getFragmentPassIco() {
        return R.drawable.plaza;
    }

    @Override
    public int getFragmentName() {
        return R.string.main_modle1;
    }

    /**
     * Accepts only GPS or network fixes, and AreaChoose turns the province and city names into a
     * region code. Without a code the user is sent to pick a city, with the result handled by
     * onActivityResult; with one, the code and city name are cached and loading starts. Either way
     * the progress dialog is then dismissed.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location != null && (location.getLocType() == GPS || location.getLocType() == NET)) {
                city.setText(location.getCity());
                code = AreaChoose.getCodeByName(home, location.getProvince(), location.getCity());
                Log.i("行政区划代码", new StringBuilder(String.valueOf(code)).toString());
                isLocationing = false;
                mLocationClient.stop();
                if (code == null) {
                    startActivityForResult(new Intent(home, AreaChoose.class), 2357);
                } else {
                    saveUserData("locationCode", code);
                    saveUserData("locationName", location.getCity());
                    startLoad();
                }
                cusDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both AreaChoose starts use request code 2357. Only result code 8958 is treated
        // as a choice, and it must carry "cityName" and "cityCode". The choice is cached, and then
        // every block is reloaded.
        if (requestCode == 2357 && resultCode == 8958) {
            this.cityName = data.getStringExtra("cityName");
            this.code = data.getStringExtra("cityCode");
            city.setText(cityName);
            this.saveUserData("locationCode", code);
            this.saveUserData("locationName", cityName);
            startLoad();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the message box list once, holding only the message center button; later calls keep
     * the existing list.
     */
    @Override
    protected void initMessage() {
        if (this.messageBoxes == null) {
            this.messageBoxes = new LinkedList<>();
            this.messageBoxes.add(((ImageButton) root.findViewById(R.id.messagecenter)));
        }
    }

    /**
     * A pull reloads every block and resets the counter to seven through startLoad.
     */
    @Override
    public void onRefresh() {
        startLoad();
    }

    /**
     * Both counter methods are synchronized on the fragment, so a reset and a decrement cannot
     * interleave.
     */
    private synchronized void startRefrech(final int i) {
        this.rpl.setRefreshing(true);
        this.refrechNum = i;
    }

    /**
     * Counts replies down from the value set by startRefrech: with 7, calls one to six take it to
     * 1, and the seventh call sets it to 0 and stops the spinner.
     */
    private synchronized void endRefrech() {
        if (this.refrechNum == 1) {
            this.refrechNum = 0;
            this.rpl.setRefreshing(false);
        } else {
            this.refrechNum--;
        }
    }

    /**
     * Same action as the activity bar: opens the list only when real activities were loaded.
     */
    private ViewCycleView.ActiveCycleViewListener activeListener = new ViewCycleView.ActiveCycleViewListener() {

        @Override
        public void onActiveClick(final int position, final View view) {
            if (hasActive) {
                startActivity(new Intent(home, ActiveList.class).putExtra("activeList", actives
                        .toString()));
            }
        }
    };

}
