/*
 * Retrofit interface for one GET request that sends the typed series text as the operands query
 * parameter.
 */
package network;

import com.dorsarix.solver.deepseek.DeepSeekResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DeepSeekApi {
    /**
     * Asks the AI server for the solutions of the typed series; the reply's first choice holds
     * them as JSON.
     */
    @GET("getSeqSolution")
    Call<DeepSeekResponse> fetchSolution(@Query("operands") String operands);
}
