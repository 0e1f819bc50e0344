/*
 * Retrofit contract that sends an event's parameters as GET query pairs to data/insert.
 */
package com.galbedex.base.analyze

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface SmClickAgentService {
    @GET("data/insert")
    fun clickEvent(@QueryMap parameterMap: Map<String, String>): Observable<String>
}
