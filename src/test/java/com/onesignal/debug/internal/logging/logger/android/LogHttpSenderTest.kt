/*
 * Checks LogHttpSender against a JDK HttpServer on a loopback port the system picks. A request
 * must arrive with its content type, extra header and body, and the status must come back as the
 * server sent it. A 404 must log one warning ending with the response body. A refused connection
 * or a malformed URL must give statusCode -1 with an error message.
 */
package com.onesignal.debug.internal.logging.logger.android

import com.onesignal.logger.LogRequest
import com.onesignal.logger.Logger
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LogHttpSenderTest {
    private val received = mutableListOf<String>()
    private val server =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                received += exchange.requestHeaders.getFirst("Content-Type")
                received += exchange.requestHeaders.getFirst("X-Key")
                received += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                // Only /logs answers 202 with no body, and any other path gets 404 with a text
                // body for the warning to quote.
                val answer = if (exchange.requestURI.path == "/logs") 202 to "" else 404 to "no such log"
                // For HttpServer a length of -1 means no response body is sent, and a positive
                // length sends exactly that many bytes.
                exchange.sendResponseHeaders(answer.first, if (answer.second.isEmpty()) -1 else answer.second.length.toLong())
                exchange.responseBody.use { it.write(answer.second.toByteArray()) }
            }
            start()
        }
    private val warnings = mutableListOf<String>()
    private val logger =
        object : Logger {
            override fun debug(message: String) {}

            override fun warn(message: String) {
                warnings += message
            }
        }
    private val sender = LogHttpSender(logger) { true }

    @After
    fun stop() = server.stop(0)

    private fun send(url: String) =
        runBlocking { sender.send(LogRequest(url, "application/json", mapOf("X-Key" to "k1"), "{\"a\":1}".toByteArray())) }

    @Test
    fun postsTheRecordAndReportsTheStatus() {
        val base = "http://127.0.0.1:${server.address.port}"

        val ok = send("$base/logs")
        assertTrue(ok.success)
        assertEquals(202, ok.statusCode)
        assertEquals(listOf("application/json", "k1", "{\"a\":1}"), received)

        val missing = send("$base/other")
        assertFalse(missing.success)
        assertEquals(404, missing.statusCode)
        assertTrue(warnings.single().endsWith("body=no such log"))
    }

    @Test
    fun unreachableOrMalformedUrlsGiveMinusOne() {
        // Binds a free port and closes it at once, so the URL points at a port where nothing
        // listens and the connection is refused.
        val closedPort = ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }

        for (url in listOf("http://127.0.0.1:$closedPort/logs", "not a url")) {
            val response = send(url)
            assertFalse(response.success)
            assertEquals(-1, response.statusCode)
            assertNotNull(response.errorMessage)
        }
    }
}
