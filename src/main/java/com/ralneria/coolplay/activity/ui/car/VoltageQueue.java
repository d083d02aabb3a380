/*
 * Keeps the most recent maxSize voltage readings and averages them. Adding at capacity first drops
 * the oldest reading: with maxSize 3, adding 1, 2, 3 and 4 leaves 2, 3 and 4, which average 3.0.
 */
package com.ralneria.coolplay.activity.ui.car;

import java.util.LinkedList;
import java.util.Queue;

public class VoltageQueue {

    private Queue<Double> voltageQueue;
    private int maxSize;

    public VoltageQueue(int maxSize) {
        this.maxSize = maxSize;
        this.voltageQueue = new LinkedList<>();
    }

    public void addVoltage(double voltage) {
        if (voltageQueue.size() >= maxSize) {
            voltageQueue.poll(); // Remove the oldest voltage value
        }
        voltageQueue.offer(voltage); // Add the new voltage value to the queue
    }

    public double calculateAverageVoltage() {
        double sum = 0.0;
        for (double voltage : voltageQueue) {
            sum += voltage;
        }
        // With no readings this is 0.0 / 0, which gives NaN.
        return sum / voltageQueue.size();
    }
}
