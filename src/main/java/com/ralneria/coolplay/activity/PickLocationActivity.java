/*
 * Builds a MyLocation from a coordinate pair and a typed name and address, then posts it on the
 * default EventBus and closes. The coordinates come from the latitude and longitude extras when
 * present. Otherwise the activity registers itself as a LocationUtil listener and takes the pair
 * from locationSuccess.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks a place, starting at the extras latitude/longitude (else the device's last fix), names it
 * and posts it as a MyLocation event.
 */
public class PickLocationActivity extends BaseActivity implements LocationUtil.LocationListener {

    /**
     * Both stay 0 until they are filled from the extras or from a location callback.
     */
    private double latitude;
    private double longitude;
    private TextView coordinates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        coordinates = findViewById(R.id.tv_location_coordinates);
        // Only latitude is tested, so a missing longitude extra reads as 0.
        if (getIntent().hasExtra("latitude")) {
            latitude = getIntent().getDoubleExtra("latitude", 0);
            longitude = getIntent().getDoubleExtra("longitude", 0);
        } else {
            LocationUtil.getInstance().register(this, this);
            LocationUtil.getInstance().clear(this);
        }
        showCoordinates();
        EditText name = findViewById(R.id.et_location_name);
        EditText address = findViewById(R.id.et_location_address);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String poiName = name.getText().toString().trim();
            // A blank or whitespace-only name stops here with a toast, and nothing is posted.
            if (TextUtils.isEmpty(poiName)) {
                ToastUtil.show("请输入地点名称");
                return;
            }
            String detail = address.getText().toString().trim();
            MyLocation location = new MyLocation();
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setPoiName(poiName);
            // An empty address falls back to the name: name "Gate" with no address gives address
            // "Gate".
            location.setAddress(TextUtils.isEmpty(detail) ? poiName : detail);
            location.setAdCode("0");
            // Subscribers get the location through the bus; no result is set on the activity.
            EventBus.getDefault().post(location);
            finish();
        });
    }

    private void showCoordinates() {
        // Reads the fields at call time to fill the coordinates label.
        coordinates.setText(getString(R.string.wizard_location_coordinates, latitude, longitude));
    }

    @Override
    public void locationSuccess(MyLocation myLocation) {
        latitude = myLocation.getLatitude();
        longitude = myLocation.getLongitude();
    }

    /**
     * A failed fix leaves the coordinates as they were.
     */
    @Override
    public void onLocationFail() {
    }
}
