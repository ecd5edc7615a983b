/*
 * Configuration for report mode type 3, holding one count that getConfig returns as the only
 * element of its array. The count starts at 100, and setQuantity keeps it within 50 to 300.
 */
package com.brirevan.bigdata.report.control.mode.config;

import com.brirevan.bigdata.report.control.interfaces.IReportModeConfig;

/**
 * 定量上报配置类
 */

public class QuantifyModeConfig implements IReportModeConfig {

  public static final long MINVALUE = 50;
  public static final long MAXVALUE = 300;
  public static final long DEFAULT_QUANTITY = 100;
  private long quantity;


  public QuantifyModeConfig() {
    this.quantity = DEFAULT_QUANTITY;
  }

  @Override
  public Object[] getConfig() {
    return new Object[]{quantity};
  }

  @Override
  public int modeType() {
    return 3;
  }

  /**
   * 设置定量上报量
   *
   * @param quantity 定量上报量
   *
   * @return this
   */
  public QuantifyModeConfig setQuantity(long quantity) {
    // Values out of range are clamped, not rejected: 10 becomes 50, 500 becomes 300 and 120 stays
    // 120. Returning this lets calls be chained.
    if (quantity < MINVALUE) {
      this.quantity = MINVALUE;
    } else if (quantity > MAXVALUE) {
      this.quantity = MAXVALUE;
    } else {
      this.quantity = quantity;
    }
    return this;
  }
}
