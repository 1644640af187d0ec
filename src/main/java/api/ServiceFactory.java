package api;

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
}
