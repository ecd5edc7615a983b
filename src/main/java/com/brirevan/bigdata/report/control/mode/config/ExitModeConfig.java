/*
 * Configuration for report mode type 5, which takes no parameters, so getConfig returns an empty
 * array; ReportFactory.createConfig builds it for type 5.
 */
package com.brirevan.bigdata.report.control.mode.config;

import com.brirevan.bigdata.report.control.interfaces.IReportModeConfig;

public class ExitModeConfig implements IReportModeConfig {

  @Override
  public Object[] getConfig() {
    return new Object[]{};
  }

  @Override
  public int modeType() {
    return 5;
  }
}
