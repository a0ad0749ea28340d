/*
 * Builds Retrofit 1.9 proxies for the cloud REST endpoints. Each nested interface groups the calls
 * for one area: baby registration and records, sport and sleep upload and version checks, device
 * binding and lookup by MAC, the latest bound device, and plain sport and sleep reads by MAC. All
 * factory methods go through create, which builds a new RestAdapter on each call from the
 * api_base_url resource. No client state is shared between proxies. Every call returns void and
 * delivers its result through the Callback it is given.
 */
package com.solrevo.babyhero.api;

import android.content.Context;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.Baby;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 云端接口 (Retrofit 1.9). 地址来自字符串资源 api_base_url; 请求在后台线程执行, 回调在主线程.
 */
public class ApiClient {

    /**
     * Registration posts name, gender and birth date as form fields. The Baby parsed from the
     * answer carries the server _id, which uploadRecord then takes as its path id.
     */
    public interface BabyClient {
        @FormUrlEncoded
        @POST("/babies")
        void registerBaby(@Field("name") String name, @Field("gender") int gender, @Field("birthDate") String birthDate, Callback<Baby> callback);

        @GET("/babies")
        void listBabies(Callback<List<Baby>> callback);

        @FormUrlEncoded
        @POST("/babies/{id}/records")
        void uploadRecord(@Path("id") String id, @Field("type") String type, @Field("value") int value, @Field("result") String result, Callback<Map> callback);
    }

    /**
     * Upload sends the records as a JSON array body, with maps shaped like those SportDao.toMaps
     * builds. The version check passes list and version as query parameters and parses the answer
     * into SportDataBean rows.
     */
    public interface SportClient {
        /** 回答 {"version": 服务器给这批记录的版本} */
        @POST("/babies/{id}/sport")
        void uploadSport(@Path("id") String id, @Body List<Map> records, Callback<Map> callback);

        /** 回答 list 里缺的版本和比 version 新的记录 */
        @GET("/babies/{id}/sport")
        void checkSportVersion(@Path("id") String id, @Query("list") String list, @Query("version") int version, Callback<List<SportDataBean>> callback);
    }

    /**
     * Same shape as SportClient, on the sleep path, with SleepDataBean rows in the answer.
     */
    public interface SleepClient {
        @POST("/babies/{id}/sleep")
        void uploadSleep(@Path("id") String id, @Body List<Map> records, Callback<Map> callback);

        @GET("/babies/{id}/sleep")
        void checkSleepVersion(@Path("id") String id, @Query("list") String list, @Query("version") int version, Callback<List<SleepDataBean>> callback);
    }

    /**
     * bindDevice posts the device id as a form field. request looks a device up by a MAC passed as
     * a query parameter.
     */
    public interface DeviceClient {
        @FormUrlEncoded
        @POST("/devices")
        void bindDevice(@Field("deviceId") String deviceId, Callback<Map> callback);

        /** 回答 {"mac": mac} */
        @GET("/devices")
        void request(@Query("mac") String mac, Callback<Map> callback);
    }

    /**
     * Takes no arguments, so the server alone decides which device it answers with.
     */
    public interface SyncApi {
        /** 回答最近绑定的设备 {"mac": mac} */
        @GET("/sync")
        void request(Callback<Map> callback);
    }

    /**
     * Reads sport records for one MAC. Unlike SportClient.checkSportVersion, it sends no list or
     * version.
     */
    public interface SportApi {
        @GET("/sport")
        void request(@Query("mac") String mac, Callback<List<SportDataBean>> callback);
    }

    public interface SleepApi {
        @GET("/sleep")
        void request(@Query("mac") String mac, Callback<List<SleepDataBean>> callback);
    }

    /**
     * The endpoint is read from resources on every call, so any Context that can reach resources
     * is enough. Retrofit's default converter is what turns the JSON into Map and bean types.
     */
    private static <T> T create(Context context, Class<T> api) {
        return new RestAdapter.Builder().setEndpoint(context.getString(R.string.api_base_url)).build().create(api);
    }

    public static BabyClient getBabyClient(Context context) {
        return create(context, BabyClient.class);
    }

    public static SportClient getSportClient(Context context) {
        return create(context, SportClient.class);
    }

    public static SleepClient getSleepClient(Context context) {
        return create(context, SleepClient.class);
    }

    /**
     * Uses the application instance instead of a caller's Context, so it can be called where no
     * Context is at hand.
     */
    public static DeviceClient getDeviceClient() {
        return create(BHApplication.getInstance(), DeviceClient.class);
    }

    public static SyncApi syncApi(Context context) {
        return create(context, SyncApi.class);
    }

    public static SportApi sportApi(Context context) {
        return create(context, SportApi.class);
    }

    public static SleepApi sleepApi(Context context) {
        return create(context, SleepApi.class);
    }
}
