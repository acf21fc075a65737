// Stand-in for the maps library's map fragment (com.google.android.gms.maps.SupportMapFragment): a support
// Fragment whose getMapAsync calls back on the main thread with a GoogleMap, and whose view lists the
// map's camera target and markers as plain text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private TextView text;
    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            show();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(inflater.getContext());
        show();
        return text;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        text = null;
    }

    /**
     * Any thread may call this in this stub; the maps library throws when it is called off the
     * main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private void show() {
        if (text != null) {
            text.setText(map.describe());
        }
    }
}
