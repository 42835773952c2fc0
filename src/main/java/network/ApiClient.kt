package network

import com.bravalia.Sec2Pay.models.UmangResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface UmangService {
    @POST("umang/status")
    suspend fun callAction(@Body body: Map<String, String>): Response<UmangResponse>
}

object ApiClient {
    private val services = HashMap<String, UmangService>()

    @Synchronized
    fun getInstance(baseUrl: String): UmangService = services.getOrPut(baseUrl) {
        Retrofit.Builder().baseUrl(System.getProperty("sec2pay.api.scheme", "https") + "://" + baseUrl)
            .addConverterFactory(GsonConverterFactory.create()).build().create(UmangService::class.java)
    }
}
