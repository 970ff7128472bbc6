/*
 * A fragment that shows a list of settings inside a DrawerLayout side drawer. The host activity
 * must implement NavigationDrawerCallbacks: onAttach stores it, onCreateView asks it for the
 * drawer rows when none were given through setItems, and each row click is passed back to it as a
 * position. The activity must call setUp once the fragment's view exists, to bind the drawer view
 * and install a toggle. The toggle refreshes the options menu on open and close and records in the
 * shared app object whether the drawer is fully open. The drawer width is recomputed as a share of
 * the screen width when the view is created and on each configuration change.
 */
package com.prilania.alquran;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.adapter.SettingsAdapter;

import app.media.DisplayUtils;

import androidx.appcompat.app.ActionBarDrawerToggle;

import java.util.ArrayList;

public class SettingsDrawer extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Preference key telling whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationDrawerCallbacks callbacks;

    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView settingsList;
    /**
     * Read from preferences in onCreate and set to true in memory once the drawer opens; together
     * with restoredFromState it decides whether setUp opens the drawer at once.
     */
    private boolean drawerLearned;
    private boolean restoredFromState;

    SettingsAdapter adapter;
    AlQuranApp app;

    private View drawerView;
    private View contentView;

    /**
     * Written to the saved instance state and read back in onCreate under the same key.
     */
    private int selectedPosition = 0;

    private ArrayList<ContentValues> items;

    private void updateDrawerWidth() {
        // Posted so that the width change runs on a later pass of the UI thread, after the
        // fragment's view has been handed to its parent.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int fullWidth = getResources().getDisplayMetrics().widthPixels;

                int percentageWidth;

                // Get our DrawerLayout.LayoutParams from the inflated View
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) contentView.getLayoutParams();

                // Change the sidebar's width
                if(app.isTablet()) {
                    if (app.isLandscape(app.getBaseContext())) {
                        percentageWidth = 50;
                    } else {
                        percentageWidth = 65;
                    }
                }else{
                    if (app.isLandscape(app.getBaseContext())) {
                        percentageWidth = 60;
                    } else {
                        percentageWidth = 80;
                    }
                }

                layoutParams.width = (int) DisplayUtils.percentOf(percentageWidth, fullWidth);

                contentView.setLayoutParams(layoutParams);
            }
        });
    }

    public void reloadAdapter() {
        // store scroll position
        int position = settingsList.getFirstVisiblePosition();
        View currentView = settingsList.getChildAt(0);
        int offset = (currentView != null ? currentView.getTop() : 0);

        // A new adapter is built over the current items on each call, so callers change rows
        // through setItems and then call this method to show them.
        adapter = new SettingsAdapter(getActivity().getApplicationContext(), items);
        settingsList.setAdapter(adapter);

        // restore scroll position
        settingsList.setSelectionFromTop(position, offset);
    }

    public void setItems(ArrayList<ContentValues> items) {
        this.items = items;
    }

    public void setDrawerOpen(boolean open) {
        // drawerView and drawerLayout are assigned in setUp, so this method works only after
        // setUp.
        if(open)
            drawerLayout.openDrawer(drawerView);
        else
            drawerLayout.closeDrawer(drawerView);
    }

    public interface NavigationDrawerCallbacks {
        void onSettingSelected(int position);

        ArrayList<ContentValues> buildDrawerItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // The drawer shadow is drawn at the END edge, and a transparent scrim keeps the content
        // behind an open drawer undimmed.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_2, Gravity.END);

        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Drawer events can arrive after the fragment is detached, when getActivity would
                // give null; the menu refresh is skipped then.
                if (!isAdded()) {
                    return;
                }

                drawerLearned = true;
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // True only once the drawer is fully open (offset 1); any partial slide, including
                // the start of closing, sets it back to false.
                app.settingsDrawerOpen = slideOffset >= 1;
            }

        };

        // The drawer opens at start-up only when it has not been opened before and the fragment is
        // not being rebuilt from saved state.
        if (!drawerLearned && !restoredFromState) {
            drawerLayout.openDrawer(drawerView);
        }

        // Posted so that the toggle's indicator is synced after the layout has restored the
        // drawer's open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Registers the toggle so that its overridden open, close and slide callbacks receive the
        // drawer's events.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a message naming the interface the host activity has to implement.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);

        updateDrawerWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app is set here, before onCreateView runs; the posted width runnable relies on it.
        app = (AlQuranApp)getActivity().getApplication();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // A non-null bundle means the fragment is being recreated, which stops setUp from opening
        // the drawer automatically.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restoredFromState = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_navigation_drawer_settings, container, false);
        settingsList = (ListView) contentView.findViewById(R.id.settings_list);
        settingsList.setOnItemClickListener(this);

        updateDrawerWidth();

        // Rows are fetched from the host only when setItems was not called before the view was
        // built; callbacks is null once the fragment is detached.
        if (callbacks != null && items == null) {
            items = callbacks.buildDrawerItems();
            reloadAdapter();
        }

        return contentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so the detached fragment does not keep it.
        callbacks = null;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // The clicked row's position is passed on unchanged, so the host reads it against the list
        // it returned from buildDrawerItems.
        callbacks.onSettingSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the drawer indicator item first; other items fall through to the
        // checks below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }
}
