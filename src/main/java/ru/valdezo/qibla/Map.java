/*
 * Computes the point a given fraction of the way along the great-circle route between two points,
 * all in millionths of a degree, from the central angle and the initial bearing at the first
 * point.
 */
package ru.valdezo.qibla;

public class Map {


    /**
     * Находит промежуточную точку на дуге большого круга между двумя точками.
     * Координаты в микроградусах, fraction - доля пройденного пути.
     *
     */
    public static int[] getIntermediatePoint(int alatMicro, int alonMicro, int blatMicro, int blonMicro,double fraction) {
        // Micro-degrees to radians: 55750000 becomes 55.75 degrees, then about 0.973 radians.
        double alat = Math.toRadians(alatMicro  / 1000000.0);
        double alon = Math.toRadians(alonMicro  / 1000000.0);
        double blat =  Math.toRadians(blatMicro / 1000000.0);
        double blon =  Math.toRadians(blonMicro / 1000000.0);


        double deltaLon = blon - alon;

        double alatSin = Math.sin(alat);
        double blatSin = Math.sin(blat);

        double alatCos = Math.cos(alat);
        double blatCos = Math.cos(blat);

        double deltaLonCos = Math.cos(deltaLon);
        double deltaLonSin = Math.sin(deltaLon);


        // Central angle by the spherical law of cosines; bearing is the initial course from A
        // toward B.
        double angularDistance = Math.acos(alatSin * blatSin + alatCos * blatCos * deltaLonCos);
        double bearing = Math.atan2(deltaLonSin * blatCos, alatCos * blatSin - alatSin * blatCos * deltaLonCos);

        // A fraction of 0 gives A and 1 gives B; values outside that range extend the route past
        // either end.
        double angularDistanceWithFraction = angularDistance * fraction;

        double x2Sin = Math.sin(angularDistanceWithFraction);
        double x2Cos = Math.cos(angularDistanceWithFraction);

        // Destination formula: moves from A along the bearing by the scaled angle.
        double xlat = Math.asin(alatSin * x2Cos + alatCos * x2Sin * Math.cos(bearing));
        double xlon = alon
                + Math.atan2(Math.sin(bearing) * x2Sin * alatCos, x2Cos - Math.sin(xlat) * alatSin);

        int xlatMicro = (int)Math.round(Math.toDegrees(xlat) * 1000000.0);
        int xlonMicro = (int)Math.round(Math.toDegrees(xlon) * 1000000.0);

        // Latitude is clamped to the poles, and longitude is wrapped into the range above -180 up
        // to 180 degrees, so 190 degrees becomes -170.
        if (xlatMicro > +90000000) xlatMicro = +90000000;
        if (xlatMicro < -90000000) xlatMicro = -90000000;
        while (xlonMicro > +180000000) xlonMicro -= 360000000;
        while (xlonMicro <= -180000000) xlonMicro += 360000000;

        return new int[]{xlatMicro, xlonMicro};
    }

}
