/*
 * Lets the user pick a place near their own location and hands it back to the calling screen. The
 * map takes the top two fifths of the screen and the list sits below it. loadPois fetches POIs
 * around the user's profile location on a worker thread, then posts message 0 to the handler. On
 * the UI thread the handler turns each result into a list row with its distance and drops a map
 * marker for it. Tapping a row returns its name and coordinates with flag 0, while the cancel
 * button returns flag 1. A separate check-in path posts the selected POI and the text typed in an
 * overlay panel, then signals the handler with message 1.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.PoiBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.CheckInAddResponse;
import com.pridanor.together.api.response.PoiGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.pkg.PoiItemPkg;
import com.pridanor.together.pkg.PoiPkg;
import com.pridanor.together.utils.DeviceFactory;
import com.brareno.watch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记POI地址
 */
public class MarkActivity extends FragmentActivity implements View.OnClickListener, AMap.CancelableCallback, AMap.OnMarkerClickListener {

    private MapView mapView = null;
    private PoiAdapter poiAdapter = null;
    private ListView poiListView = null;
    /**
     * Backs both the list rows and the markers, and row positions index into it, so it is always
     * assigned together with a new adapter.
     */
    private ArrayList<PoiItemPkg> poiItems = null;
    private AMap aMap;
    /**
     * When this is non-null at initViews, its items are reused instead of fetching; their
     * distances are recomputed from the current profile location first.
     */
    private PoiPkg cachedPoiPkg = null;
    private Button cancelButton = null;
    /**
     * Written by the loader thread and read by the handler after message 0; it stays null if the
     * request threw before returning.
     */
    private PoiGetResponse poiResponse = null;
    private ProgressDialog progressDialog = null;
    public static PoiBean[] poiBeans = null;
    /**
     * Position of the highlighted row, which the adapter marks and sendCheckIn posts. It starts at
     * 0, so the first row is treated as selected before any tap.
     */
    private int selectedIndex = 0;

    private void registerMarkerListener() {
        // onMarkerClick returns false, so the map still applies its default marker click handling.
        aMap.setOnMarkerClickListener(this);
    }

    /**
     * Each call builds a new dialog and overwrites the field, so dismissProgressDialog closes only
     * the most recent one.
     */
    private void showProgressDialog(int stringID) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(stringID));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every overlay, adds one draggable default marker per item, then centres the camera
     * on the last item and gives it hue 0 and an open info window. An empty list leaves the map
     * cleared and the camera where it was.
     */
    private void showMarkers(ArrayList<PoiItemPkg> items) {
        try {
            aMap.clear();
            int i = 0;
            LatLng lastLatLng = null;
            Marker lastMarker = null;
            for (PoiItemPkg poi : items) {
                lastLatLng = new LatLng(poi.lat, poi.lon);
                lastMarker = aMap.addMarker(new MarkerOptions().title(poi.name).position(lastLatLng).draggable(true).icon(
                        BitmapDescriptorFactory.defaultMarker()));
                i++;
            }
            // lastLatLng and lastMarker are assigned in the same iteration, so this check also
            // guards lastMarker.
            if (lastLatLng != null) {
                moveCamera(lastLatLng);
                lastMarker.showInfoWindow();
                lastMarker.setIcon(BitmapDescriptorFactory.defaultMarker(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View editView = null;
    private EditText contentEdit = null;
    private CheckInAddResponse checkInResponse;

    private void initViews() {
        try {
            ((ImageView) findViewById(R.id.logoImg)).setOnClickListener(this);
            // The map is full screen width and two fifths of the screen height; for example, a
            // 1920 px tall screen gives a 768 px map.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.getScreenWidth(this),
                    AppUtils.getScreenHeight(this) * 2 / 5);
            mapView.setLayoutParams(params);
            // Centres on the user's own location before any POI is known.
            moveCamera(ToroApplication.userContext.getProfile().getLatlng());
            poiListView = findViewById(R.id.poi_listView);
            cancelButton = findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(this);
            // A tap returns the row at once: address, lat, lon and flag 0 go back with RESULT_OK,
            // so the caller can tell a pick from the cancel button's flag 1.
            poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int index, long arg3) {
                    try {
                        selectedIndex = index;
                        poiAdapter.notifyDataSetChanged();
                        LatLng latLng = new LatLng(poiItems.get(index).lat, poiItems.get(index).lon);
                        moveCamera(latLng);
                        Intent intent = new Intent();
                        intent.putExtra("address", poiItems.get(index).name);
                        intent.putExtra("lat", poiItems.get(index).lat);
                        intent.putExtra("lon", poiItems.get(index).lon);
                        intent.putExtra("flag", 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Inflated without a parent and added straight to the decor view so it overlays the
            // whole window; it starts hidden.
            editView = LayoutInflater.from(this).inflate(R.layout.mark_textedit_view, null);
            editView.setVisibility(View.GONE);
            editView.setOnClickListener(this);
            ((ViewGroup) getWindow().getDecorView()).addView(editView);
            contentEdit = editView.findViewById(R.id.mark_content);
            sendButton = editView.findViewById(R.id.poi_send);
            sendButton.setOnClickListener(this);
            // Without a cached package the list and markers are built later, in the handler, once
            // the fetch finishes.
            if (cachedPoiPkg == null) {
                loadPois();
            } else {
                Device destination = ToroApplication.userContext.getProfile();
                if (cachedPoiPkg.items != null) {
                    for (PoiItemPkg poiItem : cachedPoiPkg.items) {
                        float results[] = new float[1];
                        // distanceBetween writes the distance in metres into results[0], which the
                        // adapter later formats.
                        Location.distanceBetween(destination.getLatlng().latitude, destination.getLatlng().longitude, poiItem.lat, poiItem.lon, results);
                        poiItem.distance = results[0];
                    }
                    poiItems = cachedPoiPkg.items;
                    poiListView.setAdapter(poiAdapter = new PoiAdapter(cachedPoiPkg));
                    showMarkers(cachedPoiPkg.items);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog created by the last showProgressDialog call.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Shows a progress dialog and queries POIs off the UI thread. Message 0 is posted from
     * finally, so the handler runs whether the request succeeds, throws or returns a failure.
     */
    private void loadPois() {
        showProgressDialog(R.string.req_usermsg);
        new Thread() {

            @Override
            public void run() {
                try {
                    super.run();
                    Device startPoint = ToroApplication.userContext.getProfile();
                    // formatLocation takes longitude first, the same order sendCheckIn uses.
                    String destString = DeviceFactory.formatLocation(startPoint.getLon(),
                            startPoint.getLat());
                    try {
                        poiResponse = ApiRequests.getPoi(startPoint, destString);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }

        }.start();
    }

    /**
     * Draws one row per item of the given package. getItem and getItemId both return the position,
     * so code that handles clicks looks the item up in poiItems.
     */
    class PoiAdapter extends BaseAdapter {

        private PoiPkg poiPkg = null;

        public PoiAdapter(PoiPkg poiPkg) {
            this.poiPkg = poiPkg;
        }

        @Override
        public int getCount() {
            return poiPkg.items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                PoiItemPkg poi = poiPkg.items.get(position);
                // A fresh row is inflated on every call rather than reusing convertView.
                view = LayoutInflater.from(MarkActivity.this).inflate(R.layout.poi_item, parent, false);
                ImageView poiTitleView = view.findViewById(R.id.poi_title_view);
                TextView poiNameView = view.findViewById(R.id.poi_name_view);
                TextView poiDisView = view.findViewById(R.id.poi_distance_view);
                // Only the row at selectedIndex gets the selected icon, so notifyDataSetChanged is
                // enough to move the highlight.
                if (selectedIndex == position) {
                    poiTitleView.setImageResource(R.drawable.poi_selection);
                } else {
                    poiTitleView.setImageResource(R.drawable.poi_unselected);
                }
                poiDisView.setText(AppUtils.formatDistance(poi.distance, MarkActivity.this));
                poiNameView.setText(poi.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Callback for moveCamera's animation; nothing is done when an animation is interrupted.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Cancel returns flag 1 with RESULT_OK; the logo finishes without setting a result; mark_view
     * hides the edit panel; poi_send starts the check-in.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.cancelButton:
                    Intent intent = new Intent();
                    intent.putExtra("flag", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.logoImg:
                    finish();
                    break;
                case R.id.mark_view:
                    hideEditView();
                    break;
                case R.id.poi_send:
                    this.sendCheckIn();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The MapView gets its onCreate before initViews moves the camera or adds markers, and the
     * marker listener is attached last.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        try {
            super.onCreate(arg0);
            AppUtils.addActivity(this);
            setContentView(R.layout.mark_layout);
            mapView = findViewById(R.id.mymapView);
            aMap = mapView.getMap();
            mapView.onCreate(arg0);
            initViews();
            registerMarkerListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The map view is released and the activity is removed from the AppUtils registry before
        // the superclass teardown.
        mapView.onDestroy();
        AppUtils.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Callback for moveCamera's animation; nothing is needed once the camera arrives.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first closes an open edit panel and leaves the activity running. Otherwise Back
        // finishes the activity and reports the event as handled; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && editView.getVisibility() == View.VISIBLE) {
            hideEditView();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the map view, as its lifecycle requires.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Forwards the resume to the map view, as its lifecycle requires.
        mapView.onResume();
        super.onResume();
    }

    public void moveCamera(LatLng destination) {
        try {
            // Animates over 500 ms to zoom 16 with no tilt or bearing, and reports to this
            // activity's onFinish and onCancel.
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(destination, 16, 0, 0)), 500, MarkActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog and then posts a check-in on a worker thread, built from the selected POI's
     * coordinates and the trimmed text in the edit field. Message 1 is posted from finally,
     * whatever the request's outcome.
     */
    private void sendCheckIn() {
        try {
            showProgressDialog(R.string.get_poi_together_mark_send);
            // The item is read on the UI thread and captured as final, so the worker uses the
            // selection as it was when Send was pressed.
            final PoiItemPkg poi = this.poiItems.get(selectedIndex);
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        String address = DeviceFactory.formatLocation(poi.lon, poi.lat);
                        checkInResponse = ApiRequests.addCheckIn(ToroApplication.userContext.getProfile(), address, contentEdit.getText().toString().trim(), null);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(1);
                    }
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the slide-down animation on the bottom part of the panel and sets the whole panel GONE
     * only when the animation ends, so it stays on screen while it moves.
     */
    private void hideEditView() {
        try {
            final Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
            View topView = editView.findViewById(R.id.mark_bottom_view);
            topView.clearAnimation();
            topView.startAnimation(outAnim);
            outAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package built from the latest successful response; its items list is shared by poiItems and
     * the adapter.
     */
    private PoiPkg poiPkg;
    /**
     * Created on the UI thread, so its messages run there and can touch the list, the map and the
     * dialog that worker threads must not.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 0) {
                    dismissProgressDialog();
                    // On success each bean becomes an item with its name, coordinates and distance
                    // in metres from the profile location, and then the list and markers are
                    // rebuilt. If there are no beans, the previous list stays as it was.
                    if (poiResponse != null && poiResponse.isSuccess()) {
                        PoiItemPkg poiItem;
                        poiPkg = new PoiPkg();
                        // This local list hides the static poiBeans field of the same name.
                        List<PoiBean> poiBeans = poiResponse.getPois();
                        if (poiBeans != null && poiBeans.size() > 0) {
                            Device destination = ToroApplication.userContext.getProfile();
                            for (PoiBean poiBean : poiBeans) {
                                poiItem = new PoiItemPkg();
                                float results[] = new float[1];
                                Location.distanceBetween(destination.getLatlng().latitude, destination.getLatlng().longitude, poiBean.getOlat(), poiBean.getOlon(), results);
                                poiItem.lat = poiBean.getOlat();
                                poiItem.lon = poiBean.getOlon();
                                poiItem.distance = results[0];
                                poiItem.name = poiBean.getName();
                                poiPkg.items.add(poiItem);
                            }
                            // poiItems now points at the same list the new adapter draws, so click
                            // positions map straight onto items.
                            poiItems = poiPkg.items;
                            poiListView.setAdapter(poiAdapter = new PoiAdapter(poiPkg));
                            showMarkers(poiPkg.items);
                        }
                    } else {
                        // A failure shows the response's own message as a short toast.
                        Toast.makeText(MarkActivity.this, poiResponse.getMessage(MarkActivity.this), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    private Button sendButton = null;
}
