package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.CarRecord;

/**
 * A page of a car's drives.
 */
public class DriverRecordListData extends RecordsPage<CarRecord> {
}
