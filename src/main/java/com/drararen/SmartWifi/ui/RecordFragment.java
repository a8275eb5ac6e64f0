/*
 * Lists the records in a RecyclerView and keeps the list current while the fragment is resumed. A
 * ContentObserver on RECORDS_URI, registered in onResume and dropped in onPause, turns each change
 * into a message to RecordHandler, which reruns the query and swaps the adapter's cursor. onResume
 * also sends one message, so the list reloads on every return. onCreateView must run first, since
 * it creates the handler, observer and adapter that the other methods use.
 */
package com.drararen.SmartWifi.ui;

import android.app.Fragment;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.db.RecordProvider;
import com.drararen.SmartWifi.util.LinearLayoutManagerWrapper;

/**
 * Usage screen. It lists the records, newest first, and reloads when the records content changes.
 */
public class RecordFragment extends Fragment {
    static RecordFragment fragment;

    /**
     * Returns one instance kept in a static field, so every caller gets the same fragment object.
     */
    static public RecordFragment getInstance() {
        if (fragment == null) fragment = new RecordFragment();
        return fragment;
    }

    /**
     * Set in onCreateView and used by the observer, the handler and the lifecycle methods, so they
     * stay null until the view exists.
     */
    RecordAdapter adapter;
    RecordHandler recordHandler;
    RecordContentObserver contentObserver;

    /**
     * Created in onCreateView, so the cursor is swapped on the main thread.
     */
    public class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message code is never read, so any message reloads the list. SQLite's date() and
            // time() with 'localtime' split the stored UTC stamp into local date and time text,
            // and '_id DESC' puts the latest insert first.
            super.handleMessage(msg);
            // Columns in the order RecordAdapter reads them.
            adapter.swapCursor(getActivity().getContentResolver().query(RecordProvider.RECORDS_URI,
                    new String[]{"_id", "date(UTC_DATETIME,'localtime')", "time(UTC_DATETIME,'localtime')",
                            "action", "user", "mark"}, null, null, "_id DESC"));
        }
    }

    private class RecordContentObserver extends ContentObserver {
        public RecordContentObserver() {
            // With a null Handler, onChange runs on whatever thread delivers the change, so the
            // observer only posts to recordHandler and never touches the adapter itself.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            recordHandler.sendMessage(Message.obtain(recordHandler, 1));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recordHandler = new RecordHandler();
        contentObserver = new RecordContentObserver();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_record, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        adapter = new RecordAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getContentResolver().registerContentObserver(RecordProvider.RECORDS_URI, true, contentObserver);
        recordHandler.sendMessage(Message.obtain(recordHandler, 1));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }
}
