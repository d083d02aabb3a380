/*
 * Checks that VoltageQueue averages only as many newest readings as its capacity.
 */
package com.ralneria.coolplay.activity.ui.car;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VoltageQueueTest {

    @Test
    public void averagesOnlyTheNewestReadings() {
        VoltageQueue queue = new VoltageQueue(3);
        queue.addVoltage(12.0);
        queue.addVoltage(12.3);
        queue.addVoltage(12.6);
        // (12.0 + 12.3 + 12.6) / 3 = 12.3; the 1e-9 tolerance absorbs rounding.
        assertEquals(12.3, queue.calculateAverageVoltage(), 1e-9);
        queue.addVoltage(13.5);
        // The fourth reading pushes out 12.0: (12.3 + 12.6 + 13.5) / 3 = 12.8.
        assertEquals(12.8, queue.calculateAverageVoltage(), 1e-9);
    }
}
