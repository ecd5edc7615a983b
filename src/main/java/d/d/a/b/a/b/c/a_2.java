package d.d.a.b.a.b.c;

/**
 * 数据库密码
 */
public class a_2 {
    private static final String PASSWORD = "brirevan_bigdata_db";

    public static String a() {
        return PASSWORD;
    }
}
