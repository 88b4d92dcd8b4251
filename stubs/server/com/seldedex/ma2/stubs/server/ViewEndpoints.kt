/*
 * STAND-IN (stubs/server): the web pages of the view helpers' in-app browser: the pages of
 * seed/view.json, and the redirect page that opens the page of a redirect key.
 */
package com.seldedex.ma2.stubs.server

internal object ViewEndpoints : StubEndpoints {
    override fun register(server: StubServer) {
        server.seedList("view_pages").forEach { page ->
            server.page(page["path"].toString()) { html(page["title"].toString(), "<p>${page["body"]}</p>") }
        }
        // GET /redirect?redirect_key=…&pid=…&cid=…&app_name=…: on to the key's page
        server.page("/redirect") { query ->
            @Suppress("UNCHECKED_CAST")
            val target = (server.seed("view_redirects") as? Map<String, Any?>)?.get(query["redirect_key"])
            if (target == null) {
                html("Not found", "<p>No page for this link.</p>")
            } else {
                html("Redirect", "<p><a href=\"$target\">$target</a></p>", "<meta http-equiv=\"refresh\" content=\"0; url=$target\">")
            }
        }
    }

    private fun html(title: String, body: String, head: String = ""): String =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\">$head<title>$title</title></head>" +
            "<body><h1>$title</h1>$body</body></html>"
}
