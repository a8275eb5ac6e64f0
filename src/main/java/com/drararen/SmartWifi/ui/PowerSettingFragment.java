/*
 * Shows the Wi-Fi power settings screen and turns each preference change into action. onCreate
 * loads the preference layout, registers the fragment as the listener on the default shared
 * preferences, and fills in the minute summaries. onSharedPreferenceChanged then updates the
 * matching widget and summary, and starts or stops the SmartAlarm off and reconnect timers
 * depending on the current Wi-Fi state. It also sends one analytics event per change. The
 * restore-defaults menu only writes preferences, so its effects come through that same callback.
 * The listener stays registered until onDestroy.
 */
package com.drararen.SmartWifi.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.alarm.SmartAlarm;
import com.drararen.SmartWifi.receiver.StateChangedReceiver;

public class PowerSettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the one instance that getInstance creates on the first call and returns on every later
     * call.
     */
    static PowerSettingFragment fragment;
    /**
     * Set to the hosting activity in onCreate and cleared in onDestroy. The change callback uses
     * it for system services, the package manager and the alarms, so those calls only work between
     * these two points.
     */
    Activity context;
    Bundle savedInstanceState;
    SharedPreferences sharedPref;

    public static PowerSettingFragment getInstance() {
        if (fragment == null) fragment = new PowerSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = this.getActivity();
        this.savedInstanceState = savedInstanceState;
        addPreferencesFromResource(R.xml.preference);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Until onDestroy, every write to the default preferences reaches onSharedPreferenceChanged,
        // including the restore-defaults menu.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        Preference prefOff = findPreference("wifi_auto_switch_off_time");
        // The list preference stores minutes as text, so Integer.parseInt needs a decimal string
        // and throws NumberFormatException otherwise. If the key is absent, "1" is used.
        int nOff = Integer.parseInt(sharedPref.getString("wifi_auto_switch_off_time", "1"));
        //使用复数资源显示分钟数
        prefOff.setSummary(getResources().getQuantityString(R.plurals.unite_minute, nOff, nOff));

        Preference prefOn = findPreference("wifi_reconnect_time");
        int nOn = Integer.parseInt(sharedPref.getString("wifi_reconnect_time", "10"));
        // The plural resource picks its form from the count, so 1 and 10 can give different
        // wording, both followed by the number itself.
        prefOn.setSummary(getResources().getQuantityString(R.plurals.unite_minute, nOn, nOn));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this point the fragment no longer gets preference callbacks, which matters because
        // context becomes null on the next line.
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
        context = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch below sets the action from the new value. A key that matches no branch, such
        // as "notification_wifi_auto_switch_off" written by restore defaults, is still sent with
        // only a category and a label.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("setting").setLabel(key);
        if (key.equals("wifi_auto_switch_off")) {//是否开启自动关闭
            // The action is the boolean as text, "true" or "false".
            builder.setAction(sharedPreferences.getBoolean(key, true) + "");
            // 显示和更改
            ((CheckBoxPreference) findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
            //如果该值为真
            if (sharedPreferences.getBoolean(key, true)) {
                // Enabling sets StateChangedReceiver's enabled state in the package manager, and
                // DONT_KILL_APP keeps the app running while that happens. The false branch leaves
                // the receiver as it is and only stops the off alarm.
                ComponentName receiver = new ComponentName(context, StateChangedReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                //如果当前wifi已经打开并且没有连接上hotspot启动倒计时
                if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled() && !((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    // The countdown only starts when Wi-Fi is on and not connected. If Wi-Fi is
                    // already connected or switched off, turning the option on just enables the
                    // receiver.
                    int time = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_auto_switch_off_time", "3"));
                    SmartAlarm.startOffAlarm(context, time);
                }
            } else {
                // Turning the option off cancels any off countdown whatever the Wi-Fi state is.
                SmartAlarm.stopOffAlarm(context);
            }
        } else if (key.equals("wifi_auto_switch_off_time")) {//显示  计时器默认时间
            builder.setAction(sharedPreferences.getString(key, "1"));
            //获取设置，显示和更改
            ((ListPreference) findPreference(key)).setValue(sharedPreferences.getString(key, "1"));
            Preference prefOff = findPreference(key);
            // This value is the one just stored, so the resource default is only used if the key
            // was removed. For example, "5" gives a five-minute summary and, when the timer is
            // restarted, a five-minute alarm.
            int nOff = Integer.parseInt(sharedPref.getString(key, getResources().getString(R.string.default_switch_off_time)));
            prefOff.setSummary(getResources().getQuantityString(R.plurals.unite_minute, nOff, nOff));
            //如果wifi已经打开并且没有连接上 重新开始关闭倒计时
            if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled() && !((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                // The countdown is stopped before it is started so that it restarts from the new
                // length. This only happens when Wi-Fi is on and not connected, which is the only
                // state where an off countdown would run.
                SmartAlarm.stopOffAlarm(context);
                SmartAlarm.startOffAlarm(context, nOff);
            }
        } else if (key.equals("wifi_reconnect")) {//是否开启  wifi重新打开
            builder.setAction(sharedPreferences.getBoolean(key, true) + "");
            //获取设置，显示、更改
            ((CheckBoxPreference) findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
            //如果为启动
            if (sharedPreferences.getBoolean(key, true)) {
                //获取wifi 状态
                if (!((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
                    // A reconnect countdown only makes sense while Wi-Fi is off, so nothing starts
                    // when it is already on.
                    int time = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_reconnect_time", "10"));
                    SmartAlarm.startReconnectAlarm(context, time);
                }
            } else {
                // Turning reconnect off cancels the reconnect countdown unconditionally.
                SmartAlarm.stopReconnectAlarm(context);
            }
        } else if (key.equals("wifi_reconnect_time")) {//wifi重新启动计时器时长   /显示、 重置
            builder.setAction(sharedPreferences.getString(key, "1"));
            ((ListPreference) findPreference(key)).setValue(sharedPreferences.getString(key, "1"));
            Preference prefOn = findPreference(key);
            // As with the off time, nOn both sets the summary and, when Wi-Fi is off, sets the
            // length of the restarted reconnect countdown.
            int nOn = Integer.parseInt(sharedPref.getString(key, getResources().getString(R.string.default_reconnect_time)));
            prefOn.setSummary(getResources().getQuantityString(R.plurals.unite_minute, nOn, nOn));
            //如果当前wifi已经关闭重新开始倒计时
            if (!((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
                SmartAlarm.stopReconnectAlarm(context);
                SmartAlarm.startReconnectAlarm(context, nOn);
            }
        } else if (key.equals("notification_switch_off") || key.equals("switch_off_vibrate") || key.equals("switch_off_sound")
                || key.equals("notification_reconnect") || key.equals("reconnect_vibrate") || key.equals("reconnect_sound")) {//只需更新显示
            // These notification, vibrate and sound keys only need their checkbox kept in step
            // with the stored value, which also covers values written by restore defaults.
            builder.setAction(sharedPreferences.getBoolean(key, true) + "");
            ((CheckBoxPreference) findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
        }

        // The event is sent once for every key that reaches this callback, matched or not.
        MyApplication.getTracker().send(builder.build());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies the default_setting item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.default_setting://恢复默认按钮
                // One commit writes every default. The registered listener then runs
                // onSharedPreferenceChanged for the changed keys, which is how checkboxes,
                // summaries and timers pick up the reset. For example, if auto switch-off was
                // false, writing true enables the receiver and may start the off countdown.
                sharedPref.edit()
                        .putBoolean("wifi_auto_switch_off", true)
                        .putString("wifi_auto_switch_off_time", "1")
                        .putBoolean("notification_switch_off", true)
                        .putBoolean("switch_off_vibrate", true)
                        .putBoolean("switch_off_sound", true)
                        .putBoolean("notification_wifi_auto_switch_off", true)
                        .putBoolean("wifi_reconnect", true)
                        .putString("wifi_reconnect_time", "10")
                        .putBoolean("notification_reconnect", true)
                        .putBoolean("reconnect_vibrate", true)
                        .putBoolean("reconnect_sound", true)
                        .commit();
                break;

            default:
                break;
        }
        // The base class result is returned for every item, including default_setting.
        return super.onOptionsItemSelected(item);
    }
}
