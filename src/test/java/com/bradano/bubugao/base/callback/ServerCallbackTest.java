/*
 * Feeds ServerCallback.onResponse a real Retrofit response whose body comes from an OkHttp
 * interceptor, so the callback's own parsing of meta.res decides which of its methods run. The
 * test records each call in order to check both the routing and the sequence.
 */
package com.bradano.bubugao.base.callback;

import static org.junit.Assert.assertEquals;

import com.bradano.bubugao.https.ErrThrowable;
import com.bradano.bubugao.https.service.RetrofitService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ServerCallbackTest {

    /** An answer whose meta.res is not "00000" goes to fail() with its code and text, then completion(). */
    @Test
    public void errorAnswerGoesToFail() throws Exception {
        // The interceptor builds the response without calling chain.proceed, so no request leaves
        // the process; the HTTP status is 200, so the failure can only come from meta.res in the
        // body.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"),
                        "{\"meta\":{\"res\":\"-31006\",\"msg\":\"已领完\"},\"data\":null}"))
                .build()).build();
        // Retrofit requires a base URL even though the interceptor answers before any connection
        // is made.
        RetrofitService service = new Retrofit.Builder().baseUrl("http://127.0.0.1/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitService.class);
        // The interceptor returns the same body for every request, so any endpoint returning
        // BaseBean would do.
        Call<BaseBean<Object>> call = service.getCode("13800000000", "2", "6");
        List<String> seen = new ArrayList<>();
        new ServerCallback<Object>(null) {
            @Override public void success(Call<BaseBean<Object>> c, Response<BaseBean<Object>> r) { seen.add("success"); }
            @Override public void fail(Call<BaseBean<Object>> c, Throwable t) { seen.add(((ErrThrowable) t).getCode() + " " + t.getMessage()); }
            @Override public void completion() { seen.add("completion"); }
        }.onResponse(call, call.execute());
        // success is never called; fail receives an ErrThrowable carrying the code and message,
        // and it comes before completion.
        assertEquals(Arrays.asList("-31006 已领完", "completion"), seen);
    }
}
