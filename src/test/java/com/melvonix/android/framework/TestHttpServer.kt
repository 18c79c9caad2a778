/*
 * Test helpers for HTTP code. TestHttpServer listens on the loopback address and adds each request
 * to requests before answering it with the respond function. awaitMainLooper lets a test wait for
 * callbacks while the server thread handles the request.
 */
package com.melvonix.android.framework

import android.os.Looper
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

/** A local HTTP server for tests: records each request and answers with respond(path) = (status, body). */
class TestHttpServer(private val respond: (path: String) -> Pair<Int, String>) {

    class Recorded(val method: String, val uri: String, val headers: Headers, val body: String)

    /**
     * The server thread writes this list and the test thread reads it, hence a copy-on-write list.
     */
    val requests = CopyOnWriteArrayList<Recorded>()

    /**
     * Port 0 lets the system choose a free port, which url reads back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // The recorded uri keeps the raw path plus any query, while respond receives only the
            // decoded path.
            requests.add(Recorded(exchange.requestMethod, exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""), exchange.requestHeaders, body))
            val (status, text) = respond(exchange.requestURI.path)
            val bytes = text.toByteArray()
            // A length of -1 tells HttpServer there is no body; 0 would announce a chunked one.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)
}

/** Runs the main looper (where Volley delivers) until done() holds. */
fun awaitMainLooper(done: () -> Boolean) {
    // Fails check with timed out after ten seconds; the 10 ms sleep gives other threads time to
    // work between idles.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
