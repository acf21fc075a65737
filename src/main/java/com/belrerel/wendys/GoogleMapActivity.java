/*
 * Shows a map centered on one store passed in the launching intent, with a marker for every saved
 * store that has coordinates. onCreate reads the store extra, requests the map asynchronously and
 * loads all stores from the database. onMapReady then moves the camera and draws the markers.
 */
package com.belrerel.wendys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

public class GoogleMapActivity extends FragmentActivity implements OnMapReadyCallback {

    public static final String EXTRA_STORE = "EXTRA_STORE";
    private Store store;
    private List<Store> storeList;
	private StoreDAO storeDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // getExtras() is used directly, so the activity must be started with an intent carrying
        // extras, and EXTRA_STORE must hold a Serializable Store.
        store = (Store) getIntent().getExtras().getSerializable(EXTRA_STORE);

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(this);

        storeDAO = new StoreDAO(this);
        storeList = storeDAO.findAll();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Coordinates are stored as strings, and parseDouble throws NumberFormatException if the
        // selected store's values are not numeric. Zoom 15 shows the map at street level.
        LatLng currStoreLocation = new LatLng(Double.parseDouble(store.getLatitude()),
                Double.parseDouble(store.getLongitude()));

        map.setMyLocationEnabled(true);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currStoreLocation, 15));

        // The loop variable shadows the store field. Stores with an empty latitude or longitude
        // are skipped rather than parsed.
        for(Store store : storeList) {
            if (StringHelper.isNotEmpty(store.getLatitude()) && StringHelper.isNotEmpty(store.getLongitude())) {
                double latitude = Double.parseDouble(store.getLatitude());
                double longitude = Double.parseDouble(store.getLongitude());

                map.addMarker(new MarkerOptions()
                                .title(store.getName())
                                .snippet(store.getAddress())
                                .position(new LatLng(latitude, longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_wendys))
                );
            }
        }
    }

    public void back(View view) {
	    finish();
    }
}
