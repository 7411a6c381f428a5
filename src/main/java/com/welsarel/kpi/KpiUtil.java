/*
 * Returns val1 as a percentage of val2 at scale num, or "" for missing input or a zero divisor.
 */
package com.welsarel.kpi;

import java.math.BigDecimal;

public class KpiUtil
{
    public static String getRate(String val1, String val2, int num)
    {
        if (val1 == null || val2 == null || val1.equals("") || val2.equals(""))
        {
            return "";
        }

        BigDecimal value1 = new BigDecimal(val1);
        BigDecimal value2 = new BigDecimal(val2);

        // A divisor equal to zero gives "".
        if (value2.signum() == 0)
        {
            return "";
        }

        // Example: getRate("1", "3", 2) divides 100 by 3, rounded half-up to two places, giving
        // "33.33".
        return value1.multiply(new BigDecimal("100")).divide(value2, num, BigDecimal.ROUND_HALF_UP).toString();

    }
}
