package com.renririx.sherlock.datamodel.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtility {

    /**
     * Rounds half up to the given number of decimal places: 0.12345 at 4 places gives 0.1235.
     */
    public static Double round(Double value, int places) {
        return new BigDecimal(String.valueOf(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
