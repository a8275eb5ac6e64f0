/*
 * Shows counts of recorded Wi-Fi events for a period chosen in a spinner. Both a spinner selection
 * and a change under RecordProvider.RECORDS_URI post a message to StaticHandler, whose
 * handleMessage calls setData with the selected item id. The observer and the selection listener
 * are attached in onResume and removed in onPause, so no refresh runs while the fragment is
 * paused. setData queries DatabaseHelper for each statistic and writes the results into the
 * layout's TextViews.
 */
package com.drararen.SmartWifi.ui;

import android.app.Fragment;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.db.DatabaseHelper;
import com.drararen.SmartWifi.db.RecordProvider;

public class StaticFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * getInstance fills this on its first call and returns the same fragment on every later call.
     */
    static StaticFragment fragment;

    static public StaticFragment getInstance() {
        if (fragment == null) fragment = new StaticFragment();
        return fragment;
    }

    View view;
    StaticHandler staticHandler;
    RecordContentObserver contentObserver;
    Spinner spinner;


    ArrayAdapter<CharSequence> adapter;

    /**
     * The handler is created in onCreateView and so is bound to that thread's looper. Posting to
     * it moves the refresh onto the UI thread, and the message's what value is never read.
     */
    public class StaticHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setData(spinner.getSelectedItemId());
        }
    }

    private class RecordContentObserver extends ContentObserver {
        public RecordContentObserver() {
            // With a null handler, onChange is not posted to any looper. That is why it forwards
            // the work through staticHandler instead of touching views itself.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            staticHandler.sendMessage(Message.obtain(staticHandler, 1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        staticHandler = new StaticHandler();
        contentObserver = new RecordContentObserver();
        view = inflater.inflate(R.layout.fragment_statistic, container, false);
        //广告
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        spinner = (Spinner) view.findViewById(R.id.statistic_spinner);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true also reports changes to URIs below RECORDS_URI.
        getActivity().getContentResolver().registerContentObserver(RecordProvider.RECORDS_URI, true, contentObserver);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        // Removing the listener here pairs with onResume, so selection events only refresh while
        // the fragment is resumed.
        spinner.setOnItemSelectedListener(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        staticHandler.sendMessage(Message.obtain(staticHandler, 1));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //更新界面数据
    public void setData(long n) {
        //搜索区间
        int searchFlag = 1;
        // The selected item id is mapped to the value passed as searchFlag: 1 gives 2, 2 gives 8,
        // 3 gives 31, 4 gives 366, and 0 or any other id gives 1. For example, selecting the item
        // with id 3 makes every query below use 31. Each TextView gets its own new DatabaseHelper.
        if (n == 1) searchFlag = 2;
        else if (n == 2) searchFlag = 8;
        else if (n == 3) searchFlag = 31;
        else if (n == 4) searchFlag = 366;

        ((TextView) view.findViewById(R.id.ncView)).setText(
                new DatabaseHelper(getActivity()).getCount(searchFlag, RecordProvider.ACTION_CONNECTED));
        ((TextView) view.findViewById(R.id.nfView)).setText(
                new DatabaseHelper(getActivity()).getCount(searchFlag, RecordProvider.ACTION_AVAILABLE));
        ((TextView) view.findViewById(R.id.nsView)).setText(
                new DatabaseHelper(getActivity()).searchCount(searchFlag));
        ((TextView) view.findViewById(R.id.nOffApp)).setText(
                new DatabaseHelper(getActivity()).getCount(searchFlag,
                        RecordProvider.ACTION_SWITCH_OFF, RecordProvider.ACTOR_APP));
        ((TextView) view.findViewById(R.id.nOffUser)).setText(
                new DatabaseHelper(getActivity()).getCount(searchFlag,
                        RecordProvider.ACTION_SWITCH_OFF, RecordProvider.ACTOR_USER));
        ((TextView) view.findViewById(R.id.nOnApp)).setText(
                new DatabaseHelper(getActivity()).getCount(searchFlag,
                        RecordProvider.ACTION_SWITCH_ON, RecordProvider.ACTOR_APP));
        ((TextView) view.findViewById(R.id.nOnUser)).setText(
                new DatabaseHelper(getActivity()).getCount(searchFlag,
                        RecordProvider.ACTION_SWITCH_ON, RecordProvider.ACTOR_USER));
    }
}
