package network

import com.bravalia.Sec2Pay.models.SplashResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SplashService {
    @FormUrlEncoded
    @POST("api/splash")
    suspend fun getSplashData(@FieldMap data: Map<String, String>): Response<SplashResponse>
}

/** The splash API on [host]; the setting sec2pay.backend.url (e.g. http://127.0.0.1:8080/) points it elsewhere. */
fun callApiService(host: String): SplashService =
    Retrofit.Builder().baseUrl(System.getProperty("sec2pay.backend.url", "https://$host/"))
        .addConverterFactory(GsonConverterFactory.create()).build().create(SplashService::class.java)
