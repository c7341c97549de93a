/*
 * Builds one name-to-value map per request and stores it as the exchange attribute before the
 * chain continues. The map takes pairs from the raw query string and, for a POST whose
 * Content-Type is absent or url-encoded, from the body too. Query pairs go in first, so a body
 * pair with the same name replaces the query value.
 */
package uz.yt.eimzo.server.filter;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts the query string and url-encoded form parameters into the exchange attribute "parameters",
 * where AbstractHandler.getParam and hasParam read them.
 */
public class ParameterFilter extends Filter {

    @Override
    public String description() {
        return "Parses the query string and url-encoded form parameters";
    }

    @Override
    public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
        Map<String, Object> parameters = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), parameters);
        if ("POST".equals(exchange.getRequestMethod())) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                // The whole body stream is consumed here, so handlers further down the chain find
                // it already read for such a POST.
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), parameters);
            }
        }
        exchange.setAttribute("parameters", parameters);
        chain.doFilter(exchange);
    }

    private void parse(String query, Map<String, Object> parameters) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            // A pair with no '=' like "flag" gets the value "". "a=1=2" splits at the first '='
            // into name "a" and value "1=2". A repeated name keeps the last value put.
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            parameters.put(name, value);
        }
    }
}
