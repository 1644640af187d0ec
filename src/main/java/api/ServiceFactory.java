package api;

import java.io.IOException;

import app.model.SearchResult;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit services of the exchange-rate server. */
public class ServiceFactory {

    private static final String BASE_URL = "http://www.app-service.example/exchange/";

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /** Runs a call on the calling thread; a reply with no title when the server can't be reached or sends no body. */
    public static SearchResult fetch(Call<SearchResult> call) {
        try {
            SearchResult result = call.execute().body();
            return result != null ? result : new SearchResult();
        } catch (IOException e) {
            return new SearchResult();
        }
    }
}
