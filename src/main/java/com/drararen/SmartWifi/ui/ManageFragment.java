/*
 * Hosts the saved-network list and replaces it with an info view while Wi-Fi is off. onCreateView
 * creates the adapter, and onResume refreshes the view from the current Wi-Fi state and registers
 * a receiver for Wi-Fi state broadcasts, which onPause unregisters. getInstance hands out one
 * shared instance through the static field.
 */
package com.drararen.SmartWifi.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararen.SmartWifi.R;

/**
 * 管理界面
 */
public class ManageFragment extends Fragment {

    ManageAdapter manageAdapter;
    NetworkReceiver networkReceiver;
    boolean wifiState;

    public static ManageFragment fragment;

    public static ManageFragment getInstance() {
        if (fragment == null) {
            fragment = new ManageFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.manage_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        manageAdapter = new ManageAdapter(getActivity());
        recyclerView.setAdapter(manageAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // wifiState is set to the opposite of the real state so wifiChanged always sees a change
        // and refreshes; e.g. with Wi-Fi on, wifiState becomes false and wifiChanged(true) reloads
        // the list.
        wifiState = !wifiManager.isWifiEnabled();
        wifiChanged(wifiManager.isWifiEnabled());
        registerListener();
    }

    @Override
    public void onPause() {
        unregisterListener();
        super.onPause();
    }

    /**
     * wifi状态变化的处理
     *
     * @param on 是否为开启
     */
    public void wifiChanged(boolean on) {
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiState != on) {
            if (on) {
                manageAdapter.swapList(wifiManager.getConfiguredNetworks());
                getView().findViewById(R.id.manage_info).setVisibility(View.GONE);
                getView().findViewById(R.id.manage_list).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.manage_info).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.manage_list).setVisibility(View.GONE);
            }
            wifiState = on;
        }
    }

    /**
     * The same receiver object is reused across resumes and only listens for Wi-Fi state changes.
     */
    public void registerListener() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    public void unregisterListener() {
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    /**
     * wifi状态变化监听器
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the enabled and disabled states are handled; enabling, disabling and a missing
            // extra (read as unknown) leave the display unchanged.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_ENABLED:
                    wifiChanged(true);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    wifiChanged(false);
                    break;
            }
        }
    }
}
