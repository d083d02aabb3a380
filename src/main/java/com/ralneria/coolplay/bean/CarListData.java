package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Car;

/**
 * A page of cars.
 */
public class CarListData extends RecordsPage<Car> {
}
