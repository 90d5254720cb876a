/*
 * A DecimalFormat that rounds halves up: with pattern "0", 2.5 formats as 3, not the default 2.
 */
package com.example.apologize.excetekcall.Base;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SelfFormat extends DecimalFormat {
    public SelfFormat(String pattern) {
        super(pattern);
        this.setRoundingMode(RoundingMode.HALF_UP);
    }
}
