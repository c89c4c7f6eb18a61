// Stand-in for the app's pay server (billing, not rebuilt): a small HTTP server on 127.0.0.1 with an
// ephemeral port. Plain stand-in: orders stay unpaid unless a test's own call to markPaid says otherwise.
package payserver;

import com.google.gson.Gson;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.pay.PayInfoResult;
import com.renrivik.blurone.pay.PreOrderResult;
import com.renrivik.blurone.pay.PrePayOrderInfo;
import com.renrivik.blurone.pay.ResetResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayServer {
    public static class Order {
        public int id;
        public String mail, phoneNo;
        public int payType;
        public boolean paid;
    }

    private final HttpServer server;
    private final List<Order> orders = new CopyOnWriteArrayList<Order>();
    private int nextId = 1;

    private PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = readForm(exchange.getRequestBody());
            Object answer = null;
            try {
                if ("/pay/payinfo".equals(path)) answer = payInfo();
                else if ("/pay/createorder".equals(path)) answer = createOrder(form);
                else if ("/pay/reset".equals(path)) answer = reset(form);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
    }

    public static PayServer start() {
        try {
            PayServer payServer = new PayServer();
            payServer.server.start();
            return payServer;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    /** The test's own call: the only way an order becomes paid. */
    public synchronized void markPaid(String mail) {
        for (Order order : orders) {
            if (order.mail != null && order.mail.equals(mail)) order.paid = true;
        }
    }

    private PayInfoResult payInfo() {
        PayInfoResult result = new PayInfoResult();
        result.code = 0;
        result.priceInfo = "高级版 <b>¥6</b> 永久解锁";
        result.defaultPayType = 0;
        result.aliPayEnable = true;
        result.wechatPayEnable = true;
        return result;
    }

    private synchronized PreOrderResult createOrder(Map<String, String> form) {
        Order order = new Order();
        order.id = nextId++;
        order.mail = form.get("mail");
        order.phoneNo = form.get("phoneNo");
        order.payType = Integer.parseInt(form.get("payType"));
        orders.add(order);

        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        StringBuilder hex = new StringBuilder();
        for (byte b : nonce) hex.append(String.format("%02x", b));

        PrePayOrderInfo prePay = new PrePayOrderInfo();
        prePay.prepay_id = "wx_prepay_" + order.id;
        prePay.nonceStr = hex.toString();
        prePay.timeStamp = System.currentTimeMillis() / 1000;
        prePay.packageMsg = "Sign=WXPay";
        prePay.out_trade_no = "" + order.id;

        PreOrderResult result = new PreOrderResult();
        result.code = 0;
        result.orderInfo = "order_id=" + order.id + "&mail=" + order.mail + "&pay_type=" + order.payType;
        result.prePayOrderInfo = prePay;
        return result;
    }

    private synchronized ResetResult reset(Map<String, String> form) throws Exception {
        String mail = form.get("mail");
        String phoneNo = form.get("phoneNo");
        ResetResult result = new ResetResult();
        for (Order order : orders) {
            if (order.paid && mail != null && (mail.equals(order.mail) || mail.equals(order.phoneNo))) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoStore.secretKey.getBytes("UTF-8"), "AES"));
                byte[] key = cipher.doFinal((mail + form.get("phoneName") + phoneNo).getBytes("UTF-8"));
                result.code = 0;
                result.key = Base64.getEncoder().encodeToString(key);
                result.mail = CryptoStore.encryptWithToken(order.mail);
                result.androidId = phoneNo;
                result.payToken = CryptoStore.encryptWithToken(order.mail + phoneNo);
                return result;
            }
        }
        result.code = 2;
        result.errorMsg = "未找到该邮箱的购买记录";
        return result;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(buf.toByteArray(), "UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
