package wechat;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

//替身：微信登录服务，只在本机回环地址上应答；应答由请求推出，缺 code 时返回 errcode
public class WeChatServer {

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && !kv[1].matches("|null")) {
                    query.put(kv[0], kv[1]);
                }
            }
            String code = query.get("code"), openid = query.get("openid");
            // Unlike WeChat, which checks access_token, this stub ignores it and derives the user
            // info from openid alone, for any other /sns/ path.
            Map<String, ?> body = exchange.getRequestURI().getPath().equals("/sns/oauth2/access_token")
                    ? code == null ? Map.of("errcode", 40029)
                    : Map.of("access_token", "at_" + code, "openid", "o_" + code)
                    : Map.of("openid", openid, "nickname", "nick_" + openid, "headimgurl", "http://127.0.0.1/" + openid + ".png", "unionid", "u_" + openid);
            byte[] bytes = new JSONObject(body).toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
