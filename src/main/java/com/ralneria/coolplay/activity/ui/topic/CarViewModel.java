/*
 * Holds the car state for the car screens and turns each call into an asynchronous request through
 * the car service, publishing the outcome to LiveData fields that the UI observes. Detail, list
 * and drive-record loads post the response on success and null on error, so observers must treat
 * null as a failed load. The car field must be set before getCar and is replaced by the server
 * copy on success. driveCar sends a charge for a number of units, publishes the returned record,
 * stores it as JSON in preferences and then syncs the user info.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.bean.CarListData;
import com.ralneria.coolplay.bean.DriverRecordListData;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.domain.CarRecord;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.utils.DialogUtils;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.ToastUtil;

public class CarViewModel extends ViewModel {
    private static final String TAG = "CarViewModel";

    /**
     * The car whose details getCar loads; the caller sets it first, and a successful getCar
     * replaces it with the server's copy, so later calls send the returned id.
     */
    public Car car;

    public MutableLiveData<Car> carLiveData = new MutableLiveData<>();

    /**
     * Shared by getCarList and getMyCarList, so an observer cannot tell which query a value came
     * from; whichever response arrives last is the value left.
     */
    public MutableLiveData<CarListData> carListLiveData = new MutableLiveData<>();


    public MutableLiveData<DriverRecordListData> driverRecordListData = new MutableLiveData<>();


    /**
     * Set only by a successful driveCar; a failed charge shows a toast and leaves this unchanged.
     */
    public MutableLiveData<CarRecord> carPayResult = new MutableLiveData<>();


    /**
     * 获取详情数据
     */
    public void getCar() {
        // Without a car there is no id to send, so the call only logs and no LiveData value
        // changes.
        if (car == null) {
            Log.e(TAG, "getCar: car 为空");
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("car_id", car.getId());

        RetrofitManager.getInstance().createRequest(CarService.class).getCarById(params).enqueue(new HttpCallBack<Car>() {
            @Override
            public void onSuccess(Car data) {
                car = data;
                carLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                carLiveData.postValue(null);
            }
        });
    }


    /**
     * 获取机车列表
     *
     * @param page
     * @param size
     * @param key
     */
    public void getCarList(Integer page, Integer size, String key) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // All three entries are put every time, even when null, and paging here is by page number
        // and size rather than by a cursor.
        params.put("page", page);
        params.put("size", size);
        params.put("key", key);

        RetrofitManager.getInstance().createRequest(CarService.class).queryCarList(params).enqueue(new HttpCallBack<CarListData>() {
            @Override
            public void onSuccess(CarListData data) {
                carListLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                carListLiveData.postValue(null);
            }
        });
    }


    public void getMyCarList(Integer page, Integer size) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", page);
        params.put("size", size);
        RetrofitManager.getInstance().createRequest(CarService.class).queryMyCarList(params).enqueue(new HttpCallBack<CarListData>() {
            @Override
            public void onSuccess(CarListData data) {
                carListLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                carListLiveData.postValue(null);
            }
        });
    }

    /**
     * 获取行车记录
     *
     * @param page
     * @param size
     */
    public void getDriverRecordList(Integer page, Integer size, String id) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", page);
        params.put("size", size);
        params.put("car_id", id);
        RetrofitManager.getInstance().createRequest(CarService.class).queryDriveRecord(params).enqueue(new HttpCallBack<DriverRecordListData>() {
            @Override
            public void onSuccess(DriverRecordListData data) {
                driverRecordListData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                driverRecordListData.postValue(null);
            }
        });
    }

    public void driveCar(Car targetCar, int count, String password) {
        DialogUtils.loadingDialog(MyApplication.applicationContext);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("car_id", targetCar.getId());
        // Any fractional part of the price is dropped before multiplying, so a price of 12.5 with
        // a count of 3 sends totalPrice 36.
        params.put("totalPrice", targetCar.getPrice().intValue() * count);
        params.put("time", targetCar.getTime());
        params.put("count", count);
        params.put("payPassword", password);

        RetrofitManager.getInstance().createRequest(CarService.class).charge(params).enqueue(new HttpCallBack<CarRecord>() {
            @Override
            public void onSuccess(CarRecord data) {
                // The result is published first, then the record is saved and the user info
                // synced; setValue delivers to observers immediately instead of posting to the
                // main thread.
                carPayResult.setValue(data);
                DialogUtils.loadingDialog(MyApplication.applicationContext);
                // The record is kept as a JSON string under CAR_RECORD_INFO, so it outlives this
                // ViewModel.
                PreferenceManager.getInstance().saveStringInfo("CAR_RECORD_INFO", JSONObject.toJSONString(data));
                Helper.getInstance().syncUserInfo();
            }

            @Override
            public void onError(int code, String msg) {
                // Only the server message is shown; carPayResult is not touched on failure.
                ToastUtil.show(msg);
                DialogUtils.loadingDialog(MyApplication.applicationContext);
            }
        });
    }
}
