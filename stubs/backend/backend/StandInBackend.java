/*
 * STAND-IN for the company's REST backend, which is not available here. A small working
 * replacement, not the real server: it serves the paths the app calls (the TransportationService
 * paths, the users and device paths of BaseService and the session paths of
 * AuthenticationService) from the JSON data file stubs/backend-data.json, which a user edits, and
 * keeps in memory what is posted to it.
 *
 * Session: GET login answers with a preliminary token in the X-CSRF-TOKEN header; POST login with
 * that token and the configured username and password answers with a session token in the same
 * header (wrong credentials: 401). Any other request without a valid session token is redirected
 * to login?auth=required.
 *
 * Run: see README.md (port from the system property backend.port, default 8080; data file from
 * backend.data, default stubs/backend-data.json). Tests start it in-process with start(port, file).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInBackend {

    private static final String TOKEN_HEADER = "X-CSRF-TOKEN";
    private static final String MOBILE = "/rest/v2/mobile";
    private static final String TRANSPORTATION = MOBILE + "/transportation";
    private static final Pattern VEHICLE = Pattern.compile(TRANSPORTATION + "/locations/mobile/([^/]+)");
    private static final Pattern SENSORS = Pattern.compile(TRANSPORTATION + "/(-?\\d+)/sensors");
    private static final Pattern CONTAINER = Pattern.compile(TRANSPORTATION + "/containers/([^/]+)");

    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> preliminaryTokens = new HashSet<>();
    private final Set<String> sessionTokens = new HashSet<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();

    private StandInBackend(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Starts serving the data file on 127.0.0.1 at the port (0: any free port).
     */
    public static StandInBackend start(int port, Path dataFile) throws IOException {
        StandInBackend backend = new StandInBackend(port, dataFile);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("backend.port", "8080"));
        Path dataFile = Paths.get(System.getProperty("backend.data", "stubs/backend-data.json"));
        StandInBackend backend = start(port, dataFile);
        System.out.println("Stand-in backend on http://127.0.0.1:" + backend.getPort() + "/ serving " + dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The bodies posted to the path (without leading slash) that were accepted, oldest first.
     */
    public synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(received.getOrDefault("/" + path, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Response response;
            synchronized (this) {
                response = route(exchange);
            }
            byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            if (response.token != null) {
                exchange.getResponseHeaders().set(TOKEN_HEADER, response.token);
            }
            if (response.location != null) {
                exchange.getResponseHeaders().set("Location", response.location);
            }
            exchange.sendResponseHeaders(response.code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private Response route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        String body = read(exchange.getRequestBody());

        if (path.equals("/login")) {
            return "POST".equals(method) ? login(token, body) : loginPage();
        }
        if (!path.startsWith(MOBILE + "/")) {
            return Response.text(404, "Not found");
        }
        if (token == null || !sessionTokens.contains(token)) {
            Response redirect = Response.text(302, "");
            redirect.location = "/login?auth=required";
            return redirect;
        }
        Matcher matcher;
        if ("GET".equals(method)) {
            if (path.equals(MOBILE + "/users")) {
                return Response.json(200, data.get("users"));
            } else if (path.equals(TRANSPORTATION + "/locations")) {
                return Response.json(200, data.get("locations"));
            } else if (path.equals(TRANSPORTATION + "/products/idnamecode")) {
                return Response.json(200, data.get("products"));
            } else if (path.equals(TRANSPORTATION + "/containers")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                return Response.json(200, manifest(query.get("vehicle"), query.get("destination")));
            } else if ((matcher = VEHICLE.matcher(path)).matches()) {
                JsonElement vehicle = data.getAsJsonObject("vehicles").get(matcher.group(1));
                return vehicle == null ? Response.text(404, "Unknown vehicle") : Response.json(200, vehicle);
            } else if ((matcher = SENSORS.matcher(path)).matches()) {
                if (findById("users", Integer.parseInt(matcher.group(1))) == null) {
                    return Response.text(404, "Unknown user");
                }
                JsonElement sensors = data.getAsJsonObject("sensors").get(matcher.group(1));
                return Response.json(200, sensors == null ? new JsonArray() : sensors);
            } else if ((matcher = CONTAINER.matcher(path)).matches()) {
                JsonObject container = findContainer(matcher.group(1));
                return container == null ? Response.text(404, "Unknown container") : Response.json(200, container);
            }
        } else if ("POST".equals(method)) {
            JsonObject posted;
            try {
                posted = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return Response.text(400, "Body is no JSON object");
            }
            String error;
            if (path.equals(MOBILE + "/devices")) {
                error = checkDevice(posted);
            } else if (path.equals(TRANSPORTATION + "/pick-ups") || path.equals(TRANSPORTATION + "/drop-offs")
                    || path.equals(TRANSPORTATION + "/transfers")) {
                error = checkTransportation(posted);
            } else if (path.equals(TRANSPORTATION + "/packing")) {
                error = checkPacking(posted);
            } else if (path.equals(TRANSPORTATION + "/manufacturing")) {
                error = checkManufacturing(posted);
            } else {
                return Response.text(404, "Not found");
            }
            if (error != null) {
                return Response.text(400, error);
            }
            received.computeIfAbsent(path, p -> new ArrayList<>()).add(posted);
            if (path.equals(MOBILE + "/devices")) {
                return Response.json(200, posted.get("deviceId"));
            }
            keepContainers(posted.getAsJsonArray("data"));
            JsonArray accepted = new JsonArray();
            accepted.add(posted.get("guid"));
            return Response.json(200, accepted);
        }
        return Response.text(404, "Not found");
    }

    private Response loginPage() {
        String preliminaryToken = UUID.randomUUID().toString();
        preliminaryTokens.add(preliminaryToken);
        Response page = Response.text(200, "<html><body>Log in</body></html>");
        page.contentType = "text/html";
        page.token = preliminaryToken;
        return page;
    }

    private Response login(String preliminaryToken, String body) {
        if (preliminaryToken == null || !preliminaryTokens.remove(preliminaryToken)) {
            return Response.text(403, "Invalid CSRF token");
        }
        Map<String, String> form = parseForm(body);
        JsonObject credentials = data.getAsJsonObject("credentials");
        if (!credentials.get("username").getAsString().equals(form.get("username"))
                || !credentials.get("password").getAsString().equals(form.get("password"))) {
            return Response.text(401, "Bad credentials");
        }
        String sessionToken = UUID.randomUUID().toString();
        sessionTokens.add(sessionToken);
        Response response = Response.text(200, "");
        response.token = sessionToken;
        return response;
    }

    private JsonArray manifest(String vehicle, String destination) {
        for (JsonElement element : data.getAsJsonArray("manifests")) {
            JsonObject manifest = element.getAsJsonObject();
            if (manifest.get("vehicle").getAsString().equals(vehicle)
                    && manifest.get("destination").getAsString().equals(destination)) {
                return manifest.getAsJsonArray("items");
            }
        }
        return new JsonArray();
    }

    private String checkDevice(JsonObject device) {
        if (!hasText(device, "deviceId")) {
            return "Device without id";
        }
        return checkUser(device);
    }

    private String checkUser(JsonObject posted) {
        if (!posted.has("user") || findById("users", posted.get("user").getAsInt()) == null) {
            return "Unknown user";
        }
        return null;
    }

    private String checkPacking(JsonObject packing) {
        String error = checkUser(packing);
        if (error == null && !hasText(packing, "guid")) {
            error = "Data without guid";
        }
        if (error == null) {
            for (JsonElement container : packing.getAsJsonArray("data")) {
                if (!hasText(container.getAsJsonObject(), "code")) {
                    error = "Container without code";
                }
            }
        }
        return error;
    }

    private String checkTransportation(JsonObject transportation) {
        String error = checkPacking(transportation);
        if (error == null && findById("locations", transportation.get("transportationLocation").getAsInt()) == null) {
            error = "Unknown location";
        }
        if (error == null && transportation.has("vehicle") && !knownVehicle(transportation.get("vehicle").getAsInt())) {
            error = "Unknown vehicle";
        }
        return error;
    }

    private String checkManufacturing(JsonObject batch) {
        String error = checkPacking(batch);
        if (error == null && !hasText(batch, "batch")) {
            error = "Batch without name";
        }
        if (error == null && (!batch.has("product") || findById("products", batch.get("product").getAsInt()) == null)) {
            error = "Unknown product";
        }
        return error;
    }

    /**
     * Each posted container replaces the stored one with its code, so a later GET returns it.
     */
    private void keepContainers(JsonArray posted) {
        JsonArray containers = data.getAsJsonArray("containers");
        for (JsonElement element : posted) {
            JsonObject container = element.getAsJsonObject();
            JsonObject stored = findContainer(container.get("code").getAsString());
            if (stored != null) {
                containers.remove(stored);
            }
            containers.add(container);
        }
    }

    private JsonObject findContainer(String code) {
        for (JsonElement element : data.getAsJsonArray("containers")) {
            if (code.equals(element.getAsJsonObject().get("code").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findById(String list, int id) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean knownVehicle(int id) {
        for (Map.Entry<String, JsonElement> vehicle : data.getAsJsonObject("vehicles").entrySet()) {
            if (vehicle.getValue().getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(JsonObject object, String member) {
        JsonElement value = object.get(member);
        return value != null && value.isJsonPrimitive() && !value.getAsString().trim().isEmpty();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static final class Response {
        final int code;
        final String body;
        String contentType = "text/plain; charset=utf-8";
        String token;
        String location;

        private Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        static Response text(int code, String body) {
            return new Response(code, body);
        }

        static Response json(int code, JsonElement body) {
            Response response = new Response(code, new Gson().toJson(body));
            response.contentType = "application/json; charset=utf-8";
            return response;
        }
    }
}
