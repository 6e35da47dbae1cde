package com.welberio.roader.searchModule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welberio.roader.R;

/**
 * Chooses an address for the screen that started it for a result: the taxi booking (pickup or
 * destination) or the kitchen cart (delivery address). The mode is read by the fragments from
 * MyGlobal.getactivity() (4 destination, 5 pickup). One of the four fragments is shown at a time;
 * each one sets the result (24 with "dest", 25 with "add") and finishes this screen.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.search_tab_btn).setOnClickListener(this);
        findViewById(R.id.recent_tab_btn).setOnClickListener(this);
        findViewById(R.id.map_tab_btn).setOnClickListener(this);
        findViewById(R.id.foursquare_tab_btn).setOnClickListener(this);

        if (savedInstanceState == null) {
            show(new SearchFragment());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tab_btn:
                show(new SearchFragment());
                break;
            case R.id.recent_tab_btn:
                show(new RecentFragment());
                break;
            case R.id.map_tab_btn:
                show(new MapFragment());
                break;
            case R.id.foursquare_tab_btn:
                show(new FoursquareFragment());
                break;
        }
    }

    // The fragments look their views up through the activity, so the shown one replaces the last.
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.search_container, fragment).commit();
    }
}
