package api;

import app.model.SearchResult;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The exchange-rate service. */
public interface RateService {

    /** Units of currency "to" for one of "from" (ISO codes): title "0" and the rate as the first item's key. */
    @GET("rate")
    Call<SearchResult> getRate(@Query("from") String from, @Query("to") String to);

    /** The currencies the service knows: title "0" and one item per currency, its code as key and its name as value. */
    @GET("currencies")
    Call<SearchResult> getCurrencies();
}
