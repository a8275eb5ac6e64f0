/*
 * Shows the device's saved Wi-Fi configurations as a RecyclerView list in which each row can be
 * expanded for details, deleted, or excluded from being turned on automatically. swapList wraps
 * each WifiConfiguration in a NetworkItem, sorts the rows by last connection time and rebinds;
 * onBindViewHolder then fills each row from that list. The SSIDs excluded from auto-on live in the
 * notOn set, which is written back to the default SharedPreferences under "notOn" on every toggle.
 * At most one row is expanded, tracked by expandPosition: NetworkHolder click handlers change it
 * after a short arrow animation and request a rebind, and binding calls expand or collapse.
 * networks stays null until swapList runs, so swapList must be called before the list is laid out.
 */
package com.drararen.SmartWifi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.util.NetworkItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 管理页面的适配器
 */
public class ManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int ITEM_TYPE_NETWORK = 1;
    static final int ITEM_TYPE_AD = 2;
    Context context;
    WifiManager wifiManager;
    SharedPreferences sharedPreferences;
    //在此列表中的名字的wifi不会被自动打开
    Set<String> notOn;
    private ArrayList<NetworkItem> networks;
    //当前展开的位置，-1为没有展开
    private int expandPosition = -1;
    //当前打开的imageView用来转回去
    private ImageView toCollapse;

    public ManageAdapter(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored set is copied into a new HashSet because the set returned by getStringSet
        // must not be modified; this copy is the one edited and saved back.
        notOn = new HashSet<>(sharedPreferences.getStringSet("notOn", new HashSet<String>()));
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Row ids come from getItemId, that is from each configuration's networkId, so rows keep
        // their identity when swapList re-sorts them.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //两种类型目前都使用网络条目的布局
        return viewType == ITEM_TYPE_NETWORK
                ? new NetworkHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_network, parent, false))
                : new NetworkHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_network, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        if (holder_ instanceof NetworkHolder) {
            final NetworkHolder holder = (NetworkHolder) holder_;
            final NetworkItem wifi = networks.get(position);
            //名字
            final String ssid = wifi.wifiConfiguration.SSID;
            holder.name.setText(ssid.replace("\"", ""));

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After removing the configuration, expansion is cleared and the list is
                    // rebuilt from WifiManager so positions and ids match what is still
                    // configured.
                    wifiManager.removeNetwork(wifi.wifiConfiguration.networkId);
                    expandPosition = -1;
                    notifyItemRemoved(position);
                    swapList(wifiManager.getConfiguredNetworks());
                }
            });

            //设置并订阅自动打开功能
            final boolean autoOn = !notOn.contains(ssid);
            //描述文字与颜色
            if (autoOn) {
                holder.name.setTextColor(
                        context.getResources()
                                .getColor(R.color.primary_text_default_material_light));
                holder.description
                        .setTextColor(context.getResources()
                                .getColor(R.color.primary_text_default_material_light));
                // A null security() value selects the unsecured text; otherwise the security value
                // is inserted into the secured_with string.
                holder.description.setText(wifi.security() == null
                        ? context.getString(R.string.null_secure)
                        : context.getString(R.string.secured_with, wifi.security()));
            } else {
                holder.name.setTextColor(
                        context.getResources()
                                .getColor(R.color.primary_text_disabled_material_light));
                holder.description.setTextColor(
                        context.getResources()
                                .getColor(R.color.primary_text_disabled_material_light));
                holder.description.setText(R.string.description_not_on);
            }
            holder.autoOn.setChecked(autoOn);
            // The listener captures autoOn as it was at bind time and flips membership from that
            // value; rebinding the row afterwards refreshes the colours, text and switch from the
            // new notOn contents.
            holder.autoOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!autoOn) {
                        notOn.remove(ssid);
                    } else {
                        notOn.add(ssid);
                    }
                    // commit writes the preference synchronously before the row is rebound.
                    sharedPreferences.edit().putStringSet("notOn", notOn).commit();
                    notifyItemChanged(position);
                }
            });

            //是否展开
            if (position == expandPosition) {
                holder.expand();
                holder.count.setText(context.getString(R.string.connected_count, wifi.count));

                if (wifi.lastTime == null) {
                    holder.lastTime.setText(context.getString(R.string.last_time,
                            context.getString(R.string.unknown)));
                } else {
                    // The date is formatted in the SHORT style of the device's default locale.
                    DateFormat formatter = DateFormat.getDateInstance(
                            DateFormat.SHORT, Locale.getDefault());
                    holder.lastTime.setText(context.getString(R.string.last_time,
                            formatter.format(wifi.lastTime)));
                }

                holder.description.setText("");
            } else {
                holder.collapse();
            }
        }
    }

    @Override
    public int getItemCount() {
        return networks.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_NETWORK;
    }

    @Override
    public long getItemId(int position) {
        return networks.get(position).wifiConfiguration.networkId;
    }

    /**
     * A null list (as getConfiguredNetworks can return) becomes an empty list so getItemCount and
     * getItemId keep working.
     */
    public void swapList(List<WifiConfiguration> networks) {
        if (networks == null) {
            this.networks = new ArrayList<>(0);
            notifyDataSetChanged();
        } else {
            this.networks = new ArrayList<>(networks.size());
            for (WifiConfiguration w : networks) {
                this.networks.add(new NetworkItem(w, context));
            }
            //根据最后连接时间降序排序，null始终在最后
            Collections.sort(this.networks, new Comparator<NetworkItem>() {
                @Override
                public int compare(NetworkItem w1, NetworkItem w2) {
                    return w1.lastTime == null && w2.lastTime == null
                            ? w1.wifiConfiguration.SSID.compareTo(w2.wifiConfiguration.SSID)
                            : (w1.lastTime == null ? 1 : (w2.lastTime == null
                            ? -1 : w2.lastTime.compareTo(w1.lastTime)));
                }
            });
            notifyDataSetChanged();
        }
    }

    /**
     * 各view及对应的监听器
     */
    private class NetworkHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView expand;
        //最近连接
        TextView lastTime;
        //连接次数
        TextView count;
        //自动打开
        SwitchCompat autoOn;
        //描述文字
        TextView description;
        //删除
        ImageButton delete;

        public NetworkHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.network_name);
            expand = (ImageView) itemView.findViewById(R.id.network_expand);
            lastTime = (TextView) itemView.findViewById(R.id.network_lasttime);
            count = (TextView) itemView.findViewById(R.id.network_count);
            autoOn = (SwitchCompat) itemView.findViewById(R.id.auto_on);
            delete = (ImageButton) itemView.findViewById(R.id.delete);
            description = (TextView) itemView.findViewById(R.id.description);

            // The arrow, the name and the description all toggle expansion the same way.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickExpand();
                }
            });
            itemView.findViewById(R.id.network_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickExpand();
                }
            });
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickExpand();
                }
            });
        }

        /**
         * Shows the detail area and delete button and greys the header; it records this row's
         * arrow in toCollapse so a later tap on another row can animate it back.
         */
        public void expand() {
            itemView.findViewById(R.id.network_detail).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.shadow_bottom).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.hairline).setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            toCollapse = expand;
            expand.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_expand_less_black_24dp));
            itemView.findViewById(R.id.network_title).setBackgroundColor(
                    context.getResources().getColor(R.color.grey_300));
            itemView.findViewById(R.id.network_summary).setBackgroundColor(
                    context.getResources().getColor(R.color.grey_300));
        }

        /**
         * Restores the collapsed look and the downward arrow icon, which also replaces any arrow
         * left rotated by a finished animation.
         */
        public void collapse() {
            itemView.findViewById(R.id.network_detail).setVisibility(View.GONE);
            itemView.findViewById(R.id.shadow_bottom).setVisibility(View.GONE);
            itemView.findViewById(R.id.hairline).setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            expand.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_expand_more_black_24dp));
            itemView.findViewById(R.id.network_title).setBackgroundColor(
                    context.getResources().getColor(R.color.background_floating_material_light));
            itemView.findViewById(R.id.network_summary).setBackgroundColor(
                    context.getResources().getColor(R.color.background_floating_material_light));
        }

        /**
         * Tapping the expanded row collapses it; tapping another row collapses the open one at
         * once and expands this one. Each arrow turns 180 degrees over 100 ms and keeps its end
         * angle. E.g. with row 2 expanded, tapping row 5 rebinds row 2 collapsed immediately and
         * row 5 expanded when its animation ends.
         */
        public void clickExpand() {
            //旋转动画
            final int position = getLayoutPosition();
            if (expandPosition == position) {
                RotateAnimation rotateAnimation =
                        new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(100);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Expansion state changes only after the animation finishes; the rebind
                        // then calls collapse, which resets the arrow icon.
                        expandPosition = -1;
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                expand.startAnimation(rotateAnimation);
            } else {
                if (expandPosition != -1) {
                    RotateAnimation rotateAnimation =
                            new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(100);
                    rotateAnimation.setFillAfter(true);
                    toCollapse.startAnimation(rotateAnimation);
                    // The old position is saved before expandPosition is cleared, because the old
                    // row must be rebound to collapse.
                    final int collapse = expandPosition;
                    expandPosition = -1;
                    notifyItemChanged(collapse);
                }

                RotateAnimation rotateAnimation =
                        new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(100);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Storing the position before notifying makes onBindViewHolder see
                        // position == expandPosition and call expand.
                        expandPosition = position;
                        notifyItemChanged(expandPosition);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                expand.startAnimation(rotateAnimation);
            }
        }

    }
}
