/*
 * Retrofit declaration of two GET endpoints relative to the client's base URL; each argument
 * becomes the named query parameter.
 */
package com.dorsarix.solver.deepseek;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LocalDeepSeekTestService {
    @GET("getSeqTest")
    Call<DeepSeekResponse> getSeqTest(
            @Query("level") String level,
            @Query("numquest") int numQuestions,
            @Query("age") int age,
            @Query("lang") String language
    );

    /**
     * Same query as getSeqTest plus datecreated, with the reply wrapped together with test
     * metadata.
     */
    @GET("getSeqTest2")
    Call<DeepSeekWrapperResponse> getSeqTest2(
            @Query("level") String level,
            @Query("numquest") int numQuestions,
            @Query("age") int age,
            @Query("lang") String language,
            @Query("datecreated") String latestDateCreated
    );
}
