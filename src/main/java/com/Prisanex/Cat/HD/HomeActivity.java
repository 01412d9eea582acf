/*
 * Lists the two galleries in a ListView built in code and starts the tapped one's activity. Up
 * appears only when a class named in the activity_000_classes array loads and is not this class.
 */
package com.Prisanex.Cat.HD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the two galleries by their titles and opens the one tapped.
 */
public class HomeActivity extends AndromoActivity {
    /**
     * Indexed by list position, so its order must match the titles given to the adapter: position
     * 0 opens Gallery129585 and position 1 opens Gallery129589.
     */
    private static final Class<?>[] GALLERIES = { Gallery129585.class, Gallery129589.class };

    /**
     * Shared by every HomeActivity, which is fine as NavigationHelper has no fields.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // canReachParent ignores the "material" argument; the answer comes from findParent walking
        // getParentClassNamesArray and skipping names that do not load.
        return navigationHelper.canReachParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.Gallery129585_activity_title), getString(R.string.Gallery129589_activity_title) }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HomeActivity.this, GALLERIES[position]));
            }
        });
        setContentView(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, which sets the layout and shows the action bar, so the
        // title reaches a bar that already exists.
        setToolbarTitle(R.string.app_name);
    }
}
