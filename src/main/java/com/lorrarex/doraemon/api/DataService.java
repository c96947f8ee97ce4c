/*
 * Declares the backend's HTTP API as a Retrofit interface: each method becomes one request whose
 * verb and path come from its annotation, with @Query arguments added to the URL, @Path values
 * placed into the path and @Body objects serialized as the request body. Methods that take a
 * trailing Callback run asynchronously and hand the parsed result or the error to that callback;
 * getSubject, getComments and getMediaToken return an rx Observable instead. List endpoints page
 * with offset and limit, and most calls send the device udid.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.City;
import com.lorrarex.doraemon.api.model.Comment;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.MediaToken;
import com.lorrarex.doraemon.api.model.Message;
import com.lorrarex.doraemon.api.model.OnlineConfig;
import com.lorrarex.doraemon.api.model.ReadSubjects;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.api.model.request.FavoriteSubject;
import com.lorrarex.doraemon.api.model.request.ReadMessages;
import com.lorrarex.doraemon.api.model.request.RegisterDevice;
import com.lorrarex.doraemon.api.model.request.ReportSubject;
import com.lorrarex.doraemon.api.model.request.SendComment;
import com.lorrarex.doraemon.api.model.request.SendSubject;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface DataService {

    @GET("/recommendCities")
    public void getRecommendCities(@Query("limit") Integer limit, Callback<List<City>> cb);

    /**
     * offset, limit, lat and lon are boxed types, so a caller may pass null, which Retrofit leaves
     * out of the query string instead of sending a value.
     */
    @GET("/nearbySubjects")
    public void getNearbySubjects(@Query("offset") Long offset, @Query("limit") Integer limit,
                                  @Query("udid") String udid, @Query("lat") Double lat,
                                  @Query("lon") Double lon, Callback<List<Subject>> cb);

    /**
     * The id is a primitive long, so it is always substituted into the path; the single Subject
     * arrives through the returned Observable.
     */
    @GET("/subject/{id}")
    public Observable<Subject> getSubject(@Path("id") long subjectId,
                                          @Query("udid") String udid);

    @GET("/mySubjects")
    public void getMySubjects(@Query("offset") Long offset, @Query("limit") Integer limit,
                              @Query("udid") String udid, Callback<List<Subject>> cb);

    /**
     * With Callback<Void> no body is parsed; the caller only learns whether the delete succeeded
     * or failed.
     */
    @DELETE("/subject/{id}")
    public void deleteSubject(@Path("id") long subjectId,
                              @Query("udid") String udid, Callback<Void> cb);

    @GET("/topicSubjects")
    public void getTopicSubjects(@Query("topicId") Long topicId, @Query("offset") Long offset,
                                 @Query("limit") Integer limit, @Query("udid") String udid,
                                 Callback<List<Subject>> cb);

    /**
     * Same /comments endpoint as getCommentsPage; this variant takes an Integer offset and returns
     * an Observable, the other takes a Long offset and a callback.
     */
    @GET("/comments")
    public Observable<List<Comment>> getComments(@Query("udid") String udid,
                                                 @Query("subjectId") long subjectId,
                                                 @Query("offset") Integer offset,
                                                 @Query("limit") Integer limit);

    @GET("/comments")
    public void getCommentsPage(@Query("udid") String udid, @Query("subjectId") long subjectId,
                                @Query("offset") Long offset, @Query("limit") Integer limit,
                                Callback<List<Comment>> cb);

    @GET("/recentSubjects")
    public void getRecentSubjects(@Query("offset") Long offset, @Query("limit") Integer limit,
                                  @Query("udid") String udid, Callback<List<Subject>> cb);

    @GET("/recommendSubjects")
    public void getRecommendSubjects(@Query("udid") String udid, @Query("limit") Integer limit,
                                     Callback<List<Subject>> cb);

    @GET("/messages")
    public void getMessages(@Query("udid") String udid, @Query("offset") Long offset,
                                     @Query("limit") Integer limit, Callback<List<Message>> cb);

    /**
     * The whole response body is parsed as one Integer count.
     */
    @GET("/messageCount")
    public void getMessageCount(@Query("udid") String udid, Callback<Integer> cb);

    @GET("/onlineConfig")
    public void getOnlineConfig(Callback<OnlineConfig> cb);

    @GET("/recommendTopics")
    public void getRecommendTopics(@Query("limit") Integer limit, Callback<List<Topic>> cb);

    @GET("/citySubjects")
    public void getCitySubjects(@Query("cityId") Long cityId,
                                @Query("offset") Long offset,
                                @Query("limit") Integer limit,
                                @Query("udid") String udid,
                                Callback<List<Subject>> cb);

    /**
     * The Media.Type argument is sent in its string form as the type parameter.
     */
    @GET("/mediaToken")
    public Observable<MediaToken> getMediaToken(@Query("udid") String udid,
                                                @Query("type") Media.Type type);

    /**
     * The SendSubject body is serialized by the adapter's converter, and the created Subject is
     * returned through the callback.
     */
    @POST("/subject")
    public void sendSubject(@Body SendSubject sendSubject, Callback<Subject> cb);

    @POST("/comment")
    public void sendComment(@Body SendComment body, Callback<Comment> cb);

    /**
     * ReadSubjects carries the udid plus the favorite and skip id lists.
     */
    @PUT("/readSubjects")
    public void markSubjectsRead(@Body ReadSubjects readSubjects, Callback<Void> cb);

    @PUT("/readMessages")
    public void markMessagesRead(@Body ReadMessages readMessages, Callback<Void> cb);

    @PUT("/favoriteSubject")
    public void updateFavoriteSubject(@Body FavoriteSubject favoriteSubject, Callback<Void> cb);

    /**
     * Unlike updateFavoriteSubject, which PUTs a body, removal sends udid and the subject id as
     * query parameters, the id under the name id.
     */
    @DELETE("/favoriteSubject")
    public void deleteFavoriteSubject(@Query("udid") String udid, @Query("id") long subjectId,
                                      Callback<Void> cb);

    @PUT("/register")
    public void registerDevice(@Body RegisterDevice body, Callback<Void> cb);

    @PUT("/reportSubject")
    public void reportSubject(@Body ReportSubject body, Callback<Void> cb);

}
