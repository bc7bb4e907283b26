/*
 * Lazily builds and caches a single OkHttp client and Retrofit instance for the backend, using
 * Gson for parsing and RxJava2 Observable call adapters. Two getters choose between a client that
 * adds a bearer token from SharedPrefsHelper and one that adds only a JSON content type. Both
 * share the same two cached fields, so whichever getter runs first fixes the client until reset()
 * clears the cache. Gson is configured to read booleans from integer codes.
 */
package com.telviren.innovation.sample.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.telviren.innovation.sample.common.StringUtils;
import com.telviren.innovation.sample.prefs.SharedPrefsHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Read once at class load from the sample.api.url system property, otherwise the built-in
     * default.
     */
    private static final String API_BASE_URL = System.getProperty("sample.api.url", "https://api.identity.example");
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    /**
     * Applied to connect, read and write alike, so a stalled call fails after 30 seconds in
     * whichever phase stalls.
     */
    private static int timeoutSeconds = 30;

    /**
     * Returns the cached instance if one exists, even one built by getRetrofitWithoutAuth, because
     * both checks only test for null.
     */
    public static Retrofit getRetrofit(Context context) {
        if (httpClient == null) {
            buildAuthClient(context);
        }

        if (retrofit == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Every Boolean field in a response is parsed through BooleanTypeAdapter, so the
            // server must send such fields as numbers.
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
            Gson gson = gsonBuilder.create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Mirror of getRetrofit using the header-only client; if getRetrofit ran first, the
     * authenticated client is returned here.
     */
    public static Retrofit getRetrofitWithoutAuth(Context context) {
        if (httpClient == null) {
            buildClient(context);
        }

        if (retrofit == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
            Gson gson = gsonBuilder.create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor log nothing; raise the level to see request and
        // response traffic.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return logging;
    }

    private static void buildAuthClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder();
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.addInterceptor(createLoggingInterceptor());

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.addHeader("Content-Type", "application/json");
                // The token is read from preferences on every request, so a newly stored token
                // applies without rebuilding the client; an empty one sends no Authorization
                // header.
                if (!StringUtils.isEmpty(SharedPrefsHelper.getInstance().get("ACCESS_TOKEN", String.class))) {
                    requestBuilder.addHeader("Authorization", "Bearer " + SharedPrefsHelper.getInstance().get("ACCESS_TOKEN", String.class));
                }
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // Stored in the shared field that both getters check.
        httpClient = builder.build();
    }

    private static void buildClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder();
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.addInterceptor(createLoggingInterceptor());

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.addHeader("Content-Type", "application/json");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        httpClient = builder.build();
    }

    /**
     * Call before switching between the two getters; the next getter call then rebuilds both the
     * client and Retrofit from scratch.
     */
    public static void reset() {
        httpClient = null;
        retrofit = null;
    }

    static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Maps 0 to false, 1 to true, and any other number, for example 2, to null.
            int code = json.getAsInt();
            return code == 0 ? Boolean.FALSE : code == 1 ? Boolean.TRUE : null;
        }
    }
}
