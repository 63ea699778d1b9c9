package com.solravex.stub.server;

/*
 * Stands in for the app's server: the host app's backend that the keyboard's panels and the floating
 * assistant call with the URLs, token and salt of the host's init data. JDK com.sun.net.httpserver,
 * https on 127.0.0.1 (a free port) with a self-signed certificate made at start and trusted by this
 * JVM (voice_token_url must be https). AppServer.start() gives the base URL; initData(token) the host's
 * init data pointing every URL key at it; ReplyWriter builds each answer from the request.
 *
 * Every endpoint takes POST with headers token, time (Unix seconds), key = md5(time + salt) (lower-case
 * hex) and app ("keyboard", or "float" for FloatKeyboard). An unknown token, a wrong key or a time more
 * than 5 minutes off gets 519 {"code":519,"message":"还未登录…"} (app=float search: 200 {"code":-100}).
 * Accounts: a member has no limit; another account has free uses, and once they are spent the AI and
 * search endpoints answer 522 {"code":522,"message":…} (app=float: search {"code":-10}, ai a text
 * asking to 开通VIP).
 *
 *   /Api/TalkAi/ai_reply          key_ai_url, ai_url. Form prompt, style, style_id, custom_id[, role_code,
 *                                 gender]. 200 text/plain streamed in pieces of 1-3 characters: a reply to
 *                                 prompt in that style; role_code=bangrunse: prompt polished in that style.
 *   /Api/TalkAi/ai_huashu_config  ai_huashu_url. Empty form. {"code":0,"data":{"type_list":[{id,title}],
 *                                 "item":[{id,type_id,title,emoji}]}}, type 0 being 全部.
 *   /Api/TalkAi/ai_huashu         ai_huashu_gen_url. Form prompt, style, style_id (= item id). Streamed
 *                                 text: a phrase for that item; each request gives the next variant.
 *   /Api/Talk/search              keyboard_search_url (and search_url with app=float). Form keyword, page
 *                                 (or gender). {"code":0,"encrypt":1,"format":"array","data":<OpenSSL
 *                                 Salted__ AES-256-CBC base64 of [{id,title,gender,copy_num,hidden,
 *                                 item:[{content,gender}]}]>}, 5 a page; hidden=1 from the third item for
 *                                 non-members. app=float: {"code":0,"data":[{id,content}]}.
 *   /Api/Talk/prologue            prologue_url. Form page, type_id (of prologue_cate). {"code":0,"data":
 *                                 [{id,content}]}, 10 a page, 25 a category.
 *   /Api/TalkAi/translate         translation_url. Form or JSON text, target ("en", "zh", "zh-TW"),
 *                                 request_id. {"code":0,"data":{request_id,source_language,target_language
 *                                 (as sent),translated_text,same_language,provider:"server"}}; a pair it has
 *                                 no data for: {"code":-1,"message":…}.
 *   /Api/AiTool/voice_token       voice_token_url. JSON {}. {"code":0,"encrypt":1,"time":<s>,"data":<encrypted
 *                                 {token:"st-…",expires_at,endpoint,model,max_recording_seconds,
 *                                 silence_timeout_seconds}>}.
 *   /Api/AiTool/ai_expert_stream  ai_expert_url. JSON {request_id,tool_code,mode,text,thinking,options,
 *                                 conversation,images}. text/event-stream: event reasoning_delta (when
 *                                 thinking) and content_delta {request_id,text}, then request_done
 *                                 {request_id,content,reasoning[,choices]}; request_error {request_id,code,
 *                                 message[,retry_after]} for code BUSY (a stream of that account still
 *                                 runs) or EMPTY.
 *   /Api/TalkAi/huiliao_stream    huiliao_url (会聊 StreamClient). JSON {text,scene,personas:[{style_id,
 *                                 custom_id}]}. text/event-stream: per persona slot content_delta {request_id,
 *                                 slot,style_id,custom_id,text} and slot_done {…,content} (the text polished
 *                                 in that persona's style, politely for scene work or customer), then request_done {request_id,success_count,
 *                                 failure_count}; request_error for no text or no persona.
 *   /Api/Upload/file              ai_expert_upload_url (derived from ai_domain). An image, raw or the first part
 *                                 of multipart/form-data. {"code":0,"data":{id,url,width,height,sha256}};
 *                                 GET url gives it back; ai_expert_stream's images [{id,url}] then get a
 *                                 line each (size, brightness) before the answer. Not an image: {"code":-1}.
 *   /sdk/app/attribution          the ad attribution URL that com.example.oceanenginesdk.Main fixes, when the
 *                                 run's -Djdk.net.hosts.file maps its host to 127.0.0.1 (the server then also
 *                                 listens on port 443, its certificate naming the mapped hosts). Unsigned JSON
 *                                 {platform,android_id,package_name}; {"code":0,…,"is_attributed":false}.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class AppServer {

    /** The passphrase with which unnamed.AesDecryptor opens the server's encrypted replies. */
    static final String PASSPHRASE = "PASSPHRASE_PLACEHOLDER";

    private static final String STORE_PROPERTY = "com.solravex.stub.server.keystore";

    private static AppServer instance;

    static final class Account {
        final boolean vip;
        int freeUses;

        Account(boolean vip, int freeUses) {
            this.vip = vip;
            this.freeUses = freeUses;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private HttpsServer fixed;
    private final String baseUrl;
    private final String salt = hex(bytes(8));
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Set<String> streaming = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> rounds = new ConcurrentHashMap<>();
    private final AtomicLong requests = new AtomicLong();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    /** Starts the one server of this JVM (once) and returns its base URL, https://127.0.0.1:port. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new AppServer();
            } catch (Exception e) {
                throw new IllegalStateException("app server failed to start", e);
            }
        }
        return instance.baseUrl;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            if (instance.fixed != null) instance.fixed.stop(0);
            instance = null;
        }
    }

    /** A new account's token: a member, or one with freeUses AI/search requests before 522. */
    public static String newAccount(boolean vip, int freeUses) {
        start();
        String token = instance.hex(instance.bytes(16));
        instance.accounts.put(token, new Account(vip, freeUses));
        return token;
    }

    /** The host's init data for token (any string; "" for a host that is not logged in). */
    public static String initData(String token) {
        String base = start();
        JSONArray styles = new JSONArray();
        for (ReplyWriter.Style s : ReplyWriter.STYLES) {
            styles.add(ReplyWriter.obj("style_id", s.id, "custom_id", 0, "title", s.title, "emoji", s.emoji));
        }
        JSONObject d = ReplyWriter.obj("token", token, "salt", instance.salt, "ai_domain", base,
                "key_ai_url", base + "/Api/TalkAi/ai_reply", "ai_url", base + "/Api/TalkAi/ai_reply",
                "search_url", base + "/Api/Talk/search", "keyboard_search_url", base + "/Api/Talk/search",
                "ai_huashu_url", base + "/Api/TalkAi/ai_huashu_config", "ai_huashu_gen_url", base + "/Api/TalkAi/ai_huashu",
                "prologue_url", base + "/Api/Talk/prologue", "translation_url", base + "/Api/TalkAi/translate",
                "ai_expert_url", base + "/Api/AiTool/ai_expert_stream", "voice_token_url", base + "/Api/AiTool/voice_token",
                "huiliao_url", base + "/Api/TalkAi/huiliao_stream",
                "styles", styles, "prologue_cate", ReplyWriter.prologueCategories(),
                "member_config", JSON.parseObject(memberConfig()),
                "love_value", 60, "gender", 1, "enableAi", true, "useFloatKeyboard", true);
        return d.toJSONString();
    }

    /** member_config as the host hands it to init_member: {"list":[{id,level_name,price,cost}]}. */
    public static String memberConfig() {
        JSONArray list = new JSONArray();
        list.add(ReplyWriter.obj("id", 1, "level_name", "月度会员", "price", 18, "cost", 30));
        list.add(ReplyWriter.obj("id", 2, "level_name", "季度会员", "price", 45, "cost", 90));
        list.add(ReplyWriter.obj("id", 3, "level_name", "年度会员", "price", 128, "cost", 360));
        return ReplyWriter.obj("list", list).toJSONString();
    }

    private AppServer() throws Exception {
        SSLContext serverContext = tlsSetUp();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts the server, so a run
        // can end while it listens.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
        if (!mappedHosts().isEmpty()) {
            // A host name that the code fixes (the ad attribution URL) comes here through the run's
            // hosts file, on the https port.
            try {
                // A server stopped just before may hold the port until its selector lets go of it.
                for (int attempt = 0; fixed == null; attempt++) {
                    try {
                        fixed = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
                    } catch (java.net.BindException e) {
                        if (attempt == 30) throw e;
                        Thread.sleep(100);
                    }
                }
                fixed.setHttpsConfigurator(server.getHttpsConfigurator());
                fixed.setExecutor(server.getExecutor());
                fixed.createContext("/", this::handle);
                Thread t = new Thread(fixed::start);
                t.setDaemon(true);
                t.start();
                t.join();
            } catch (IOException e) {
                System.err.println("app server: port 443 unavailable for " + mappedHosts() + ": " + e);
            }
        }
    }

    /**
     * Makes a key pair and certificate for 127.0.0.1 with the JDK's keytool, and makes this JVM's
     * https clients trust it (beside the JDK's own authorities). A second server in the same JVM (a
     * test sandbox has its own copy of this class) takes the same key store, named in a system
     * property, so that the trust set by either holds for both. Returns the server's TLS context.
     */
    private SSLContext tlsSetUp() throws Exception {
        String[] shared;
        synchronized (System.getProperties()) {
            String named = System.getProperty(STORE_PROPERTY);
            if (named == null) {
                Path dir = Files.createTempDirectory("app-server");
                Path store = dir.resolve("server.p12");
                dir.toFile().deleteOnExit();
                store.toFile().deleteOnExit();
                String pass = hex(bytes(12));
                String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
                StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
                for (String host : mappedHosts()) san.append(",dns:").append(host);
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname",
                        "secp256r1", "-dname", "CN=127.0.0.1", "-ext", san.toString(), "-validity", "30",
                        "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", pass, "-keypass", pass)
                        .redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) throw new IOException("keytool: " + out);
                named = pass + ":" + store;
                System.setProperty(STORE_PROPERTY, named);
            }
            shared = named.split(":", 2);
        }
        String pass = shared[0];
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(shared[1]))) {
            keys.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("app-server", keys.getCertificate("server"));
        X509TrustManager ours = trustManager(trusted);
        X509TrustManager jdk = trustManager(null);
        X509TrustManager both = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                jdk.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    ours.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    jdk.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                List<X509Certificate> all = new ArrayList<>(Arrays.asList(jdk.getAcceptedIssuers()));
                all.addAll(Arrays.asList(ours.getAcceptedIssuers()));
                return all.toArray(new X509Certificate[0]);
            }
        };
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[]{both}, null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        return serverContext;
    }

    /** The names that the run's hosts file (-Djdk.net.hosts.file) maps to 127.0.0.1. */
    private static List<String> mappedHosts() {
        List<String> names = new ArrayList<>();
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) return names;
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f.length > 1 && f[0].equals("127.0.0.1")) names.addAll(Arrays.asList(f).subList(1, f.length));
            }
        } catch (IOException e) {
            System.err.println("app server: hosts file " + file + ": " + e);
        }
        return names;
    }

    private static X509TrustManager trustManager(KeyStore store) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
        }
        throw new IllegalStateException("no X509 trust manager");
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Headers h = ex.getRequestHeaders();
            boolean floatApp = "float".equals(h.getFirst("app"));
            if (path.startsWith("/uploads/") && "GET".equals(ex.getRequestMethod()) && uploads.containsKey(path.substring(9))) {
                byte[] b = uploads.get(path.substring(9)).bytes;
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                return;
            }
            if (!PATHS.contains(path)) {
                json(ex, 404, error(404, "接口不存在"));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                json(ex, 405, error(405, "请使用 POST"));
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.equals("/sdk/app/attribution")) {
                attribution(ex, JSON.parseObject(new String(raw, StandardCharsets.UTF_8)));
                return;
            }
            JSONObject r = path.equals("/Api/Upload/file") ? null : parseBody(new String(raw, StandardCharsets.UTF_8));
            String token = h.getFirst("token");
            Account a = signed(token, h.getFirst("time"), h.getFirst("key"));
            if (a == null) {
                if (floatApp && path.equals("/Api/Talk/search")) json(ex, 200, ReplyWriter.obj("code", -100, "data", "请重新登录"));
                else json(ex, 519, error(519, "还未登录，请重新登录App"));
                return;
            }
            switch (path) {
                case "/Api/TalkAi/ai_reply": aiReply(ex, a, r, floatApp); break;
                case "/Api/TalkAi/ai_huashu_config":
                    json(ex, 200, ReplyWriter.obj("code", 0, "data", ReplyWriter.huashuConfig()));
                    break;
                case "/Api/TalkAi/ai_huashu": huashu(ex, a, token, r); break;
                case "/Api/Talk/search": search(ex, a, r, floatApp); break;
                case "/Api/Talk/prologue":
                    json(ex, 200, ReplyWriter.obj("code", 0, "data",
                            ReplyWriter.prologuePage(r.getIntValue("type_id"), Math.max(1, r.getIntValue("page")))));
                    break;
                case "/Api/TalkAi/translate": translate(ex, r); break;
                case "/Api/AiTool/voice_token": voiceToken(ex, token); break;
                case "/Api/AiTool/ai_expert_stream": expert(ex, a, token, r); break;
                case "/Api/TalkAi/huiliao_stream": huiliao(ex, a, r); break;
                case "/Api/Upload/file": upload(ex, h.getFirst("Content-Type"), raw); break;
                default: break;
            }
        } catch (IOException e) {
            // The client went away (a cancelled stream disconnects).
        } catch (RuntimeException e) {
            // A body that is not the JSON or form the endpoint reads.
            try {
                json(ex, 400, error(400, "请求格式错误"));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static final Set<String> PATHS = Set.of("/Api/TalkAi/ai_reply", "/Api/TalkAi/ai_huashu_config",
            "/Api/TalkAi/ai_huashu", "/Api/Talk/search", "/Api/Talk/prologue", "/Api/TalkAi/translate",
            "/Api/AiTool/voice_token", "/Api/AiTool/ai_expert_stream", "/Api/TalkAi/huiliao_stream", "/Api/Upload/file",
            "/sdk/app/attribution");

    /** The account of a request signed with key = md5(time + salt) within five minutes, else null. */
    private Account signed(String token, String time, String key) {
        if (token == null || time == null || key == null || !time.matches("\\d{1,12}")) return null;
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(time)) > 300) return null;
        if (!md5(time + salt).equalsIgnoreCase(key)) return null;
        return accounts.get(token);
    }

    /** Counts one AI or search use; false when a non-member has none left. */
    private static boolean spend(Account a) {
        synchronized (a) {
            if (a.vip) return true;
            if (a.freeUses <= 0) return false;
            a.freeUses--;
            return true;
        }
    }

    private static final String NO_USES = "体验次数已用完，开通VIP会员可无限次使用";

    private void aiReply(HttpExchange ex, Account a, JSONObject r, boolean floatApp) throws IOException {
        String prompt = r.getString("prompt") == null ? "" : r.getString("prompt");
        if (!spend(a)) {
            if (floatApp) streamText(ex, "今日" + NO_USES);
            else json(ex, 522, error(522, NO_USES));
            return;
        }
        if (prompt.trim().isEmpty()) {
            json(ex, 400, error(400, "请先粘贴Ta说的话"));
            return;
        }
        String style = r.getString("style");
        int styleId = r.getIntValue("style_id");
        streamText(ex, "bangrunse".equals(r.getString("role_code"))
                ? ReplyWriter.polish(prompt, styleId, style) : ReplyWriter.reply(prompt, styleId, style));
    }

    private void huashu(HttpExchange ex, Account a, String token, JSONObject r) throws IOException {
        if (!spend(a)) {
            json(ex, 522, error(522, NO_USES));
            return;
        }
        int styleId = r.getIntValue("style_id");
        int round = rounds.merge(token + ":" + styleId, 1, Integer::sum) - 1;
        streamText(ex, ReplyWriter.huashu(r.getString("prompt") == null ? "" : r.getString("prompt"), styleId, round));
    }

    private void search(HttpExchange ex, Account a, JSONObject r, boolean floatApp) throws IOException {
        String keyword = r.getString("keyword") == null ? "" : r.getString("keyword").trim();
        int page = Math.max(1, r.getIntValue("page"));
        if (keyword.isEmpty()) {
            json(ex, 200, ReplyWriter.obj("code", -1, "data", "搜索关键词不可以为空"));
            return;
        }
        // One use per search; later pages of it are free.
        if (page == 1 && !spend(a)) {
            if (floatApp) json(ex, 200, ReplyWriter.obj("code", -10, "data", "免费次数已用完，请升级会员"));
            else json(ex, 522, error(522, "开通VIP会员享受无限次搜索话术"));
            return;
        }
        JSONArray list = new JSONArray();
        List<ReplyWriter.Style> styles = ReplyWriter.STYLES;
        if (floatApp) {
            for (ReplyWriter.Style s : styles) {
                list.add(ReplyWriter.obj("id", Math.abs((keyword + s.id).hashCode()), "content",
                        ReplyWriter.reply(keyword, s.id, s.title)));
            }
            json(ex, 200, ReplyWriter.obj("code", 0, "data", list));
            return;
        }
        for (int i = (page - 1) * 5; i < Math.min(styles.size(), page * 5); i++) {
            ReplyWriter.Style s = styles.get(i);
            boolean hidden = !a.vip && i >= 2;
            String reply = ReplyWriter.reply(keyword, s.id, s.title);
            JSONArray chat = new JSONArray();
            chat.add(ReplyWriter.obj("content", keyword, "gender", 2));
            chat.add(ReplyWriter.obj("content", hidden ? reply.substring(0, 2) + "……" : reply, "gender", 1));
            int hash = Math.abs((keyword + s.id).hashCode());
            list.add(ReplyWriter.obj("id", hash, "title", s.emoji + s.title + "·" + keyword, "gender", 1,
                    "copy_num", 50 + hash % 3000, "hidden", hidden ? 1 : 0, "item", chat));
        }
        json(ex, 200, ReplyWriter.obj("code", 0, "encrypt", 1, "format", "array", "page", page,
                "data", encrypt(list.toJSONString())));
    }

    private void translate(HttpExchange ex, JSONObject r) throws IOException {
        String text = r.getString("text") == null ? "" : r.getString("text");
        String sent = first(r, "target", "target_language", "to", "lang");
        String target = sent == null ? "en" : sent.toLowerCase(Locale.ROOT).replace('_', '-');
        if (target.matches("zh|zh-cn|zh-hans|cn|chs|zh-chs")) target = "zh";
        else if (target.matches("zh-tw|zh-hant|zh-hk|tw|cht|zh-cht")) target = "zh-TW";
        else if (target.matches("en|en-us|en-gb|eng")) target = "en";
        if (text.trim().isEmpty()) {
            json(ex, 200, error(-1, "翻译内容为空"));
            return;
        }
        String source = ReplyWriter.language(text);
        String result = ReplyWriter.translate(text, source, target);
        if (result == null) {
            json(ex, 200, error(-1, "暂不支持该语言的翻译"));
            return;
        }
        json(ex, 200, ReplyWriter.obj("code", 0, "data", ReplyWriter.obj("request_id", r.getString("request_id"),
                "source_language", source, "target_language", sent == null ? target : sent, "translated_text", result,
                "same_language", source.equals(target), "provider", "server")));
    }

    private void voiceToken(HttpExchange ex, String token) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject session = ReplyWriter.obj("token", "st-" + md5(token + salt + now), "expires_at", now + 600,
                "endpoint", "wss://dashscope.aliyuncs.com/api-ws/v1/inference", "model", "fun-asr-realtime",
                "max_recording_seconds", 60, "silence_timeout_seconds", 10);
        json(ex, 200, ReplyWriter.obj("code", 0, "encrypt", 1, "time", now, "data", encrypt(session.toJSONString())));
    }

    private void expert(HttpExchange ex, Account a, String token, JSONObject r) throws IOException {
        if (!spend(a)) {
            json(ex, 522, error(522, "今日体验次数已用完，开通会员可继续使用全部AI工具"));
            return;
        }
        String id = r.getString("request_id");
        String tool = r.getString("tool_code");
        String text = r.getString("text") == null ? "" : r.getString("text");
        OutputStream out = sse(ex);
        if (!streaming.add(token)) {
            event(out, "request_error", ReplyWriter.obj("request_id", id, "code", "BUSY", "retry_after", 2,
                    "message", ""));
            return;
        }
        try {
            JSONArray images = r.getJSONArray("images");
            JSONObject options = r.getJSONObject("options");
            if (text.trim().isEmpty() && (images == null || images.isEmpty()) && (options == null || options.isEmpty())) {
                event(out, "request_error", ReplyWriter.obj("request_id", id, "code", "EMPTY", "message", "请先输入内容"));
                return;
            }
            String reasoning = "";
            if (r.getBooleanValue("thinking")) {
                reasoning = "先理解需求：「" + text.trim() + "」，再按工具 " + tool + " 的要求组织内容。";
                for (String piece : ReplyWriter.pieces(reasoning)) event(out, "reasoning_delta",
                        ReplyWriter.obj("request_id", id, "text", piece));
            }
            String content = ReplyWriter.expert(tool, text, options, r.getJSONArray("conversation"));
            if (images != null && !images.isEmpty()) content = describe(images) + content;
            for (String piece : ReplyWriter.pieces(content)) {
                event(out, "content_delta", ReplyWriter.obj("request_id", id, "text", piece));
            }
            JSONObject done = ReplyWriter.obj("request_id", id, "content", content, "reasoning", reasoning);
            if ("blessing_master".equals(tool)) done.put("choices", JSONArray.parseArray(JSON.toJSONString(content.split("\n\n"))));
            event(out, "request_done", done);
        } finally {
            streaming.remove(token);
        }
    }

    private void huiliao(HttpExchange ex, Account a, JSONObject r) throws IOException {
        if (!spend(a)) {
            json(ex, 522, error(522, NO_USES));
            return;
        }
        String id = "hl" + requests.incrementAndGet();
        String text = r.getString("text") == null ? "" : r.getString("text").trim();
        JSONArray personas = r.getJSONArray("personas");
        OutputStream out = sse(ex);
        if (text.isEmpty() || personas == null || personas.isEmpty()) {
            event(out, "request_error", ReplyWriter.obj("request_id", id, "code", "EMPTY",
                    "message", text.isEmpty() ? "请先输入内容" : "请先选择人设"));
            return;
        }
        for (int slot = 0; slot < personas.size(); slot++) {
            JSONObject p = personas.getJSONObject(slot);
            int styleId = p.getIntValue("style_id");
            int customId = p.getIntValue("custom_id");
            ReplyWriter.Style s = ReplyWriter.style(styleId, null);
            String content = ReplyWriter.scene(ReplyWriter.polish(text, styleId, s == null ? "人设" + customId : s.title),
                    r.getString("scene"));
            for (String piece : ReplyWriter.pieces(content)) {
                event(out, "content_delta", ReplyWriter.obj("request_id", id, "slot", slot, "style_id", styleId,
                        "custom_id", customId, "text", piece));
            }
            event(out, "slot_done", ReplyWriter.obj("request_id", id, "slot", slot, "style_id", styleId,
                    "custom_id", customId, "content", content));
        }
        event(out, "request_done", ReplyWriter.obj("request_id", id, "success_count", personas.size(),
                "failure_count", 0));
    }

    /** An uploaded image: its bytes and what the server reads from them. */
    static final class Upload {
        final byte[] bytes;
        final int width;
        final int height;
        final int brightness;

        Upload(byte[] bytes, BufferedImage image) {
            this.bytes = bytes;
            width = image.getWidth();
            height = image.getHeight();
            long sum = 0;
            int n = 0;
            for (int y = 0; y < height; y += Math.max(1, height / 64)) {
                for (int x = 0; x < width; x += Math.max(1, width / 64)) {
                    int rgb = image.getRGB(x, y);
                    sum += (299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000;
                    n++;
                }
            }
            brightness = (int) (sum / Math.max(1, n));
        }
    }

    private void upload(HttpExchange ex, String contentType, byte[] body) throws IOException {
        byte[] file = body;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            // The first part's content: from the blank line after its headers to the next boundary.
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
            int end = text.indexOf("\r\n" + boundary, start + 4);
            file = start < 0 || end < 0 ? new byte[0] : Arrays.copyOfRange(body, start + 4, end);
        }
        BufferedImage image = file.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (image == null) {
            json(ex, 200, error(-1, "上传的不是图片"));
            return;
        }
        StringBuilder sha = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(file)) sha.append(String.format("%02x", b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String id = sha.substring(0, 16);
        Upload u = new Upload(file, image);
        uploads.put(id, u);
        json(ex, 200, ReplyWriter.obj("code", 0, "data", ReplyWriter.obj("id", id, "url", baseUrl + "/uploads/" + id,
                "width", u.width, "height", u.height, "sha256", sha.toString())));
    }

    /** What the server reads from the request's images [{id,url}], one line each. */
    private String describe(JSONArray images) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            Upload u = uploads.get(images.getJSONObject(i).getString("id"));
            sb.append("图片").append(i + 1).append("：");
            if (u == null) sb.append("未找到这张图片\n");
            else sb.append(u.width).append("×").append(u.height).append("，整体")
                    .append(u.brightness < 85 ? "偏暗" : u.brightness > 170 ? "偏亮" : "明暗适中").append("\n");
        }
        return sb.toString();
    }

    /**
     * The ad attribution query of com.example.oceanenginesdk.Main, reached when the run's hosts file
     * maps that host to 127.0.0.1: the device it asks about has no ad click here.
     */
    private void attribution(HttpExchange ex, JSONObject r) throws IOException {
        String androidId = r == null ? null : r.getString("android_id");
        if (androidId == null || androidId.isEmpty()) {
            json(ex, 200, ReplyWriter.obj("code", 40001, "message", "android_id 不能为空"));
            return;
        }
        json(ex, 200, ReplyWriter.obj("code", 0, "message", "success", "platform", r.getString("platform"),
                "android_id", androidId, "package_name", r.getString("package_name"), "is_attributed", false));
    }

    // ---- answers ----

    private static JSONObject error(int code, String message) {
        return ReplyWriter.obj("code", code, "message", message, "data", message);
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] b = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    /** Sends text in small pieces, flushed one by one as a model's output arrives. */
    private static void streamText(HttpExchange ex, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        for (String piece : ReplyWriter.pieces(text)) {
            out.write(piece.getBytes(StandardCharsets.UTF_8));
            out.flush();
            pause();
        }
    }

    private static OutputStream sse(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        return ex.getResponseBody();
    }

    private static void event(OutputStream out, String name, JSONObject data) throws IOException {
        out.write(("event: " + name + "\ndata: " + data.toJSONString() + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        pause();
    }

    private static void pause() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- request bodies, signing, encryption ----

    private static JSONObject parseBody(String body) {
        String b = body.trim();
        if (b.startsWith("{")) return JSON.parseObject(b);
        JSONObject form = new JSONObject(true);
        for (String part : b.split("&")) {
            if (part.isEmpty()) continue;
            String[] kv = part.split("=", 2);
            form.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String first(JSONObject r, String... keys) {
        for (String k : keys) {
            String v = r.getString(k);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return null;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** OpenSSL "Salted__" format: EVP_BytesToKey (MD5) key and iv, AES-256-CBC, base64. */
    String encrypt(String plain) {
        try {
            byte[] s = bytes(8);
            ByteArrayOutputStream derived = new ByteArrayOutputStream();
            byte[] block = new byte[0];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while (derived.size() < 48) {
                md5.update(block);
                md5.update(PASSPHRASE.getBytes(StandardCharsets.UTF_8));
                md5.update(s);
                block = md5.digest();
                derived.write(block);
            }
            byte[] d = derived.toByteArray();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(d, 0, 32), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(d, 32, 48)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write("Salted__".getBytes(StandardCharsets.US_ASCII));
            out.write(s);
            out.write(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
