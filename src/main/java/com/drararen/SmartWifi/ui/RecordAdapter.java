/*
 * Feeds a RecyclerView with rows from a database cursor and inserts one native ad item per block
 * of up to 20 records; whenever the list is not empty, its last position is an ad. getItemCount,
 * getItemViewType, positionInCursor and getItemId share one piece of arithmetic: ads are counted
 * backwards from the end in steps of gap + 1, and a record position is shifted back by the number
 * of ads before it to find its cursor row. onBindViewHolder reads that row and picks the label,
 * icon, avatar and tint from the action and actor codes. Ad items fill themselves asynchronously
 * when their holder is created. swapCursor owns the cursor and closes the previous one before
 * replacing it.
 */
package com.drararen.SmartWifi.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.db.RecordProvider;
import com.drararen.SmartWifi.util.RecordItem;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source rows, null until swapCursor supplies one; every method checks for null before reading
     * it except positionInCursor, which callers reach only after their own check.
     */
    protected Cursor cursor;

    private final Context context;

    /**
     * Number of records between ads, so one ad cycle is gap + 1 = 21 positions long.
     */
    static final int gap = 20;
    static final int ITEM_TYPE_RECORD = 1;
    static final int ITEM_TYPE_AD = 2;

    public RecordAdapter(Context context) {
        this.context = context;
        // With stable ids, getItemId must give the same id to the same item across changes:
        // records use the row's first column and ads use negative numbers.
        setHasStableIds(true);
    }

    /**
     * The ad layout's root must be a NativeContentAdView, because AdViewHolder casts its item view
     * to that type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than ITEM_TYPE_RECORD inflates the ad layout.
        if (viewType == ITEM_TYPE_RECORD)
            return new RecordViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false));
        else
            return new AdViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_ads, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (cursor != null) {
            // Ad holders are not bound here; their content is requested once in the AdViewHolder
            // constructor, so a recycled ad view keeps the ad it already shows.
            if(getItemViewType(position) != ITEM_TYPE_AD) {

                // Maps the list position to its cursor row, skipping ads; with 45 rows (48 items),
                // position 46 maps to row 44 and position 27 maps to row 25.
                cursor.moveToPosition(positionInCursor(position));

                // Only the time, action, user and mark fields of this RecordItem are read below.
                RecordItem recordItem = new RecordItem(cursor.getInt(0), cursor.getInt(4),
                        cursor.getInt(3), cursor.getString(5), cursor.getString(1), cursor.getString(2));

                RecordViewHolder vh = (RecordViewHolder) holder;

                vh.time.setText(recordItem.time);

                // Holders are recycled, so each branch sets the views it uses; for switch actions
                // the icon tint and avatar follow who acted.
                if (recordItem.action == RecordProvider.ACTION_SWITCH_ON) {
                    vh.mark.setText(context.getString(R.string.ACTION_SWITCH_ON));
                    vh.icon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_signal_wifi_0_bar_grey600_48dp));
                    if (recordItem.user == RecordProvider.ACTOR_USER) {
                        vh.actor.setText(context.getString(R.string.ACTOR_USER));
                        vh.avatar.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.ic_account_circle_grey600_48dp));
                        vh.icon.setColorFilter(context.getResources().getColor(R.color.user));
                    } else if (recordItem.user == RecordProvider.ACTOR_APP) {
                        vh.actor.setText(context.getString(R.string.ACTOR_APP));
                        vh.avatar.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.ic_app_circle_grey600_48dp));
                        vh.icon.setColorFilter(context.getResources().getColor(R.color.app));
                    }

                } else if (recordItem.action == RecordProvider.ACTION_SWITCH_OFF) {
                    vh.mark.setText(context.getString(R.string.ACTION_SWITCH_OFF));
                    vh.icon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_signal_wifi_off_grey600_48dp));
                    if (recordItem.user == RecordProvider.ACTOR_USER) {
                        vh.actor.setText(context.getString(R.string.ACTOR_USER));
                        vh.avatar.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.ic_account_circle_grey600_48dp));
                        vh.icon.setColorFilter(context.getResources().getColor(R.color.user));
                    } else if (recordItem.user == RecordProvider.ACTOR_APP) {
                        vh.actor.setText(context.getString(R.string.ACTOR_APP));
                        vh.avatar.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.ic_app_circle_grey600_48dp));
                        vh.icon.setColorFilter(context.getResources().getColor(R.color.app));
                    }
                } else if (recordItem.action == RecordProvider.ACTION_CONNECTED) {
                    // The record's mark text is appended to the connected label.
                    String action = context.getString(R.string.ACTION_CONNECTED) + recordItem.mark;
                    vh.icon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_network_wifi_grey600_48dp));
                    vh.mark.setText(action);
                    vh.actor.setText(context.getString(R.string.ACTOR_SYS));
                    vh.avatar.setImageDrawable(
                            context.getResources().getDrawable(R.drawable.ic_phone_circle_grey600_48dp));
                    vh.icon.setColorFilter(context.getResources().getColor(R.color.sys));

                } else if (recordItem.action == RecordProvider.ACTION_DISCONNECTED) {
                    vh.mark.setText(context.getString(R.string.ACTION_DISCONNECTED));
                    vh.actor.setText(context.getString(R.string.ACTOR_SYS));
                    vh.icon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_signal_wifi_statusbar_not_connected_grey600_48dp));
                    vh.avatar.setImageDrawable(
                            context.getResources().getDrawable(R.drawable.ic_phone_circle_grey600_48dp));
                    vh.icon.setColorFilter(context.getResources().getColor(R.color.sys));
                } else if (recordItem.action == RecordProvider.ACTION_AVAILABLE) {
                    String action = context.getString(R.string.ACTION_AVAILABLE) + recordItem.mark;
                    vh.icon.setImageDrawable(
                            context.getResources().getDrawable(R.drawable.ic_perm_scan_wifi_grey600_48dp));
                    vh.mark.setText(action);
                    vh.actor.setText(context.getString(R.string.ACTOR_APP));
                    vh.avatar
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_app_circle_grey600_48dp));
                    vh.icon.setColorFilter(context.getResources().getColor(R.color.find));

                } else if (recordItem.action == RecordProvider.ACTION_UNAVAILABLE) {
                    vh.mark.setText(context.getString(R.string.ACTION_UNAVAILABLE));
                    vh.icon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_signal_wifi_statusbar_null_grey600_48dp));
                    vh.actor.setText(context.getString(R.string.ACTOR_APP));
                    vh.avatar
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_app_circle_grey600_48dp));
                    vh.icon.setColorFilter(context.getResources().getColor(R.color.unavailable));

                } else if(recordItem.action == RecordProvider.ACTION_SHUTDOWN) {
                    vh.mark.setText(context.getString(R.string.ACTION_SHUTDOWN));
                    vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_perm_power_grey600_48dp));
                    // Clears any tint left on a recycled icon by an earlier binding, because this
                    // icon is shown untinted.
                    vh.icon.setColorFilter(null);
                    vh.actor.setText(context.getString(R.string.ACTOR_USER));
                    vh.avatar
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_48dp));

                } else if(recordItem.action == RecordProvider.ACTION_BOOT) {
                    vh.mark.setText(context.getString(R.string.ACTION_BOOT));
                    vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_perm_power_grey600_48dp));
                    vh.icon.setColorFilter(null);
                    vh.actor.setText(context.getString(R.string.ACTOR_USER));
                    vh.avatar
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_48dp));

                } else if(recordItem.action == 9) {
                    vh.mark.setText(context.getString(R.string.ACTION_AIRPLANE_ON));
                    vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_airplanemode_on_grey600_48dp));
                    vh.icon.setColorFilter(null);
                    vh.actor.setText(context.getString(R.string.ACTOR_USER));
                    vh.avatar
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_48dp));

                } else if(recordItem.action == 10) {
                    vh.mark.setText(context.getString(R.string.ACTION_AIRPLANE_OFF));
                    vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_airplanemode_off_grey600_48dp));
                    vh.icon.setColorFilter(null);
                    vh.actor.setText(context.getString(R.string.ACTOR_USER));
                    vh.avatar
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_48dp));

                }
            }
        }

    }

    /**
     * Adds one ad per started block of gap records. For example, 45 rows give 45 + 2 + 1 = 48
     * items and 40 rows give 40 + 2 = 42. No rows give 0 items, while a null cursor gives 1, a
     * lone ad.
     */
    @Override
    public int getItemCount() {
        /*
         * 大概每浏览20项cell加载一次ad
         */
        int n = 1;
        if(cursor != null) {
            int count = cursor.getCount();
            if(count % gap == 0) {
                n = count + count/gap;
            } else {
                n = count + count/gap + 1;
            }
        }

        return n;
    }

    /*
     * RecyclerView从尾显示数据库记录，便于查看，将position转化为cursor中的position
     */
    public int positionInCursor(int position) {

        // Starts from position minus the total number of ads, then adds back the ads at or after
        // position, which is ceil((itemCount - position) / 21), leaving position minus the ads
        // before it. With 45 rows, position 25 gives 25 - 48 + 45 = 22, and 48 - 25 = 23 adds 2,
        // giving row 24. The cursor must be non-null and the position must hold a record.
        int posInCursor = position - getItemCount() + cursor.getCount();

        if((getItemCount() - position) % (gap + 1) == 0) {
            posInCursor += (getItemCount() - position)/(gap + 1);
        } else {
            posInCursor += (getItemCount() - position)/(gap + 1) + 1;
        }

        return posInCursor;
    }

    @Override
    public long getItemId(int position) {

        // Stays 0 when there is no cursor or when the row cannot be reached.
        long id = 0;

        if(cursor != null) {
            switch (getItemViewType(position)) {
                case ITEM_TYPE_RECORD:
                    if (cursor.moveToPosition(positionInCursor(position))) {
                        id = cursor.getInt(0);
                    }
                    break;
                case ITEM_TYPE_AD:
                    // Ads get negative ids counted from the end, so they stay distinct from each
                    // other: the last item is -1, and the ad 21 positions earlier is -2.
                    id = -((getItemCount() - position - 1)/(gap + 1) + 1);
            }
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Counting from the end, every 21st position is an ad, starting with the last one; with 48
        // items, positions 47, 26 and 5 are ads.
        if((getItemCount() - position - 1) % (gap + 1) == 0) {
            return ITEM_TYPE_AD;
        } else {
            return ITEM_TYPE_RECORD;
        }
    }

    /**
     * Closes the held cursor first, so a caller must not go on using a cursor once it has been
     * replaced here.
     */
    public void swapCursor(Cursor cursor) {

        if (this.cursor != null) {
            this.cursor.close();
        }

        if(cursor != null) {
            // A new cursor can change any position, so the whole list is redrawn.
            notifyDataSetChanged();
        } else {
            // The removed range is sized from the cursor still held, since the field is only
            // replaced afterwards. The last item, an ad, stays: with no cursor the list is one ad.
            notifyItemRangeRemoved(0, getItemCount() - 1);
        }

        this.cursor = cursor;

    }

    /**
     * Inner rather than static because it uses the adapter's context to build the loader; each new
     * holder sends one ad request.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        /* 暂定Ad模板位Native Ad*/
        public AdViewHolder(View itemView) {
            super(itemView);

            final NativeContentAdView adView = (NativeContentAdView) itemView;

            // The listener runs only when a content ad arrives, after the constructor has
            // returned; until then the item shows its layout as inflated.
            AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            // The asset views are registered with the ad view before setNativeAd
                            // is called at the end of this listener.
                            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                            adView.setBodyView(adView.findViewById(R.id.ad_body));
                            adView.setImageView(adView.findViewById(R.id.ad_image));
                            adView.setCallToActionView(adView.findViewById(R.id.ad_action));

                            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
                            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

                            List<NativeAd.Image> images = nativeContentAd.getImages();

                            // Only the first image is shown; with no images, the image view keeps
                            // its current drawable.
                            if (images != null && images.size() > 0) {
                                ((ImageView) adView.getImageView()).setImageDrawable(
                                        images.get(0).getDrawable());
                            }

                            adView.setNativeAd(nativeContentAd);
                        }
                    }).build();

            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);

        }
    }

    /**
     * Static because it needs no adapter state; it looks up the five row views once, so binding
     * skips repeated view lookups.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView time;

        public TextView actor;

        public TextView mark;

        public ImageView icon;

        public ImageView avatar;

        public RecordViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.record_time);
            actor = (TextView) itemView.findViewById(R.id.record_actor);
            mark = (TextView) itemView.findViewById(R.id.record_action);
            icon = (ImageView) itemView.findViewById(R.id.record_icon);
            avatar = (ImageView) itemView.findViewById(R.id.record_avator);
        }
    }

}
