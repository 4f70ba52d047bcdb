package com.renririx.sherlock.datamodel.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtility {

    /**
     * Rounds half up to the given number of decimal places: 0.12345 at 4 places gives 0.1235.
     * NaN and infinities come back as they are.
     */
    public static Double round(Double value, int places) {
        if (value.isNaN() || value.isInfinite()) {
            return value;
        }
        return new BigDecimal(String.valueOf(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
