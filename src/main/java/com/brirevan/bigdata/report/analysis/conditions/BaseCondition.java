/*
 * Base for query conditions. ALL_DATA is the getType result for no filtering, and DEFAULT_VALUE
 * marks an unset value.
 */
package com.brirevan.bigdata.report.analysis.conditions;

/**
 * 用于构造数据库查询判断条件的基类
 */
public abstract class BaseCondition {

    public static final int DEFAULT_VALUE = -1;

    public static final int ALL_DATA = 999;

    public abstract int getType();

}
