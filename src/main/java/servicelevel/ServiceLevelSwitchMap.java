/*
 * Holds a table, filled once when the class loads, that maps each ServiceLevel ordinal to a small
 * case number.
 */
package servicelevel;

import app.auth.ServiceLevel;

public final class ServiceLevelSwitchMap {
    // Switch case index for each ServiceLevel ordinal.
    public static final int[] $SwitchMap$billing$ServiceLevel = new int[ServiceLevel.values().length];

    static {
        // The codes run BASIC 1, PLUS 2, PREMIUM 3, PRO 4, BUSINESS 5. Any other level left in the
        // array stays 0.
        $SwitchMap$billing$ServiceLevel[ServiceLevel.BASIC.ordinal()] = 1;
        $SwitchMap$billing$ServiceLevel[ServiceLevel.PLUS.ordinal()] = 2;
        $SwitchMap$billing$ServiceLevel[ServiceLevel.PREMIUM.ordinal()] = 3;
        $SwitchMap$billing$ServiceLevel[ServiceLevel.PRO.ordinal()] = 4;
        $SwitchMap$billing$ServiceLevel[ServiceLevel.BUSINESS.ordinal()] = 5;
    }
}
