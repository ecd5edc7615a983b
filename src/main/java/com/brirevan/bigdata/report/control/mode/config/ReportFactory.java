/*
 * Maps a numeric report mode type to a new config object and a new mode object, using the same
 * codes 0 to 6 in both switches. A caller pairs createConfig(type) with createMode(type) for the
 * same type, and each call allocates a fresh instance.
 */
package com.brirevan.bigdata.report.control.mode.config;

import com.brirevan.bigdata.report.control.interfaces.IReportMode;
import com.brirevan.bigdata.report.control.interfaces.IReportModeConfig;
import com.brirevan.bigdata.report.control.mode.ExitMode;
import com.brirevan.bigdata.report.control.mode.FixedTimeMode;
import com.brirevan.bigdata.report.control.mode.LaunchMode;
import com.brirevan.bigdata.report.control.mode.PeriodicityMode;
import com.brirevan.bigdata.report.control.mode.PushMode;
import com.brirevan.bigdata.report.control.mode.QuantifyMode;
import com.brirevan.bigdata.report.control.mode.RealTimeMode;

/**
 * 根据上报类型获取具体的上报类方法和config
 */

public class ReportFactory {

  /**
   * For 2 through 6, the returned config's modeType() equals the argument. Any value outside 0 to
   * 6 falls to the default and yields a LaunchModeConfig, whose type is 6.
   */
  public static IReportModeConfig createConfig(int type) {
    switch (type) {
      case 0:
        return new FixedTimeModeConfig();
      case 1:
        return new PeriodicityModeConfig();
      case 5:
        return new ExitModeConfig();
      case 6:
        return new LaunchModeConfig();
      case 2:
        return new PushModeConfig();
      case 3:
        return new QuantifyModeConfig();
      case 4:
        return new RealTimeModeConfig();
      default:
        return new LaunchModeConfig();
    }
  }

  /**
   * Mirrors createConfig case for case, so a mode and its config built from the same type agree.
   */
  public static IReportMode createMode(int type) {
    switch (type) {
      case 0:
        return new FixedTimeMode();
      case 1:
        return new PeriodicityMode();
      case 5:
        return new ExitMode();
      case 6:
        return new LaunchMode();
      case 2:
        return new PushMode();
      case 3:
        return new QuantifyMode();
      case 4:
        return new RealTimeMode();
      default:
        // Unknown types fall back to launch mode, matching createConfig's default, so a type of 9
        // yields LaunchMode together with LaunchModeConfig.
        return new LaunchMode();
    }
  }
}
