/*
 * Runs an HTTP server on a loopback port that the system picks, answers every path with the body
 * returned by the answer function, and records each request's path and body first. Tests read
 * those records through calls or callsTo. initBaseRequest points the content client's shared base
 * request at url(), so the client under test talks to this server. Call stop to release the port.
 */
package sdk.contentdirect.webservice;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import android.content.Context;

import sdk.contentdirect.webservice.message.CreateSession;

/**
 * A listener on 127.0.0.1 that answers each request from its path and body, and keeps what it was
 * sent. Also points the client's stored base request at itself, as the app's CsgManager does.
 */
public class LocalService {

    /**
     * One received request: its URI path without the query, and its body decoded as UTF-8.
     */
    public static class Call {
        public final String path;
        public final String body;

        Call(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    public final List<Call> calls = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * Volatile because the server thread reads it on each request, so a test may swap the answer
     * between requests.
     */
    public volatile BiFunction<String, String, String> answer;
    /**
     * Used for every later response. For example, setting 500 still sends the answer's body, but
     * with that status.
     */
    public volatile int status = 200;

    public LocalService(BiFunction<String, String, String> answer) throws IOException {
        this.answer = answer;
        // Port 0 lets the system choose a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            // Recorded before the answer runs, so the call is kept even if the answer throws.
            calls.add(new Call(path, body));
            byte[] out = this.answer.apply(path, body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length is the UTF-8 byte count, not the character count: "é" counts as 2.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Matches on the end of the path, so "/metadata" finds ".../metadata". Returns a new list,
     * which later calls don't change.
     */
    public List<Call> callsTo(String suffix) {
        List<Call> found = new CopyOnWriteArrayList<>();
        for (Call c : calls) {
            if (c.path.endsWith(suffix)) {
                found.add(c);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Stores this service as the base request, with a fresh shared instance for this test's context.
     */
    public CreateSession.Request initBaseRequest(Context context) throws Exception {
        Field instance = CDClientBaseRequest.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static singleton so that getInstance below builds a new base request for this
        // context instead of keeping the previous test's domain.
        instance.set(null, null);
        CDWebServiceClient.getInstance(context).setContext(context);
        CreateSession.Request request = CreateSession.createEmptyRequest();
        request.ServicesDomain = url();
        // Metadata requests come to this same server, under the /metadata path.
        request.MetadataServicesUrl = url() + "/metadata";
        request.SystemId = "sys-1";
        request.DistributionChannel = "chan-1";
        request.DeviceType = "16";
        request.Language = "en-US";
        request.DeviceId = "device-1";
        CDClientBaseRequest.getInstance(context).init(request);
        return request;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body in 4096-byte chunks until read reports the end.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
