// Stand-in for the IPTV panel that answers get.php, which can't be had here; it is not packed into the app.
// It listens on 127.0.0.1, on the port that the system property "iptv.port" gives, and serves the accounts
// of stubs/iptv/accounts.txt: a right username and password get that account's M3U playlist, any other a refusal.
package com.lanrilio.maxiptv.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

object IptvPanel {

    fun start(port: Int = System.getProperty("iptv.port").toInt(), accounts: File = File("stubs/iptv/accounts.txt")): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/get.php") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            // username|password|channel name|channel name...
            val account = accounts.readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("|") }
                .firstOrNull { it[0] == query["username"] && it[1] == query["password"] }
            val host = "http://" + exchange.requestHeaders.getFirst("Host")
            val (code, body) = if (account == null) 401 to "Invalid username or password" else 200 to buildString {
                append("#EXTM3U\n")
                account.drop(2).forEachIndexed { i, name ->
                    append("#EXTINF:-1 tvg-name=\"$name\" tvg-logo=\"$host/logos/${i + 1}.png\",$name\n")
                    append("$host/live/${account[0]}/${account[1]}/${i + 1}.m3u8\n")
                }
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server
    }
}
