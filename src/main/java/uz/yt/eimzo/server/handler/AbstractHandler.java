/*
 * Base for every HTTP endpoint. configure() registers it under its path, and handle() dispatches
 * GET or POST to doGet/doPost and turns the result into the response. A null result gives 404 and
 * an Integer is sent as the status code. Any other object is serialized with Gson as a 200 JSON
 * body. Exceptions become 400 or 503 with the stack text as body. The path helpers split the
 * request URI and count segments past the registered path.
 */
package uz.yt.eimzo.server.handler;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.DecoderException;

import uz.yt.eimzo.server.util.ExceptionUtils;

public abstract class AbstractHandler implements HttpHandler {

	private final static Logger LOG = Logger.getLogger(AbstractHandler.class.getName());

	private String path;
	private final String handlerPath;
	/**
	 * Set by configure(); until then it is 1.
	 */
	private int handlerPathLength = 1;

	final int BUFFER_SIZE = 4096;

	@Inject
	Gson gson;

	@Inject
	ExceptionUtils exceptionUtils;

	public AbstractHandler(String handlerPath) {
		this.handlerPath = handlerPath;
	}

	public void configure(HttpServer server, String parentContext) {
		path = parentContext + handlerPath;
		// "/backend/auth" splits into "", "backend", "auth", so the length is 3; a parent context
		// "/api" makes it 4.
		handlerPathLength = path.split("/").length;
		HttpContext context = server.createContext(path, this);
		init(context);
	}

	protected void init(HttpContext context) {
		// do nothing
	}

	public int getHandlerPathLength() {
		return handlerPathLength;
	}

	@Override
	public void handle(HttpExchange he) throws IOException {
		// Closing the response body stream ends the exchange, so every branch below must send
		// headers before it closes.
		try (OutputStream os = he.getResponseBody()) {
			byte[] responseBody = new byte[0];
			try {
				if ("GET".equals(he.getRequestMethod())) {
					responseBody = toJson(he, doGet(he));
				} else if ("POST".equals(he.getRequestMethod())) {
					responseBody = toJson(he, doPost(he));
				} else {
					// Any other method gets 405 with no body written.
					he.sendResponseHeaders(405, 0);
				}
			} catch (Throwable t) {
				LOG.log(Level.SEVERE, t.getMessage(), t);
				// Null pointers, bad arguments and Base64 decoding errors count as client errors
				// (400). Anything else, including ApiException, gives 503.
				if (t instanceof NullPointerException) {
					responseBody = exceptionUtils.sprint(t).getBytes();
					he.sendResponseHeaders(400, responseBody.length);
				} else if (t instanceof IllegalArgumentException) {
					responseBody = exceptionUtils.sprint(t).getBytes();
					he.sendResponseHeaders(400, responseBody.length);
				} else if (t instanceof DecoderException) {
					responseBody = exceptionUtils.sprint(t).getBytes();
					he.sendResponseHeaders(400, responseBody.length);
				} else {
					responseBody = exceptionUtils.sprint(t).getBytes();
					he.sendResponseHeaders(503, responseBody.length);
				}
			} finally {
				// toJson returns null for status-only replies, so nothing is written then.
				if (responseBody != null) {
					os.write(responseBody);
				}
				os.flush();
			}
		}
	}

	private byte[] toJson(HttpExchange he, Object obj) throws IOException {
		// A handler returning null, such as an unknown challenge, produces 404.
		if (obj == null) {
			he.sendResponseHeaders(404, 0);
			return null;
		}
		// doGet and doPost by default return 405 this way.
		if (obj instanceof Integer) {
			he.sendResponseHeaders((Integer) obj, 0);
			return null;
		}
		he.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		byte[] resp = gson.toJson(obj).getBytes(StandardCharsets.UTF_8);
		he.sendResponseHeaders(200, resp.length);

		return resp;
	}

	/**
	 * Buffers the whole request body in memory, 4096 bytes per read.
	 */
	protected byte[] readBody(HttpExchange he) throws IOException {
		InputStream is = he.getRequestBody();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = is.read(buffer, 0, buffer.length)) != -1) {
			baos.write(buffer, 0, read);
		}
		return baos.toByteArray();
	}

	public String getPath() {
		return path;
	}

	/**
	 * True when the URI has more segments than the registered path, e.g. "/frontend/challenge/abc"
	 * has 4 against 3.
	 */
	public boolean hasPathParams(HttpExchange he) {
		String[] pathElements = he.getRequestURI().getPath().split("/");
		return pathElements.length > handlerPathLength;
	}

	public String getPathParam(HttpExchange he, int number) {
		String[] pathElements = he.getRequestURI().getPath().split("/");
		// For "/frontend/challenge/abc", number 0 gives "abc"; any index out of range gives "".
		if (number >= 0 && number < pathElements.length - handlerPathLength) {
			return pathElements[handlerPathLength + number];
		}
		return "";
	}

	public Object doGet(HttpExchange he) throws Exception {
		return 405;
	}

	public Object doPost(HttpExchange he) throws Exception {
		return 405;
	}

	/**
	 * Reads the "parameters" exchange attribute. An absent map or key throws
	 * IllegalArgumentException, which handle() reports as 400.
	 */
	protected String getParam(HttpExchange he, String name) {

		@SuppressWarnings("unchecked")
		Map<String, Object> params = (Map<String, Object>) he.getAttribute("parameters");

		if (params == null) {
			throw new IllegalArgumentException(name + " is not defined");
		}

		String value = (String) params.get(name);

		if (value == null) {
			throw new IllegalArgumentException(name + " is not defined");
		}

		return value;
	}

	protected boolean hasParam(HttpExchange he, String name) {
		@SuppressWarnings("unchecked")
		Map<String, Object> params = (Map<String, Object>) he.getAttribute("parameters");

		if (params == null) {
			return false;
		}

		String value = (String) params.get(name);

		if (value == null) {
			return false;
		}

		return true;
	}

}
