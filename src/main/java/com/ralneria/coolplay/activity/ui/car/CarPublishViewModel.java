/*
 * A ViewModel that holds a Car and a WifiInfo as public mutable fields, kept across configuration
 * changes.
 */
package com.ralneria.coolplay.activity.ui.car;

import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.domain.WifiInfo;

public class CarPublishViewModel extends ViewModel {
    public Car car;
    public WifiInfo wifiInfo;
}
