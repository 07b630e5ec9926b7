/*
 * Hosts a four-page ViewPager with a bottom tab bar whose icon and text colour follow the selected
 * page, and on load asks the server for a welcome advertisement image, caching it on storage and
 * saving its path. Tab taps and swipes share the index field. A tap restyles the tabs itself and
 * sets isPressScoll, so onPageSelected only records the new index. A swipe restyles the tabs after
 * a 500 ms delay and then updates index. Fragments can register click handlers that function tries
 * in order, and Back must be pressed twice within three seconds to finish.
 */
package com.dalberel.yunmei.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.views.pagetransformer.ZoomOutPageTransformer;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseFragment;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.find.NewFindFragment;
import com.dalberel.yunmei.plaza.NewPlazaFragment;
import com.dalberel.yunmei.shopcar.ShopCarFragment;
import com.dalberel.yunmei.usercenter.user.collect.CollectPagerAdapter;
import com.dalberel.yunmei.usercenter.UserCenterFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends NetworkAccessActivity {
    private ViewPager viewPager; //页卡内容
    /**
     * Set by a tab tap that moves to a different page, so onPageSelected knows the tab bar is
     * already restyled; cleared again there.
     */
    private boolean isPressScoll = false;
    private LinearLayout bottomView;
    /**
     * Position of the currently highlighted tab; both listeners restyle away from this tab before
     * replacing it.
     */
    private int index;
    private LayoutInflater inflater;
    /**
     * Bottom tab views in the same order as fragments, so bottoms.get(i) is the tab for pager page
     * i.
     */
    private List<View> bottoms = new ArrayList<View>();
    private List<BaseFragment> fragments = new LinkedList<BaseFragment>();
    /**
     * Time in milliseconds before which a second Back press exits; 0 means the next press only
     * arms it.
     */
    private long canExit = 0;
    /**
     * Handlers added through setOnClickListener, tried in insertion order by function.
     */
    private List<FragmentOnClickListener> listeners = new LinkedList<FragmentOnClickListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Matches initView, which draws tab 0 as the selected one.
        index = 0;
        // initView inflates the tabs with inflater, so inflater must be set first.
        initView();
    }

    /**
     * Neither calls the superclass nor writes anything to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Marks this activity and the cart and user-centre fragments for reloading, then calls
        // onResume directly on the existing instance.
        needReload(MainActivity.class);
        needReload(ShopCarFragment.class);
        needReload(UserCenterFragment.class);
        onResume();
    }

    @Override
    protected void load() {
        Communication c = getCommunication("getWelcomeAdv");
        c.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(Communication ci) {
                super.succeedEnshrine(ci);
                // Each missing piece ("data" array, its first object, a non-empty imgurl) silently
                // ends the handler with nothing saved.
                JSONArray ja = ci.getResultData().optJSONArray("data");
                if (ja == null) {
                    return;
                }
                final JSONObject json = ja.optJSONObject(0);
                if (json == null) {
                    return;
                }
                // imgurl serves both as the file name inside the download directory and as the
                // download URL below.
                String fileId = String.valueOf(json.optString("imgurl"));
                if (fileId == null || "".equals(fileId)) {
                    return;
                }
                final File file = new File(
                        SDCardUtils.getSaveForeverPath(
                                "yunmei" +
                                        File.separator + "downLoad"), fileId);
                // "." under the same directory canonicalises to the directory itself, giving
                // isInsideDir its reference path.
                File downLoadDir = new File(
                        SDCardUtils.getSaveForeverPath(
                                "yunmei" +
                                        File.separator + "downLoad"), ".");
                // An imgurl that resolves outside the download directory once canonicalised, for
                // example one containing "../", is dropped.
                if (!isInsideDir(downLoadDir, file)) {
                    return;
                }
                // A file that exists but does not decode as an image is treated like a missing one
                // and downloaded again.
                Drawable drawable = Drawable.createFromPath(file.getPath());
                if (!file.exists() || drawable == null) {
                    Communication c = MainActivity.this.getCommunication("loadImageByUrl");
                    c.setModle(1);
                    c.putFile("save_file", file);
                    c.putValue("url", fileId);
                    c.setCbl(new CommunicateBackDefault(MainActivity.this) {
                        @Override
                        public void succeedEnshrine(Communication ci) {
                            super.succeedEnshrine(ci);
                            // The path is recorded only after the download succeeds.
                            MainActivity.this.saveApplicationData("welcomeAdvImageFilePath", file.getPath());
                        }

                        @Override
                        public void failureEnshrine(Communication ci) {
                            super.failureEnshrine(ci);
                            // deleteOnExit removes the file when the VM exits, not immediately.
                            file.deleteOnExit();
                        }

                        @Override
                        public void dataExceptionEnshrine(Communication ci) {
                            super.dataExceptionEnshrine(ci);
                            file.deleteOnExit();
                        }
                    });
                    MainActivity.this.downLoad(c, null, 0);
                } else {
                    // Already cached and decodable, so the path is recorded without a download.
                    MainActivity.this.saveApplicationData("welcomeAdvImageFilePath", file.getPath());
                }
            }
        });
        httpRequest(c);
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first, and any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            // The trailing separator stops a sibling from matching: dir "/a/downLoad" becomes
            // "/a/downLoad/", which "/a/downLoadX/f" does not start with.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        setContentView(R.layout.main_activity);
        bottomView = (LinearLayout) findViewById(R.id.main_bottom_linearlayout);
        fragments.add(new NewPlazaFragment());
        fragments.add(new NewFindFragment());
        fragments.add(new ShopCarFragment());
        fragments.add(new UserCenterFragment());
        // Builds one tab per fragment, keeping fragments, bottoms and pager positions aligned.
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            View view = inflater.inflate(R.layout.main_bottom_item, null);
            TextView textView = (TextView) view.findViewById(R.id.main_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.main_image);
            // Text and image each get a listener for the same position, so tapping either selects
            // the page.
            textView.setOnClickListener(new MyOnClickListener(i));
            imageView.setOnClickListener(new MyOnClickListener(i));
            // Tab 0 starts with its selected icon and normal colour; the others keep the layout's
            // default colour.
            if (i == 0) {
                imageView.setImageResource(fragment.getFragmentPassIco());
                textView.setText(fragment.getFragmentName());
                textView.setTextColor(getResources().getColor(R.color.public_text_normal_color));
            } else {
                imageView.setImageResource(fragment.getFragmentIco());
                textView.setText(fragment.getFragmentName());
            }
            // Weight 1 for every tab splits the bar's width equally.
            LinearLayout.LayoutParams trparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            trparams.weight = 1;
            view.setLayoutParams(trparams);
            bottomView.addView(view);
            bottoms.add(view);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every fragment alive while any page is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new CollectPagerAdapter(getSupportFragmentManager(), fragments, null));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * 底部选项的点击事件
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Position of the tab this listener belongs to.
         */
        private int i = 0;

        public MyOnClickListener(int i) {
            this.i = i;
        }

        /**
         * Restyles the old and new tabs at once, before the page switch fires onPageSelected.
         */
        @Override
        public void onClick(View v) {
            ((ImageView) bottoms.get(index).findViewById(R.id.main_image))
                    .setImageResource(fragments.get(index).getFragmentIco());
            ((ImageView) bottoms.get(i).findViewById(R.id.main_image))
                    .setImageResource(fragments.get(i).getFragmentPassIco());
            ((TextView) bottoms.get(index).findViewById(R.id.main_text))
                    .setTextColor(getResources().getColor(R.color.public_text_press_color));
            ((TextView) bottoms.get(i).findViewById(R.id.main_text))
                    .setTextColor(getResources().getColor(R.color.public_text_normal_color));
            // Raised only for a real change; tapping the current tab leaves the flag false.
            isPressScoll = i != index;
            viewPager.setCurrentItem(i);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(final int i) {
            for (BaseFragment f : fragments) {
                Log.i("fragment信息", f.isResumed() + "");
            }
            // Tap path: the tabs are already restyled, so only index and the flag are updated.
            if (isPressScoll) {
                index = i;
                isPressScoll = false;
            } else {
                // Swipe path: index is read when the task runs, after 500 ms, and still names the
                // previous tab, which gets its plain icon back.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) bottoms.get(i).findViewById(R.id.main_image))
                                .setImageResource(fragments.get(i).getFragmentPassIco());
                        ((ImageView) bottoms.get(index).findViewById(R.id.main_image))
                                .setImageResource(fragments.get(index).getFragmentIco());
                        ((TextView) bottoms.get(i).findViewById(R.id.main_text))
                                .setTextColor(getResources().getColor(R.color.public_text_normal_color));
                        ((TextView) bottoms.get(index).findViewById(R.id.main_text))
                                .setTextColor(getResources().getColor(R.color.public_text_press_color));
                        index = i;
                    }
                }, 500);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Returning true marks the view as handled and stops later listeners.
     */
    public interface FragmentOnClickListener {
        public boolean function(View view);
    }

    /**
     * Stops at the first listener that returns true; with none registered the click does nothing.
     */
    public void function(View view) {
        for (FragmentOnClickListener listener : listeners) {
            if (listener.function(view)) {
                break;
            }
        }
    }

    /**
     * Each call appends, so a listener added twice is called twice.
     */
    public void setOnClickListener(FragmentOnClickListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeats from a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (canExit > System.currentTimeMillis()) {
                finish();
            } else {
                // First press at time t arms exit until t+3000; a press at t+2000 finishes, while
                // one at t+4000 only re-arms.
                canExit = System.currentTimeMillis() + 3000;
                Toast.makeText(getBaseContext(), "再按一次退出！", Toast.LENGTH_SHORT).show();
            }
            // Returning true keeps the default Back handling from closing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isPressScoll stays false here, so a page change takes the delayed swipe path in
     * onPageSelected.
     */
    public void goTo(int index) {
        viewPager.setCurrentItem(index);
    }
}
