/*
 * Checks the networking layer's request rules against a real socket on the loopback interface
 * instead of mocks. paramsOf is called directly. The other two tests start a Replies server, which
 * points Api.debugApiBase at itself, and then make ioRequest calls through api.http. They inspect
 * both what the server recorded and what each call emitted. The server hands out its replies in
 * order, so each test must queue exactly one reply per call it makes.
 */
package com.bridevo.mocar.net

import com.bridevo.mocar.TestApp
import com.bridevo.mocar.api.Api
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.okhttp.HttpStatusCodeException
import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.mocar.data.MocarCancelCountResponse
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.util.SafeUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import com.bridevo.mocar.FreshProcessRunner
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The request rules of net/: params, the signed form body, the response envelope. */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class ApiRequestRulesTest {
    @Test
    fun paramsComeFromPairsOrAlternatingKeysAndValuesWithoutEmptyValues() {
        val expected = mapOf("a" to "1", "b" to "2.5")
        // Values become strings (1 gives "1", 2.5 gives "2.5"), and pairs whose value is "" or
        // null are dropped, so both call forms give the same two-entry map.
        assertEquals(expected, paramsOf("a" to 1, "b" to 2.5, "c" to "", "d" to null))
        assertEquals(expected, paramsOf("a", 1, "b", 2.5, "c", "", "d", null))
        assertEquals(mapOf("a" to "1"), paramsOf("a" to 1))
    }

    @Test
    fun aFormIsSignedOverItsSortedNonEmptyParamsWithTimeMobileAndTokenLeftToTheHeaders() {
        Replies(200 to """{"code":0,"data":3}""").use { server ->
            val count = api.http.ioRequest("/api/x", mapOf("b" to "2", "a" to "1", "c" to ""), MocarCancelCountResponse,
                customHeaders = mapOf("mobileNo" to "13800000001", "accesstoken" to "tok")).blockingGet()
            assertEquals(3, count.data)
            val (headers, body) = server.requests.single()
            val time = headers["time"]!!
            // The sign covers the body params plus the mobileNo, accesstoken and time headers,
            // sorted by key (a, accesstoken, b, client_id, mobileNo, time), with c dropped for its
            // empty value. time is read back from the request because the client sets it.
            val sign = SafeUtil.getJniString("a=1&accesstoken=tok&b=2&client_id=android&mobileNo=13800000001&time=$time")
            // The body still carries c with its empty value and gains client_id and sign, but
            // holds none of time, mobileNo or accesstoken, which travel only as headers.
            assertEquals(mapOf("a" to "1", "b" to "2", "c" to "", "client_id" to "android", "sign" to sign), body)
            assertEquals("13800000001", headers["mobileNo"])
            assertEquals("tok", headers["accesstoken"])
        }
    }

    @Test
    fun theEnvelopeCodeDecides_0And320AreSuccessAnyOtherCodeFailsWithItsMessage() {
        // Four replies serve four calls, in order: codes 0 and 320 both yield the data, 144 yields
        // an API error, and the 502 fails on its HTTP status alone.
        Replies(200 to """{"code":0,"message":"","data":3}""", 200 to """{"code":320,"message":"退款成功","data":4}""",
            200 to """{"code":144,"message":"手机号码无效","warnMessages":[]}""", 502 to "bad gateway").use {
            // ioRequest runs off the test thread, so test() subscribes and awaitDone waits up to
            // ten seconds; each call consumes the next reply.
            fun call() = api.http.ioRequest("/api/x", emptyMap(), MocarCancelCountResponse).test().awaitDone(10, TimeUnit.SECONDS)
            call().assertValue { it.data == 3 }
            call().assertValue { it.data == 4 }
            // The envelope's code and message come out as the exception's code and apiMessage.
            val apiError = call().errors().single() as ApiStatusCodeException
            assertEquals(144, apiError.code)
            assertEquals("手机号码无效", apiError.apiMessage)
            assertEquals(502, (call().errors().single() as HttpStatusCodeException).code)
        }
    }

    /** A tiny HTTP server on this machine that the app's API base points at: it records each request's headers
     *  and form body and answers with the given replies (status to body) in turn. */
    private class Replies(vararg replies: Pair<Int, String>) : AutoCloseable {
        private val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        /**
         * Serving threads take replies from the front, one per request, which is why the removal
         * is done under a lock.
         */
        private val queue = ArrayDeque(replies.toList())
        /**
         * Serving threads append each request's headers and decoded form body while the test
         * thread reads the list, hence a copy-on-write list.
         */
        val requests = java.util.concurrent.CopyOnWriteArrayList<Pair<Map<String, String>, Map<String, String>>>()

        init {
            // The !! throws if Api.debugApiBase is null, so the test fails before any call is
            // made.
            Api.debugApiBase!!.update("http://127.0.0.1:${socket.localPort}")
            thread(isDaemon = true) {
                while (true) {
                    // close() makes accept throw, and runCatching turns that into null, which ends
                    // the loop.
                    val s = runCatching { socket.accept() }.getOrNull() ?: break
                    // Each connection gets its own daemon thread, so keep-alive connections are
                    // served side by side and no thread keeps the JVM alive after the tests.
                    thread(isDaemon = true) { s.use { serve(it) } }
                }
            }
        }

        private fun serve(s: java.net.Socket) {
            // ISO-8859-1 maps each byte to one char, so the chars counted below equal the
            // Content-Length in bytes.
            val input = s.getInputStream().bufferedReader(Charsets.ISO_8859_1)
            while (true) {
                // Each loop handles one request on the same connection. The request line itself is
                // ignored, and null means the client closed the connection.
                input.readLine() ?: return
                // Headers are read up to the blank line. A duplicate name keeps its last value,
                // and a value containing a colon keeps everything after the first colon.
                val headers = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }
                    .associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
                // read may return fewer chars than asked, so it loops until Content-Length chars
                // are in; with no such header the body is empty.
                val body = CharArray(headers["Content-Length"]?.toInt() ?: 0).also { var n = 0; while (n < it.size) n += input.read(it, n, it.size - n) }
                // Each key and value is URL-decoded, so "c=" becomes c mapped to an empty string.
                requests += headers to String(body).split('&').filter { it.isNotEmpty() }
                    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                // A request arriving after the replies run out makes removeFirst throw, which ends
                // that connection.
                val (status, text) = synchronized(queue) { queue.removeFirst() }
                val bytes = text.toByteArray()
                s.getOutputStream().apply {
                    // The reason phrase is just X. Content-Length tells the client where this
                    // reply ends, so the connection can carry the next request.
                    write("HTTP/1.1 $status X\r\nContent-Type: application/json\r\nContent-Length: ${bytes.size}\r\n\r\n".toByteArray())
                    write(bytes)
                    flush()
                }
            }
        }

        /**
         * Only the listening socket is closed, which stops the accept loop; each open connection
         * is closed once its serve returns.
         */
        override fun close() = socket.close()
    }
}
