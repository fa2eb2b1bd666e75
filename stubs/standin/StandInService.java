// A plain stand-in for the program's services on this machine, not a rebuild of them: one small
// HTTPS server (JDK only) that answers the calls the program makes (Thrift binary over HTTP POST,
// and the *.action forms), keeps the accounts that sign up and what each stores, and prints to
// stdout the codes a user needs (reset and verification codes).
// Run: java -cp <class path> standin.StandInService <dataDir>. At its start it makes a key for
// localhost with the JDK's keytool, listens on a free port of localhost and, when ready, writes
// <dataDir>/standin.properties: host (localhost:port), port, truststore (a PKCS12 file holding its
// certificate), truststorePassword and what a route adds (ConfigRoutes: proxyPort). Each area
// registers its routes in its own file (<Area>Routes.register(service)), listed in main.
package standin;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.StreamTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ErrorCode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInService {

    /** Handles the Thrift call of one method; returns its result (null for none) or throws an errors.* exception. */
    public interface ThriftMethod {
        Object call(Call call) throws Exception;
    }

    /** One signed-up account: its sign-in data and what each area stores for it ({@link #data}). */
    public static final class Account {
        public final int id;
        public final long created = System.currentTimeMillis();
        public String email;
        public String phone;
        public String username;
        public String name;
        public String password;
        public String token;
        public boolean active;
        private final Map<String, Object> data = new HashMap<>();

        Account(int id) {
            this.id = id;
        }

        /** The area's store of this account under key, made by init on first use. */
        @SuppressWarnings("unchecked")
        public synchronized <T> T data(String key, Supplier<T> init) {
            return (T) data.computeIfAbsent(key, k -> init.get());
        }
    }

    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private final TreeMap<String, HttpHandler> routes = new TreeMap<>();
    private final Map<String, Map<String, ThriftMethod>> thriftServices = new HashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextUserId = 100;
    private HttpsServer server;
    /** The host names that the key is made for: localhost and the fixed hosts that reach it here. */
    final List<String> names = new ArrayList<>(List.of("localhost"));
    /** What standin.properties says besides the host and the trust store (a route's own settings). */
    final Properties ready = new Properties();

    public StandInService(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        StandInService service = new StandInService(new File(args[0]));
        SignInRoutes.register(service);
        SpaceRoutes.register(service);
        WorkspaceRoutes.register(service);
        WalletRoutes.register(service);
        AiRoutes.register(service);
        LibraryRoutes.register(service);
        MessageRoutes.register(service);
        CaptureRoutes.register(service);
        NoteVersionRoutes.register(service);
        NoteStoreRoutes.register(service);
        TaskRoutes.register(service);
        DiscoveryRoutes.register(service);
        CalendarRoutes.register(service);
        VoiceRoutes.register(service);
        TagRoutes.register(service);
        ShareRoutes.register(service);
        TeamExportRoutes.register(service);
        ConfigRoutes.register(service);
        service.start();
    }

    // ------------------------------------------------------------------ routes

    /** Serves every request whose path starts with pathPrefix (the longest matching prefix wins). */
    public synchronized void route(String pathPrefix, HttpHandler handler) {
        routes.put(pathPrefix, handler);
    }

    /** Serves the Thrift method of the service at pathPrefix (e.g. "/edam/user"). */
    public synchronized void thrift(String pathPrefix, String method, ThriftMethod handler) {
        Map<String, ThriftMethod> methods = thriftServices.get(pathPrefix);
        if (methods == null) {
            Map<String, ThriftMethod> serviceMethods = new HashMap<>();
            thriftServices.put(pathPrefix, serviceMethods);
            route(pathPrefix, exchange -> serveThrift(exchange, serviceMethods));
            methods = serviceMethods;
        }
        methods.put(method, handler);
    }

    /** "localhost:port", the host the program is pointed at. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    /** "https://localhost:port". */
    public String baseUrl() {
        return "https://" + host();
    }

    // ------------------------------------------------------------------ accounts

    /** A new account with a fresh user id (not yet active). */
    public synchronized Account newAccount() {
        Account account = new Account(nextUserId++);
        accounts.put(account.id, account);
        return account;
    }

    /** The account whose e-mail, user name or phone number is login (case-insensitive), or null. */
    public synchronized Account findAccount(String login) {
        if (login == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (login.equalsIgnoreCase(account.email) || login.equalsIgnoreCase(account.username)
                    || login.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** Deletes the account: no login or token finds it any more. */
    public synchronized void removeAccount(Account account) {
        accounts.remove(account.id);
    }

    /** The account that the auth token belongs to; an INVALID_AUTH error for any other token. */
    public synchronized Account account(String token) throws AuthException {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        AuthException e = new AuthException(ErrorCode.INVALID_AUTH);
        e.setParameter("authenticationToken");
        throw e;
    }

    /** The account of the request's "auth" cookie (what the program sends with web and form calls). */
    public Account account(HttpExchange exchange) throws AuthException {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        String token = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("auth=")) {
                    token = c.substring(5);
                }
            }
        }
        return account(token);
    }

    /** A new auth token for the account (the old one stops working). */
    public synchronized String newToken(Account account) {
        account.token = "S=s1:U=" + Integer.toHexString(account.id) + ":" + Long.toHexString(random.nextLong());
        return account.token;
    }

    // ------------------------------------------------------------------ codes

    /** Makes a six-digit code for purpose and address and prints it to stdout for the user. */
    public synchronized String newCode(String purpose, String address) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + "\n" + address.toLowerCase(), code);
        System.out.println("standin: " + purpose + " code for " + address + ": " + code);
        System.out.flush();
        return code;
    }

    /** True when code is the last one made for purpose and address; a matching code is used up. */
    public synchronized boolean useCode(String purpose, String address, String code) {
        String key = purpose + "\n" + (address == null ? "" : address.toLowerCase());
        if (code != null && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ forms and JSON

    /** The request's form fields (POST body or query string, URL-encoded). */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** Answers with status and the JSON text. */
    public static void json(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------ Thrift

    /** The arguments of one Thrift call (field i+1 is argument i), read on demand by type. */
    public static final class Call {
        public final String method;
        private final byte[] body;
        private final Map<Short, int[]> fields = new HashMap<>();

        Call(String method, byte[] body, TProtocol in, ByteArrayInputStream stream) throws TException {
            this.method = method;
            this.body = body;
            while (true) {
                TField field = in.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                int start = body.length - stream.available();
                TProtocolUtil.skip(in, field.type, 64);
                fields.put(field.id, new int[] {start, body.length - stream.available()});
            }
        }

        public boolean has(int id) {
            return fields.containsKey((short) id);
        }

        private TProtocol field(int id) {
            int[] range = fields.get((short) id);
            return new TBinaryProtocol(new StreamTransport(
                    new ByteArrayInputStream(body, range[0], range[1] - range[0]), null));
        }

        /** The struct argument read into s; s stays empty when the argument is absent. */
        public <S extends TBase<?>> S struct(int id, S s) throws TException {
            if (has(id)) {
                s.read(field(id));
            }
            return s;
        }

        public String string(int id) throws TException {
            return has(id) ? field(id).readString() : null;
        }

        public int i32(int id) throws TException {
            return has(id) ? field(id).readI32() : 0;
        }

        public long i64(int id) throws TException {
            return has(id) ? field(id).readI64() : 0;
        }

        public boolean bool(int id) throws TException {
            return has(id) && field(id).readBool();
        }

        /** The list argument of strings. */
        public List<String> strings(int id) throws TException {
            List<String> values = new ArrayList<>();
            if (has(id)) {
                TProtocol in = field(id);
                TList list = in.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    values.add(in.readString());
                }
            }
            return values;
        }
    }

    private void serveThrift(HttpExchange exchange, Map<String, ThriftMethod> methods) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TProtocol out = new TBinaryProtocol(new StreamTransport(null, bytes));
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(body);
            TProtocol in = new TBinaryProtocol(new StreamTransport(stream, null));
            TMessage message = in.readMessageBegin();
            Call call = new Call(message.name, body, in, stream);
            ThriftMethod method;
            synchronized (this) {
                method = methods.get(message.name);
            }
            out.writeMessageBegin(new TMessage(message.name,
                    method == null ? TMessageType.EXCEPTION : TMessageType.REPLY, message.seqid));
            if (method == null) {
                System.err.println("standin: no Thrift method " + message.name + " at " + exchange.getRequestURI());
            } else {
                try {
                    Object result = method.call(call);
                    if (result != null) {
                        out.writeFieldBegin(new TField("success", typeOf(result), (short) 0));
                        writeValue(out, result);
                        out.writeFieldEnd();
                    }
                } catch (Exception e) {
                    if (!(e instanceof TBase)) {
                        throw e;
                    }
                    short id = e instanceof AuthException ? (short) 2 : e instanceof AlreadyLinkedException ? (short) 3 : (short) 1;
                    out.writeFieldBegin(new TField("error", TType.STRUCT, id));
                    ((TBase<?>) e).write(out);
                    out.writeFieldEnd();
                }
            }
            out.writeFieldStop();
            out.writeMessageEnd();
        } catch (Exception e) {
            System.err.println("standin: " + exchange.getRequestURI() + " failed");
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "application/x-thrift", bytes.toByteArray());
    }

    private static byte typeOf(Object value) {
        if (value instanceof TBase) {
            return TType.STRUCT;
        } else if (value instanceof Boolean) {
            return TType.BOOL;
        } else if (value instanceof Short) {
            return TType.I16;
        } else if (value instanceof Integer) {
            return TType.I32;
        } else if (value instanceof Long) {
            return TType.I64;
        } else if (value instanceof List) {
            return TType.LIST;
        } else if (value instanceof Map) {
            return TType.MAP;
        }
        return TType.STRING;
    }

    /** Writes a struct, number, boolean, string, byte[], list or map (element types from the first element). */
    public static void writeValue(TProtocol out, Object value) throws TException {
        if (value instanceof TBase) {
            ((TBase<?>) value).write(out);
        } else if (value instanceof Boolean) {
            out.writeBool((Boolean) value);
        } else if (value instanceof Short) {
            out.writeI16((Short) value);
        } else if (value instanceof Integer) {
            out.writeI32((Integer) value);
        } else if (value instanceof Long) {
            out.writeI64((Long) value);
        } else if (value instanceof byte[]) {
            out.writeBinary((byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeListBegin(new TList(list.isEmpty() ? TType.STRING : typeOf(list.get(0)), list.size()));
            for (Object element : list) {
                writeValue(out, element);
            }
            out.writeListEnd();
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Map.Entry<?, ?> first = map.isEmpty() ? null : map.entrySet().iterator().next();
            out.writeMapBegin(new TMap(first == null ? TType.STRING : typeOf(first.getKey()),
                    first == null ? TType.STRING : typeOf(first.getValue()), map.size()));
            for (Map.Entry<?, ?> e : map.entrySet()) {
                writeValue(out, e.getKey());
                writeValue(out, e.getValue());
            }
            out.writeMapEnd();
        } else {
            out.writeString(String.valueOf(value));
        }
    }

    // ------------------------------------------------------------------ start

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = null;
        synchronized (this) {
            for (Map.Entry<String, HttpHandler> e : routes.descendingMap().entrySet()) {
                if (path.startsWith(e.getKey())) {
                    handler = e.getValue();
                    break;
                }
            }
        }
        try {
            if (handler == null) {
                System.err.println("standin: nothing serves " + exchange.getRequestMethod() + " " + path);
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            System.err.println("standin: " + path + " failed");
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Makes the key, starts listening and writes standin.properties. */
    public void start() throws Exception {
        dataDir.mkdirs();
        String password = Long.toHexString(random.nextLong());
        File keyFile = new File(dataDir, "standin-key.p12");
        File trustFile = new File(dataDir, "standin-trust.p12");
        keyFile.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:" + String.join(",dns:", names), "-validity", "30",
                "-storetype", "PKCS12", "-keystore", keyFile.getPath(),
                "-storepass", password, "-keypass", password).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyFile)) {
            keys.load(in, password.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        ready.setProperty("host", host());
        ready.setProperty("port", String.valueOf(server.getAddress().getPort()));
        ready.setProperty("truststore", trustFile.getAbsolutePath());
        ready.setProperty("truststorePassword", password);
        File tmp = new File(dataDir, "standin.properties.tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            ready.store(w, "stand-in service");
        }
        Files.move(tmp.toPath(), new File(dataDir, "standin.properties").toPath(), StandardCopyOption.ATOMIC_MOVE);
        System.out.println("standin: serving " + baseUrl());
        System.out.flush();
    }
}
