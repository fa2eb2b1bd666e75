/*
 * Holds two int tables indexed by ServerEnvironment ordinal, filled once in the static
 * initializer, that turn an environment constant into a small case number for a switch. Both
 * tables get the same fifteen entries, PROD through STAGE11_YX mapped to 1 through 15 in that
 * order.
 */
package app.env;

import app.config.ServerEnvironment;

/**
 * Ordinal lookup tables for switch statements over {@link ServerEnvironment}.
 */
public final class EnvironmentSwitchMap {
  /**
   * Sized from values() so every ordinal is a valid index; a constant not assigned below keeps the
   * default 0.
   */
  public static final int[] $SwitchMap$s2$b_2 = new int[ServerEnvironment.values().length];
  /**
   * Final without an initializer, so it must be assigned exactly once in the static block, before
   * its entries are set.
   */
  public static final int[] $SwitchMap$s2$b_2$;

  static {
    // Indexing by ordinal() rather than a fixed position keeps each number tied to its named
    // constant even if the enum is reordered.
    $SwitchMap$s2$b_2[ServerEnvironment.PROD.ordinal()] = 1;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE.ordinal()] = 2;
    $SwitchMap$s2$b_2[ServerEnvironment.PROD_YX.ordinal()] = 3;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE_YX.ordinal()] = 4;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE1_YX.ordinal()] = 5;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE2_YX.ordinal()] = 6;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE3_YX.ordinal()] = 7;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE4_YX.ordinal()] = 8;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE5_YX.ordinal()] = 9;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE6_YX.ordinal()] = 10;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE7_YX.ordinal()] = 11;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE8_YX.ordinal()] = 12;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE9_YX.ordinal()] = 13;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE10_YX.ordinal()] = 14;
    $SwitchMap$s2$b_2[ServerEnvironment.STAGE11_YX.ordinal()] = 15;
    // A separate array, so writing to one table never changes the other.
    $SwitchMap$s2$b_2$ = new int[ServerEnvironment.values().length];
    $SwitchMap$s2$b_2$[ServerEnvironment.PROD.ordinal()] = 1;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE.ordinal()] = 2;
    $SwitchMap$s2$b_2$[ServerEnvironment.PROD_YX.ordinal()] = 3;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE_YX.ordinal()] = 4;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE1_YX.ordinal()] = 5;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE2_YX.ordinal()] = 6;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE3_YX.ordinal()] = 7;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE4_YX.ordinal()] = 8;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE5_YX.ordinal()] = 9;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE6_YX.ordinal()] = 10;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE7_YX.ordinal()] = 11;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE8_YX.ordinal()] = 12;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE9_YX.ordinal()] = 13;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE10_YX.ordinal()] = 14;
    $SwitchMap$s2$b_2$[ServerEnvironment.STAGE11_YX.ordinal()] = 15;
  }
}
