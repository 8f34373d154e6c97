/*
 * Runs a sensor replacement as background work. It sends a channel replacement request to the
 * server and, once the request is accepted, hands the wait for the outcome to two timer tasks.
 * doWork suspends on a continuation: the failure callback resumes it directly, and the success
 * path passes it to the poll and timeout tasks. The poll timer fires every 10 seconds and the
 * timeout timer fires once after 3 minutes. Both timers and the spice manager are released when
 * the work is cancelled.
 */
package com.fenvozo.smartlink.ui.replace_sensor

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.fenvozo.smartlink.model.group.ChannelReplacementRequest
import com.fenvozo.smartlink.network.dwh.api.GroupApi
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceServiceCustomTimeout
import com.octo.android.robospice.persistence.exception.SpiceException as ApiError
import com.octo.android.robospice.exception.NetworkException as NetworkFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import com.octo.android.robospice.request.CachedSpiceRequest as ApiRequest
import retrofit.RetrofitError
import retrofit.mime.TypedByteArray
import app.api.ApiCallback
import app.api.SpiceManager as ApiSpiceManager
import java.util.Timer
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

class SensorReplacementWorker(context: Context, params: WorkerParameters) : CoroutineWorker(
    context,
    params
) {
    /**
     * Started inside doWork before the request is sent, and stopped on request failure or on
     * cancellation.
     */
    val spiceManager = ApiSpiceManager(DwhSpiceServiceCustomTimeout::class.java)

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            val pollTimer = Timer() // repetitively ask for group replacement status
            val timeoutTimer = Timer() // 1st step : ask for start sensor replacement, 2nd step : wait 3 minutes
            try {
                // The work result is whatever value is eventually passed to cont.resume.
                suspendCancellableCoroutine { cont ->
                    cont.invokeOnCancellation {
                        // On cancellation of the coroutine, both timers are stopped so that no
                        // task runs after the work has ended.
                        pollTimer?.cancel()
                        pollTimer?.purge()
                        timeoutTimer?.cancel()
                        timeoutTimer?.purge()
                    }

                    spiceManager.start(applicationContext)

                    val channelId = inputData.getString("CHANNEL")
                    val groupRef = inputData.getString("GROUP_REF")
                    // The input is read as hexadecimal, so "1a" gives 26. A missing or non-hex
                    // value throws NumberFormatException.
                    val imageTimestamp = java.lang.Long.parseLong(inputData.getString("IMAGE_URI"), 16)
                    val replacementRequest = ChannelReplacementRequest(imageTimestamp)
                    val api = GroupApi.PutChannelReplacementRequest(channelId, replacementRequest)
                    // Wrapped with a null cache key and a zero cache duration.
                    val request = ApiRequest(api, null, 0L)
                    spiceManager.execute(request, object : ApiCallback<Void?>(applicationContext) {

                        override fun onRequestFailure(spiceException: ApiError) {
                            // set once a failure carrying an error code has been handed to the continuation
                            var resumed = false
                            try {
                                // Only a network failure caused by a Retrofit error is inspected.
                                // Any other failure ends in the plain failure from the finally
                                // block.
                                val cause = (spiceException as? NetworkFailure)?.cause as? RetrofitError
                                if (cause?.response != null) {
                                    // The response body is read as raw bytes and parsed as JSON,
                                    // so a body of {"errorCode": 4} gives ERROR_CODE 4.
                                    val payload = (cause.response.body as TypedByteArray).bytes
                                    try {
                                        val data = Data.Builder()
                                            .putInt(
                                                "ERROR_CODE",
                                                JSONObject(String(payload, Charsets.UTF_8)).get("errorCode") as Int
                                            )
                                            .build()
                                        resumed = true
                                        cont.resume(Result.failure(data))
                                    } catch (e: JSONException) { // ErrorCode unknown
                                        val data = Data.Builder()
                                            .putInt("ERROR_CODE", 99)
                                            .build()
                                        resumed = true
                                        cont.resume(Result.failure(data))
                                    }
                                } else if ("timeout" == cause?.message) {
                                    // When there is no response, a cause whose message is exactly
                                    // "timeout" becomes code 1.
                                    val data = Data.Builder()
                                        .putInt("ERROR_CODE", 1)
                                        .build()
                                    resumed = true
                                    cont.resume(Result.failure(data))
                                }
                            } finally {
                                spiceManager.stop()
                                // The flag keeps the continuation from being resumed twice.
                                // Without a code, the failure result carries no output data.
                                if (!resumed) {
                                    cont.resume(Result.failure())
                                }
                            }
                        }

                        // The poll task first runs 10 seconds after acceptance and then every 10
                        // seconds; it receives both timers and the continuation. The timeout task
                        // runs once after 180000 ms (3 minutes); it receives the poll timer and
                        // the continuation.
                        override fun onRequestSuccess(result: Void?) {
                            // timer : every 10 seconds
                            pollTimer!!.schedule(
                                MelsaToPollTask(
                                    groupRef,
                                    this@SensorReplacementWorker,
                                    imageTimestamp,
                                    pollTimer,
                                    timeoutTimer!!,
                                    cont
                                ), 10000, 10000
                            )
                            // timeout : 3 minutes
                            timeoutTimer.schedule(
                                MelsaToTimeoutTask(
                                    pollTimer!!,
                                    this@SensorReplacementWorker,
                                    cont
                                ), 180000
                            )
                        }
                    })
                }
            } catch (ex: CancellationException) {
                // Cancellation raised from the suspension is cleaned up here as well, then
                // rethrown so that the coroutine stays cancelled.
                spiceManager.stop()
                pollTimer.cancel()
                pollTimer.purge()
                timeoutTimer.cancel()
                timeoutTimer.purge()
                throw ex
            }
        }
    }
}
