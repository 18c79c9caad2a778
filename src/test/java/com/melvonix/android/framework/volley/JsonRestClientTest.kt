/*
 * Sends JsonRestClient requests through its Volley RequestQueue to a local TestHttpServer, then
 * waits on the main looper until the listener has been called. The server answers by path. The
 * client subclass points the base url at the server and adds a header whenever a request builder
 * is created. Successes and errors go into lists, so each test waits for a count and then checks
 * order and content. tearDown stops the queue and the server after every test.
 */
package com.melvonix.android.framework.volley

import com.android.volley.ClientError
import com.melvonix.android.framework.TestHttpServer
import com.melvonix.android.framework.awaitMainLooper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JsonRestClientTest {

    /**
     * Rises on each feed request the server receives, so every network answer carries a new number
     * and a cached answer repeats an older one.
     */
    private var count = 0
    /**
     * Maps a request path to a status and a body; any path not listed gets 200 with ok set to
     * true.
     */
    private val server = TestHttpServer { path ->
        when (path) {
            "/api/feed" -> 200 to """{"count":${++count}}"""
            "/api/users" -> 422 to """{"errors":[{"status":"422","title":"Email has already been taken"}]}"""
            "/api/sessions/t" -> 200 to ""
            else -> 200 to """{"ok":true}"""
        }
    }
    private val context = RuntimeEnvironment.getApplication()
    private val client = object : JsonRestClient(context) {
        override fun getBaseUrl() = server.url + "/api"

        override fun onCreateRequestBuilder(builder: RequestBuilder) {
            super.onCreateRequestBuilder(builder)
            // The POST test finds this header on the server side, so it reaches the request sent.
            putHeader("X-Platform", "Android")
        }
    }
    private val successes = ArrayList<Pair<JSONObject, Boolean>>()
    private val errors = ArrayList<RequestError>()
    private val listener = object : RequestBuilder.OnResponseListener<JSONObject> {
        // fromCache separates answers served from the cache from network answers.
        override fun onSuccess(result: JSONObject, fromCache: Boolean) { successes.add(result to fromCache) }
        override fun onError(error: RequestError) { errors.add(error) }
    }

    @After
    fun tearDown() {
        // Stops the Volley worker threads and the server after each test, so nothing carries into
        // the next test's instance.
        client.requestQueue.stop()
        server.stop()
    }

    @Test
    fun postSendsHeadersRepeatedParametersAndJsonBody() {
        val builder = client.POST(context, "items?uuid=u1").setBody(JSONObject().put("name", "a")).setResponseListener(listener)
        // The same key put twice is sent twice, after the query already in the path, with its
        // brackets percent-encoded as %5B%5D.
        builder.putUrlParameter("ids[]", "3")
        builder.putUrlParameter("ids[]", "7")
        builder.dispatchIn(client.requestQueue)
        awaitMainLooper { successes.size == 1 }

        val request = server.requests.single()
        // The /api part of the base url stays in front of the relative path.
        assertEquals("POST /api/items?uuid=u1&ids%5B%5D=3&ids%5B%5D=7", request.method + " " + request.uri)
        assertEquals("Android", request.headers.getFirst("X-Platform"))
        assertTrue(request.headers.getFirst("Content-Type").startsWith("application/json"))
        assertEquals("a", JSONObject(request.body).getString("name"))
        assertEquals(true to false, successes.single().let { it.first.getBoolean("ok") to it.second })
    }

    @Test
    fun cacheThenNetworkAnswersFromCacheFirstUnlessIgnored() {
        client.GET(context, "feed").setResponseListener(listener).dispatchIn(client.requestQueue)
        awaitMainLooper { successes.size == 1 }
        // Trace: the first GET has no cache and gives count 1 from the network. This second GET
        // answers first from the cache with 1, then from the network with 2, which is why the wait
        // is for three successes in all.
        client.GET(context, "feed").setResponseListener(listener).dispatchIn(client.requestQueue)
        awaitMainLooper { successes.size == 3 }
        // IGNORE_CACHE skips the cached answer, so only the network answer with count 3 arrives.
        client.GET(context, "feed").setCachePolicy(RequestBuilder.CachePolicy.IGNORE_CACHE).setResponseListener(listener).dispatchIn(client.requestQueue)
        awaitMainLooper { successes.size == 4 }

        assertEquals(listOf(1 to false, 1 to true, 2 to false, 3 to false), successes.map { it.first.getInt("count") to it.second })
    }

    @Test
    fun httpErrorKeepsStatusAndServerMessage() {
        client.POST(context, "users").setResponseListener(listener).dispatchIn(client.requestQueue)
        awaitMainLooper { errors.size == 1 }

        val error = errors.single()
        // The 422 status is kept and Volley reports it as a ClientError. JsonRequestError reads
        // the title from the errors array in the body as its message.
        assertEquals(422, error.statusCode)
        assertTrue(error.volleyError is ClientError)
        assertEquals("Email has already been taken", JsonRequestError(error).message)
    }

    @Test
    fun emptyBodyGivesEmptyObject() {
        // The server answers the DELETE with 200 and an empty body, which reaches onSuccess as a
        // JSONObject with no keys rather than as an error.
        client.DELETE(context, "sessions/t").setResponseListener(listener).dispatchIn(client.requestQueue)
        awaitMainLooper { successes.size == 1 }

        assertEquals(0, successes.single().first.length())
    }
}
