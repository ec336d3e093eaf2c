/*
 * Tabbed screen holding three picker fragments (resizer, scaler, converter) in a ViewPager driven
 * by a SmartTabLayout. onCreate fills fragmentList and titleList in matching order and hands both
 * to TabPagerAdapter. An intent extra can open the converter tab first. The header shows the last
 * segment of a saved folder path, or the app name when none is saved.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fennerex.imageresizer.imagecompressor.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.adapter.TabPagerAdapter;
import ui.picker.ConvertFragment;
import ui.picker.ResizerFragment;
import ui.picker.ScalerFragment;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class CreationImgActivity extends AppCompatActivity {
    /**
     * Read from the "setLAyout" extra, defaulting to 0; only the value 3 changes the starting tab.
     */
    public int layoutType;
    public TabPagerAdapter pagerAdapter;
    public LinearLayout backLayout;
    /**
     * Parallel to titleList: fragment i is shown under title i, so both must be added in the same
     * order.
     */
    public final List<Fragment> fragmentList = new ArrayList<>();
    public final List<String> titleList = new ArrayList<>();
    public SmartTabLayout tabLayout;
    public ViewPager viewPager;
    public TextView folderNameView;
    public SharedPreferences preferences;
    /**
     * Must run after setContentView, or findViewById finds no views and the later calls fail.
     */
    private void initViews() {
        this.viewPager = this.findViewById(R.id.vp_creation);
        this.tabLayout = this.findViewById(R.id.viewpagertab);
        this.backLayout = this.findViewById(R.id.ll_backCreation);
        this.folderNameView = this.findViewById(R.id.txt_folderNM);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_img);
        initViews();
        layoutType = this.getIntent().getIntExtra("setLAyout", 0);

        fragmentList.add(new ResizerFragment());
        fragmentList.add(new ScalerFragment());
        fragmentList.add(new ConvertFragment());

        // Add titles
        titleList.add("Image Resizer");
        titleList.add("Image Scaler");
        titleList.add("Image Converter");

        pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        // A layoutType of 3 selects index 2, the converter page; any other value leaves the pager
        // on index 0.
        if(layoutType == 3){
            viewPager.setCurrentItem(2);
        }
        // Called after the adapter is set, since the tab strip builds its tabs from the pager's
        // adapter.
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only onPageSelected moves the pager, so selecting a tab switches to that
                // page.
                viewPager.setCurrentItem(position);
            }

        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the on-screen back control through onBackPressed, which simply finishes
                // the activity.
                onBackPressed();
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String folderPath = preferences.getString("folderPath", "");
        // Keeps the text after the last '/'. For example, "/storage/Resized" gives "Resized". With
        // no '/', lastIndexOf returns -1, so the whole string is kept.
        String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        // An empty saved path falls back to the app name. Both branches pad the text with a space
        // on each side.
        if(folderPath.isEmpty()){
            folderNameView.setText(" "+getString(R.string.app_name)+" ");
        }else{
            folderNameView.setText(" "+folderName+" ");
        }
    }
}
