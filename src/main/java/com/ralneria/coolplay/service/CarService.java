/*
 * Declares Retrofit endpoints for vehicles: binding, editing and unbinding a car for a user or a
 * guest, checking or fetching a car, listing cars and drive records, reporting a location, and
 * charging and ending a drive. Every method returns a CommonResult1, and every path sits under
 * /user. Most lookups, such as getCarById, post their parameters in the request body rather than
 * in the query.
 */
package com.ralneria.coolplay.service;

import android.util.ArrayMap;

import com.ralneria.coolplay.bean.CarListData;
import com.ralneria.coolplay.bean.DriverRecordListData;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.domain.CarRecord;
import com.ralneria.coolplay.domain.CommonResult1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CarService {

    @POST("/user/car/bindcar")
    Call<CommonResult1> bindCar(@Body Car car);

    @POST("/user/car/editCar")
    Call<CommonResult1<Object>> editCar(@Body Car car);

    @POST("/user/car/unbindcar")
    Call<CommonResult1> unbindCar(@Body Car car);

    /**
     * The only method here that takes a path parameter; the car id becomes the last segment.
     */
    @GET("/user/car/checkCarId/{car_id}")
    Call<CommonResult1<Car>> checkCarId(@Path("car_id") String carId);

    @POST("/user/car/guestBindCar")
    Call<CommonResult1<String>> guestBindCar(@Body Car car);

    @POST("/user/car/guestUnBindCar")
    Call<CommonResult1> guestUnBindCar(@Body Car car);

    @POST("/user/car/v1/myList")
    Call<CommonResult1<CarListData>> queryMyCarList(@Body ArrayMap<String, Object> map);

    @POST("/user/car/list")
    Call<CommonResult1<CarListData>> queryCarList(@Body ArrayMap<String, Object> map);

    @POST("/user/track/addLocation")
    Call<CommonResult1> addLocation(@Body Car car);

    @POST("/user/car/charge")
    Call<CommonResult1<CarRecord>> charge(@Body ArrayMap<String, Object> map);

    @POST("/user/car/endDrive")
    Call<CommonResult1> endDrive(@Body ArrayMap<String, Object> map);

    @POST("/user/car/driveRecord")
    Call<CommonResult1<DriverRecordListData>> queryDriveRecord(@Body ArrayMap<String, Object> map);

    @POST("/user/car/getCarById")
    Call<CommonResult1<Car>> getCarById(@Body ArrayMap<String, String> map);

    /**
     * The only PUT and the only method in this interface that takes no arguments.
     */
    @PUT("/user/car/carCreate")
    Call<CommonResult1<Car>> createCar();
}
