/*
 * Main screen with a navigation drawer of three entries. Each entry's title and icon come from two
 * parallel arrays. Choosing an entry swaps the fragment in the main container, refreshes the old
 * and new rows so the new one is highlighted, and sets the toolbar title. currentDrawerPosition is
 * shared by drawerClick, row binding, the toolbar title and screen tracking. It is saved with the
 * drawer's open state and restored after the activity is recreated. Screen views are reported
 * through MyApplication.trackScreen.
 */
package com.drararen.SmartWifi.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararen.SmartWifi.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Index i gives the title and icon of drawer row i. It also matches the case chosen in
     * drawerClick. The two arrays must stay the same length, since row count and
     * navDrawerItemViews are sized from the title array.
     */
    public static final int[] NAVDRAWER_TITLE_RES_ID = new int[]{R.string.DRAWER_ITEM_USAGE, R.string.DRAWER_ITEM_STATISTIC, R.string.DRAWER_ITEM_POWER_SETTING};
    public static final int[] NAVDRAWER_ICON_RES_ID = new int[]{R.drawable.ic_drawer_list, R.drawable.ic_drawer_static, R.drawable.ic_drawer_power};

    private DrawerAdapter drawerAdapter;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private FragmentManager fragmentManager;
    Toolbar toolbar;
    /**
     * -1 means no page is shown yet. The first drawerClick call therefore sees a different
     * position and replaces the fragment.
     */
    private int currentDrawerPosition = -1;
    /**
     * onBindViewHolder fills this with the holder bound at each row position.
     */
    private DrawerItemViewHolder[] navDrawerItemViews = new DrawerItemViewHolder[NAVDRAWER_TITLE_RES_ID.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open the toolbar shows the app name. drawerClick puts the
                // page title back.
                toolbar.setTitle(getString(R.string.app_name));
                MyApplication.trackScreen("drawer");
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer reports the current page as the viewed screen. This relies on
                // currentDrawerPosition having been set by the earlier drawerClick in onCreate.
                MyApplication.trackScreen(getString(NAVDRAWER_TITLE_RES_ID[currentDrawerPosition]));
            }
        };
        // syncState makes the toolbar toggle icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        drawerLayout.setFocusableInTouchMode(false);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.drawerList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        drawerAdapter = new DrawerAdapter(this);
        recyclerView.setAdapter(drawerAdapter);
        fragmentManager = getFragmentManager();

        // On a fresh start, page 0 is shown and tracked. On a restore, the saved position is shown
        // again; since this new instance starts at -1, the fragment is replaced.
        if (savedInstanceState == null) {
            drawerClick(null, 0);
            MyApplication.trackScreen(getString(NAVDRAWER_TITLE_RES_ID[currentDrawerPosition]));
        } else {
            drawerClick(null, savedInstanceState.getInt("drawer_position"));
            // This must follow drawerClick, which closes the drawer. Otherwise a drawer that was
            // open would not reopen.
            if (savedInstanceState.getBoolean("drawer_open")) {
                drawerLayout.openDrawer(Gravity.START);
            } else {
                drawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both keys are read back in onCreate when the activity is recreated.
        savedInstanceState.putBoolean("drawer_open", drawerLayout.isDrawerOpen(Gravity.START));
        savedInstanceState.putInt("drawer_position", currentDrawerPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void drawerClick(View view, int position) {
        // Choosing the page already shown skips the fragment swap, but the drawer still closes and
        // the title is refreshed.
        if (position != currentDrawerPosition) {
            Fragment fragment = null;
            // Position 0 shows records and 1 shows statistics. Any other value shows power
            // settings.
            switch (position) {
                case 0:
                    fragment = RecordFragment.getInstance();
                    break;
                case 1:
                    fragment = StaticFragment.getInstance();
                    break;
                default:
                    fragment = PowerSettingFragment.getInstance();
                    break;
            }
            fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit();
            // The old row is notified before the position changes and the new row after. For
            // example, going from 0 to 2 rebinds row 0 in the secondary color and row 2 in the
            // accent color.
            drawerAdapter.notifyItemChanged(currentDrawerPosition);
            currentDrawerPosition = position;
            drawerAdapter.notifyItemChanged(currentDrawerPosition);
        }
        drawerLayout.closeDrawer(Gravity.START);
        // The title comes from the position now current, which covers both a new and a repeated
        // choice.
        toolbar.setTitle(getString(NAVDRAWER_TITLE_RES_ID[currentDrawerPosition]));
        invalidateOptionsMenu();
    }

    private class DrawerAdapter extends RecyclerView.Adapter<DrawerItemViewHolder> {
        private Context context;

        public DrawerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public DrawerItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_drawer, viewGroup, false);
            return new DrawerItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DrawerItemViewHolder drawerItemViewHolder, int i) {
            // Rows are bound by position, so entry i holds the holder that last displayed row i.
            navDrawerItemViews[i] = drawerItemViewHolder;
            drawerItemViewHolder.name.setText(context.getResources().getString(NAVDRAWER_TITLE_RES_ID[i]));
            drawerItemViewHolder.image.setImageDrawable(context.getResources().getDrawable(NAVDRAWER_ICON_RES_ID[i]));
            // The selected row's text and icon tint use the accent color. Every other row uses the
            // secondary text color.
            drawerItemViewHolder.name.setTextColor(i == currentDrawerPosition ? MainActivity.this.getResources().getColor(R.color.accent) : MainActivity.this.getResources().getColor(R.color.secondary_text_icon));
            drawerItemViewHolder.image.setColorFilter(i == currentDrawerPosition ? MainActivity.this.getResources().getColor(R.color.accent) : MainActivity.this.getResources().getColor(R.color.secondary_text_icon));
        }

        @Override
        public int getItemCount() {
            return NAVDRAWER_TITLE_RES_ID.length;
        }
    }

    private class DrawerItemViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView image;

        public DrawerItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.drawerName);
            image = (ImageView) itemView.findViewById(R.id.drawerIcon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at the time of the click, and
                    // that value is used as the drawer position.
                    drawerClick(v, getAdapterPosition());
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back with the drawer open finishes the activity. Back with it closed opens the drawer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            finish();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }
}
