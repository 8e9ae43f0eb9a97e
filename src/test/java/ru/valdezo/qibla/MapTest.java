/*
 * Checks Map.getIntermediatePoint on coordinates in millionths of a degree: halfway along the
 * equator, and across the antimeridian, where longitude wraps.
 */
package ru.valdezo.qibla;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MapTest {

    @Test
    public void midpointOfTwoPointsOnTheEquator() {
        assertArrayEquals(new int[]{0, 45000000}, Map.getIntermediatePoint(0, 0, 0, 90000000, 0.5));
    }

    @Test
    public void longitudeWrapsAcrossTheAntimeridian() {
        // 170 east to 150 west goes east across 180: the midpoint at 190 is -170.
        assertArrayEquals(new int[]{0, -170000000}, Map.getIntermediatePoint(0, 170000000, 0, -150000000, 0.5));
    }
}
