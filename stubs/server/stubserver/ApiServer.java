// Stand-in for the supplier app's backend ({base}/api/{namespace}/{method}.php and /upload/ pictures), working on an in-memory JSON store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's calls from a JSON seed file for local runs; every write changes only the
 * in-memory store, and nothing writes data.json back, so all registrations, goods, orders and
 * settings vanish when the process stops.
 */
public class ApiServer {
    private static final int PAGE_SIZE = 10;
    private static final Pattern API = Pattern.compile("/api/(\\w+)/(\\w+)\\.php");

    /** The whole live store: data.json as loaded, then changed by the app's writes. */
    public final JSONObject store;
    /** phone -> last verification code sent by buyer/sendverify (registration). */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** phone -> last code sent by supplier/password findpwdsend, checked by its checkverify. */
    public final Map<String, String> findCodes = new ConcurrentHashMap<String, String>();
    private final File uploadDir;
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    private static class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    public ApiServer(File dataFile) {
        try {
            store = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            uploadDir = Files.createTempDirectory("apiserver-upload").toFile();
            // Seed pictures come from an optional files object of data.json, one Base64 string per
            // file name, and are written into a fresh temporary directory together with later
            // uploads, so every picture lasts only as long as that directory.
            JSONObject files = (JSONObject) store.remove("files");
            if (files != null) {
                for (String name : files.keySet()) {
                    Files.write(new File(uploadDir, name).toPath(), Base64.getDecoder().decode(files.getString(name)));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (String key : new String[]{"users", "pages"}) {
            if (store.getJSONObject(key) == null) store.put(key, new JSONObject());
        }
        for (String key : new String[]{"goods", "orders", "comments", "logs", "units", "markets", "categories"}) {
            if (store.getJSONArray(key) == null) store.put(key, new JSONArray());
        }
        // Negative times in the seed data are offsets in seconds before startup, so seeded goods,
        // orders and comments always look recent: an addtime of -3600 becomes one hour before the
        // moment the server loads.
        long now = now();
        relativeTime(store.getJSONArray("goods"), "createtime", now);
        relativeTime(store.getJSONArray("orders"), "addtime", now);
        relativeTime(store.getJSONArray("orders"), "taketime", now);
        relativeTime(store.getJSONArray("orders"), "finishtime", now);
        relativeTime(store.getJSONArray("comments"), "addtime", now);
    }

    private static void relativeTime(JSONArray list, String key, long now) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getLongValue(key) < 0) o.put(key, now + o.getLongValue(key));
        }
    }

    public void start(int port) throws IOException {
        // Binds to the loopback address only, so only clients on the same machine can reach it; a
        // port of 0 picks a free port, which port() then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = new ApiServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        s.start(port);
        System.out.println("ApiServer running at http://127.0.0.1:" + s.port() + " (API under /api/, pictures under /upload/)");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                File f = new File(uploadDir, path.substring(8));
                if (path.substring(8).contains("/") || path.contains("..") || !f.isFile()) {
                    send(ex, 404, "text/plain; charset=UTF-8", "文件不存在".getBytes("UTF-8"));
                } else {
                    String n = f.getName().toLowerCase();
                    send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Matcher m = API.matcher(path);
            // Pages under /api/web/ are whole HTML strings looked up by method name in the store's
            // pages object, answered with 404 when the name is absent.
            if (m.matches() && "web".equals(m.group(1))) {
                String page;
                synchronized (this) {
                    page = store.getJSONObject("pages").getString(m.group(2));
                }
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", (page == null ? "页面不存在" : page).getBytes("UTF-8"));
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            Map<String, Part> files = new HashMap<String, Part>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (b.find()) parseMultipart(body, b.group(1), p, files);
            } else {
                parseForm(new String(body, "UTF-8"), p);
            }
            JSONObject reply = m.matches() ? call(m.group(1) + "/" + m.group(2), p, files) : fail("接口不存在:" + path);
            send(ex, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", fail("服务器错误:" + e).toJSONString().getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            else if (!pair.isEmpty()) p.put(URLDecoder.decode(pair, "UTF-8"), "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, Part> files) throws IOException {
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        byte[] headEnd = "\r\n\r\n".getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, headEnd, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) files.put(name.group(1), new Part(file.group(1), content));
                else p.put(name.group(1), new String(content, "UTF-8"));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    private synchronized JSONObject call(String api, Map<String, String> p, Map<String, Part> f) throws IOException {
        String action = str(p, "action");
        JSONObject u = users().getJSONObject(str(p, "phone"));
        if (api.startsWith("supplier/") && u == null && Arrays.asList("addgoods", "updategoods", "goodslist", "getgoods",
                "goodsshow", "delgoods", "getask", "orderslist", "getorders", "userinfo").contains(api.substring(9))) {
            return fail("用户不存在，请重新登录");
        }
        switch (api) {
            case "supplier/login":
                return login(p, u);
            case "buyer/sendverify":
                return sendCode(str(p, "phone"), false);
            case "buyer/checkverify":
                return checkCode(codes, str(p, "phone"), str(p, "verify"));
            case "supplier/password":
                if ("findpwdsend".equals(action)) return sendCode(str(p, "phone"), true);
                if ("checkverify".equals(action)) return checkCode(findCodes, str(p, "phone"), str(p, "verify"));
                if ("setpassword".equals(action)) return setPassword(p, u);
                return fail("未知的操作:" + action);
            case "supplier/reg":
                return register(p, f);
            case "supplier/getarea":
                return ok("获取成功", store.getJSONArray("markets"));
            case "supplier/getunit":
                if ("AndroidVersion".equals(action)) return version(p);
                return ok("获取成功", store.getJSONArray("units"));
            case "supplier/getgoodscate":
                return ok("获取成功", store.getJSONArray("categories"));
            case "supplier/addgoods":
                return saveGoods(p, f, u, null);
            case "supplier/updategoods":
                JSONObject old = goodsOf(u, str(p, "goodsid"));
                return old == null ? fail("商品不存在") : saveGoods(p, f, u, old);
            case "supplier/goodslist":
                return goodsList(p, u);
            case "supplier/getgoods":
                JSONObject g = goodsOf(u, str(p, "goodsid"));
                return g == null ? fail("商品不存在") : ok("获取成功", goodsView(g));
            case "supplier/goodsshow":
                return goodsShow(p, u);
            case "supplier/delgoods":
                JSONObject del = goodsOf(u, str(p, "goodsid"));
                if (del == null) return fail("商品不存在");
                store.getJSONArray("goods").remove(del);
                return ok("删除成功", null);
            case "supplier/getask":
                return comments(p, u);
            case "supplier/orderslist":
                return ordersList(p, u);
            case "supplier/getorders":
                JSONObject o = orderOf(u, str(p, "dno"));
                return o == null ? fail("订单不存在") : ok("获取成功", orderView(o));
            case "supplier/userinfo":
                return userinfo(action, p, f, u);
            case "comm/logwrite":
                JSONObject log = new JSONObject();
                log.put("type", str(p, "type"));
                log.put("data", str(p, "data"));
                log.put("time", now());
                store.getJSONArray("logs").add(log);
                return ok("记录成功", null);
            default:
                return fail("接口不存在:" + api);
        }
    }

    private JSONObject login(Map<String, String> p, JSONObject u) {
        if (str(p, "phone").isEmpty() || str(p, "password").isEmpty()) return fail("请输入账号和密码");
        if (u == null) return fail("该账号不存在");
        if (!str(p, "password").equals(u.getString("password"))) return fail("密码错误");
        return ok("登录成功", userView(u));
    }

    private JSONObject sendCode(String phone, boolean mustExist) {
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
        if (mustExist && users().getJSONObject(phone) == null) return fail("该手机号尚未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        (mustExist ? findCodes : codes).put(phone, code);
        // No message is sent to the phone: the six-digit code is only printed to the server
        // console, where a tester reads it to finish registration or a password reset.
        System.out.println("[ApiServer] 验证码 " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private JSONObject checkCode(Map<String, String> sent, String phone, String verify) {
        if (verify.isEmpty()) return fail("请输入验证码");
        String code = sent.get(phone);
        if (code == null) return fail("请先获取验证码");
        if (!code.equals(verify)) return fail("验证码错误");
        return ok("验证成功", null);
    }

    private JSONObject setPassword(Map<String, String> p, JSONObject u) {
        if (u == null) return fail("该手机号尚未注册");
        if (str(p, "password").isEmpty()) return fail("请输入新密码");
        u.put("password", str(p, "password"));
        return ok("密码修改成功", null);
    }

    private JSONObject register(Map<String, String> p, Map<String, Part> f) throws IOException {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
        if (users().containsKey(phone)) return fail("该手机号已注册");
        if (str(p, "password").isEmpty()) return fail("请输入密码");
        if (str(p, "username").isEmpty()) return fail("请输入昵称");
        if (marketOf(str(p, "address")) == null) return fail("请选择正确的市场");
        if (str(p, "realname").isEmpty()) return fail("请输入真实姓名");
        if (f.get("idcard1") == null || f.get("idcard2") == null) return fail("请上传身份证正反面照片");
        JSONObject u = new JSONObject();
        for (String key : new String[]{"phone", "password", "username", "realname", "address", "invite"}) {
            u.put(key, str(p, key));
        }
        u.put("userface", "");
        u.put("idcard1", save(f.get("idcard1")));
        u.put("idcard2", save(f.get("idcard2")));
        u.put("money", 0.0);
        u.put("regtime", now());
        users().put(phone, u);
        return ok("注册成功", null);
    }

    private JSONObject version(Map<String, String> p) {
        JSONObject v = store.getJSONObject("version");
        if (v == null || v.getIntValue("code") <= toInt(str(p, "version"), 0)) return fail("当前已是最新版本");
        return ok(v.getString("msg"), v.getString("url"));
    }

    private JSONObject saveGoods(Map<String, String> p, Map<String, Part> f, JSONObject u, JSONObject old) throws IOException {
        String name = str(p, "name");
        long type = toLong(str(p, "type"), -1);
        Double cost = toDouble(str(p, "cost"));
        int count = toInt(str(p, "count"), -1);
        if (name.isEmpty()) return fail("请输入商品名称");
        if (categoryOf(type) == null) return fail("商品类别不存在");
        if (cost == null || cost < 0) return fail("价格不合法");
        if (count < 0) return fail("库存不合法");
        if (str(p, "unit").isEmpty()) return fail("请选择单位");
        if (str(p, "instro").isEmpty()) return fail("请输入商品介绍");
        if (old == null && f.get("img1") == null && f.get("img2") == null && f.get("img3") == null) {
            return fail("至少上传一张图片");
        }
        JSONObject g = old != null ? old : new JSONObject();
        if (old == null) {
            g.put("id", nextId(store.getJSONArray("goods")));
            g.put("phone", u.getString("phone"));
            g.put("show_com", 1);
            g.put("createtime", now());
        } else if (p.containsKey("show_com")) {
            g.put("show_com", toInt(str(p, "show_com"), 0) == 1 ? 1 : 0);
        }
        g.put("name", name);
        g.put("typeid", type);
        g.put("cost", cost);
        g.put("count", count);
        g.put("unit", str(p, "unit"));
        g.put("instro", str(p, "instro"));
        String[] keys = {"img", "img2", "img3"};
        for (int i = 0; i < 3; i++) {
            Part part = f.get("img" + (i + 1));
            if (part != null) g.put(keys[i], save(part));
            else if (!g.containsKey(keys[i])) g.put(keys[i], "");
        }
        if (old == null) store.getJSONArray("goods").add(g);
        return ok(old == null ? "添加成功" : "修改成功", g.getLongValue("id"));
    }

    private JSONObject goodsList(Map<String, String> p, JSONObject u) {
        int show = toInt(str(p, "show_com"), 2);
        int c = toInt(str(p, "count"), 0);
        int limit = c == 1 ? 10 : c == 2 ? 50 : c == 3 ? 100 : -1;
        String name = str(p, "name");
        JSONArray goods = store.getJSONArray("goods");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = goods.size() - 1; i >= 0; i--) {
            JSONObject g = goods.getJSONObject(i);
            if (!u.getString("phone").equals(g.getString("phone"))) continue;
            if ((show == 0 || show == 1) && g.getIntValue("show_com") != show) continue;
            if (limit >= 0 && g.getIntValue("count") >= limit) continue;
            if (!name.isEmpty() && !g.getString("name").contains(name)) continue;
            list.add(goodsView(g));
        }
        return ok("获取成功", page(list, toInt(str(p, "page"), 1), null));
    }

    private JSONObject goodsShow(Map<String, String> p, JSONObject u) {
        JSONObject g = goodsOf(u, str(p, "goodsid"));
        if (g == null) return fail("商品不存在");
        int show = toInt(str(p, "show_com"), -1);
        if (show != 0 && show != 1) return fail("上下架状态不正确");
        g.put("show_com", show);
        return ok(show == 1 ? "上架成功" : "下架成功", null);
    }

    private JSONObject comments(Map<String, String> p, JSONObject u) {
        JSONObject g = goodsOf(u, str(p, "goodsid"));
        if (g == null) return fail("商品不存在");
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = store.getJSONArray("comments");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("goodsid") == g.getLongValue("id")) list.add(all.getJSONObject(i));
        }
        sortByTime(list, "addtime");
        return ok("获取成功", page(list, toInt(str(p, "page"), 1), null));
    }

    private JSONObject ordersList(Map<String, String> p, JSONObject u) {
        String status = str(p, "status");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : ordersOf(u)) {
            if (status.isEmpty() || String.valueOf(o.getIntValue("status")).equals(status)) list.add(orderView(o));
        }
        sortByTime(list, "addtime");
        return ok("获取成功", page(list, toInt(str(p, "pager"), 1), null));
    }

    private JSONObject userinfo(String action, Map<String, String> p, Map<String, Part> f, JSONObject u) throws IOException {
        JSONObject data = new JSONObject();
        switch (action) {
            case "getinfo":
                return ok("获取成功", userView(u));
            case "getservicephone":
                data.put("servicephone", store.getString("servicephone"));
                return ok("获取成功", data);
            case "getareaphone":
                JSONObject market = marketOf(u.getString("address"));
                if (market == null || market.getString("phone") == null) return fail("未找到所在市场的客服电话");
                data.put("areaphone", market.getString("phone"));
                return ok("获取成功", data);
            case "addaccount":
                String account = str(p, "account");
                if (!account.matches("[0-9]{16}|[0-9]{19}")) return fail("请输入正确的银行卡号");
                if (str(p, "bankname").isEmpty()) return fail("请输入开户行名称");
                if (str(p, "accountname").isEmpty()) return fail("请输入持卡人姓名");
                JSONObject bank = new JSONObject();
                bank.put("account", account);
                bank.put("bankname", str(p, "bankname"));
                bank.put("accountname", str(p, "accountname"));
                bank.put("ischeck", 0);
                u.put("bank", bank);
                return ok("添加成功", null);
            case "getaccountinfo":
                if (u.getJSONObject("bank") == null) return fail("尚未绑定提现账户");
                data.putAll(u.getJSONObject("bank"));
                data.put("servicephone", store.getString("servicephone"));
                return ok("获取成功", data);
            case "setAndroid":
                return setUser(p, f, u);
            case "getdepositOrders":
                return depositOrders(p, u);
            case "depositsubmit":
                return depositSubmit(p, u);
            case "tuisong":
                if (str(p, "token").isEmpty()) return fail("推送标识不能为空");
                u.put("pushflag", str(p, "flag"));
                u.put("pushtoken", str(p, "token"));
                return ok("保存成功", null);
            default:
                return fail("未知的操作:" + action);
        }
    }

    private JSONObject setUser(Map<String, String> p, Map<String, Part> f, JSONObject u) throws IOException {
        if (str(p, "newname").isEmpty()) return fail("请输入用户名");
        if (!str(p, "oldpassword").isEmpty()) {
            if (!str(p, "oldpassword").equals(u.getString("password"))) return fail("原密码错误");
            if (str(p, "newpassword").isEmpty()) return fail("请输入新密码");
            u.put("password", str(p, "newpassword"));
        }
        u.put("username", str(p, "newname"));
        if (f.get("newimg") != null) u.put("userface", save(f.get("newimg")));
        return ok("修改成功", null);
    }

    private JSONObject depositOrders(Map<String, String> p, JSONObject u) {
        String type = str(p, "type");
        if (!Arrays.asList("allow", "wait", "have").contains(type)) return fail("结算类型不正确");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : ordersOf(u)) {
            if (!type.equals(o.getString("deposit"))) continue;
            JSONObject v = new JSONObject();
            double price = marketcost(o), service = o.getDoubleValue("servicemoney");
            v.put("dno", o.getString("dno"));
            v.put("status", o.getIntValue("depositstatus"));
            v.put("pricecount", String.format("%.2f", price));
            v.put("servicemoney", String.format("%.2f", service));
            v.put("money", Math.round((price - service) * 100) / 100.0);
            v.put("taketime", time(o.getLongValue("taketime")));
            v.put("finishtime", time(o.getLongValue("finishtime")));
            v.put("addtime", o.getLongValue("addtime"));
            list.add(v);
        }
        sortByTime(list, "addtime");
        return ok("获取成功", page(list, toInt(str(p, "page"), 1), u.getJSONObject("bank") != null ? 1 : 0));
    }

    private JSONObject depositSubmit(Map<String, String> p, JSONObject u) {
        String ordersno = str(p, "ordersno");
        if (ordersno.isEmpty()) return fail("请选择需要申请提现的订单");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String dno : ordersno.split("-")) {
            JSONObject o = orderOf(u, dno);
            if (o == null || !"allow".equals(o.getString("deposit"))) return fail("订单" + dno + "不可结算");
            list.add(o);
        }
        for (JSONObject o : list) {
            o.put("deposit", "have");
            o.put("depositstatus", 0);
            o.put("taketime", now());
            o.put("finishtime", 0);
        }
        return ok("申请成功", null);
    }

    // ---------------------------------------------------------------- views and look-ups

    private JSONObject users() {
        return store.getJSONObject("users");
    }

    private static JSONObject userView(JSONObject u) {
        JSONObject v = new JSONObject();
        for (String key : new String[]{"phone", "username", "userface", "realname", "idcard1", "idcard2", "address"}) {
            v.put(key, u.getString(key));
        }
        v.put("money", u.getDoubleValue("money"));
        return v;
    }

    private JSONObject goodsOf(JSONObject u, String id) {
        JSONArray goods = store.getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (String.valueOf(g.getLongValue("id")).equals(id) && u.getString("phone").equals(g.getString("phone"))) return g;
        }
        return null;
    }

    private JSONObject goodsView(JSONObject g) {
        JSONObject v = new JSONObject();
        v.putAll(g);
        JSONObject owner = users().getJSONObject(g.getString("phone"));
        v.put("address", owner == null ? "" : owner.getString("address"));
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        long monthStart = c.getTimeInMillis() / 1000;
        int sold = 0;
        for (JSONObject o : ordersOf(owner)) {
            int s = o.getIntValue("status");
            if (s < 2 || s > 4 || o.getLongValue("addtime") < monthStart) continue;
            JSONArray items = o.getJSONArray("goods");
            for (int i = 0; i < items.size(); i++) {
                if (items.getJSONObject(i).getLongValue("goodsid") == g.getLongValue("id")) sold += items.getJSONObject(i).getIntValue("num");
            }
        }
        v.put("monthCount", sold);
        return v;
    }

    private List<JSONObject> ordersOf(JSONObject u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray orders = store.getJSONArray("orders");
        for (int i = 0; u != null && i < orders.size(); i++) {
            if (u.getString("phone").equals(orders.getJSONObject(i).getString("supplier"))) list.add(orders.getJSONObject(i));
        }
        return list;
    }

    private JSONObject orderOf(JSONObject u, String dno) {
        for (JSONObject o : ordersOf(u)) {
            if (o.getString("dno").equals(dno)) return o;
        }
        return null;
    }

    private static double marketcost(JSONObject o) {
        double sum = 0;
        JSONArray items = o.getJSONArray("goods");
        for (int i = 0; i < items.size(); i++) {
            sum += items.getJSONObject(i).getDoubleValue("cost") * items.getJSONObject(i).getIntValue("num");
        }
        return Math.round(sum * 100) / 100.0;
    }

    private JSONObject orderView(JSONObject o) {
        JSONObject v = new JSONObject();
        for (String key : new String[]{"dno", "status", "addtime", "username", "buyername", "buyerphone", "buyeraddress"}) {
            v.put(key, o.get(key));
        }
        JSONObject owner = users().getJSONObject(o.getString("supplier"));
        v.put("shopaddress", owner == null ? "" : owner.getString("address"));
        v.put("marketcost", marketcost(o));
        JSONArray goods = new JSONArray(), info = new JSONArray();
        JSONArray items = o.getJSONArray("goods");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i), a = new JSONObject(), b = new JSONObject();
            for (String key : new String[]{"goodsid", "name", "cost", "unit", "num", "img"}) {
                a.put(key, it.get(key));
                b.put(key.startsWith("goods") ? key : "goods" + key, it.get(key));
            }
            b.put("goodscomment", it.getString("comment"));
            goods.add(a);
            info.add(b);
        }
        v.put("goods", goods);
        v.put("goodsinfo", info);
        return v;
    }

    private JSONObject marketOf(String address) {
        String name = address == null ? "" : address.split("-")[0];
        JSONArray provinces = store.getJSONArray("markets");
        for (int i = 0; i < provinces.size(); i++) {
            JSONArray cities = provinces.getJSONObject(i).getJSONArray("data");
            for (int j = 0; cities != null && j < cities.size(); j++) {
                JSONArray markets = cities.getJSONObject(j).getJSONArray("data");
                for (int k = 0; markets != null && k < markets.size(); k++) {
                    String full = provinces.getJSONObject(i).getString("name") + cities.getJSONObject(j).getString("name")
                            + markets.getJSONObject(k).getString("name");
                    if (full.equals(name)) return markets.getJSONObject(k);
                }
            }
        }
        return null;
    }

    private JSONObject categoryOf(long id) {
        JSONArray top = store.getJSONArray("categories");
        for (int i = 0; i < top.size(); i++) {
            JSONArray subs = top.getJSONObject(i).getJSONArray("data");
            for (int j = 0; subs != null && j < subs.size(); j++) {
                if (subs.getJSONObject(j).getLongValue("id") == id) return subs.getJSONObject(j);
            }
        }
        return null;
    }

    /** Page numbers start at 1; pagecount is the number of pages of PAGE_SIZE rows. */
    private static JSONObject page(List<JSONObject> list, int page, Integer account) {
        int from = Math.min((Math.max(page, 1) - 1) * PAGE_SIZE, list.size());
        JSONObject paging = new JSONObject();
        paging.put("pagecount", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (account != null) paging.put("account", account);
        paging.put("data", new JSONArray(new ArrayList<Object>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())))));
        return paging;
    }

    private static void sortByTime(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(key), a.getLongValue(key));
            }
        });
    }

    private static long nextId(JSONArray list) {
        long max = 0;
        for (int i = 0; i < list.size(); i++) max = Math.max(max, list.getJSONObject(i).getLongValue("id"));
        return max + 1;
    }

    private String save(Part part) throws IOException {
        Matcher m = Pattern.compile("\\.(jpg|jpeg|png|gif)$").matcher(part.filename.toLowerCase());
        String name = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(random.nextInt()) + "." + (m.find() ? m.group(1) : "jpg");
        Files.write(new File(uploadDir, name).toPath(), part.data);
        return "/upload/" + name;
    }

    // ---------------------------------------------------------------- small helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return seconds <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static Double toDouble(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject r = new JSONObject();
        r.put("resultCode", 0);
        r.put("msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    private static JSONObject fail(String msg) {
        JSONObject r = new JSONObject();
        r.put("resultCode", 1);
        r.put("msg", msg);
        return r;
    }
}
