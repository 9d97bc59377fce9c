// Stand-in for the app's own server (see StandInServer): the pages and images it serves besides
// the actions: the dinner page that WineDetailFragment shows (Dinner/Show/<id>, with the dinner://
// links the app handles and a hideHeader() script), the captcha image, ticket QR codes and their
// page (opened by the dinner's owner, it checks the ticket in), uploaded pictures, published
// packages, plain colour pictures for the seed, and WeChat's sns/userinfo (the WeChat API
// address, setting "dinner.wx.api.host", points here).
package dinner.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

class Pages {
    static class Page {
        final String type;
        final byte[] body;

        Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final World world;

    Pages(World world) {
        this.world = world;
    }

    Page serve(StandInServer.Request req) throws Exception {
        String p = req.path;
        if (p.equals("/m/Service/Captcha")) {
            return png(captcha(world.newCaptcha(req)));
        }
        synchronized (world) {
            if (p.startsWith("/m/Dinner/Show/")) {
                return html(dinnerPage(req, world.dinnerById(Integer.parseInt(p.substring(15)))));
            }
            if (p.startsWith("/m/Ticket/Qr/") && p.endsWith(".png")) {
                World.Ticket t = ticket(p.substring(13, p.length() - 4));
                return t == null ? null : png(qr(req.base + "/m/Ticket/Show/" + t.code));
            }
            if (p.startsWith("/m/Ticket/Show/")) {
                World.Ticket t = ticket(p.substring(15));
                if (t == null) {
                    return null;
                }
                // The dinner's owner opening a ticket (by scanning its code) checks it in.
                if (!t.consumed && world.viewer(req) == t.dinner.owner) {
                    t.consumed = true;
                    t.consumeDate = World.now();
                }
                return html(ticketPage(t));
            }
            if (p.startsWith("/m/Upload/") || p.startsWith("/m/Service/Package/")) {
                byte[] data = world.files.get(p.substring(p.lastIndexOf('/') + 1));
                return data == null ? null : new Page(p.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : p.endsWith(".png") ? "image/png" : "image/jpeg", data);
            }
            if (p.equals("/sns/userinfo")) {
                return new Page("application/json; charset=utf-8", StandInServer.GSON.toJson(world.wxUserInfo(req)).getBytes(StandardCharsets.UTF_8));
            }
            if (p.matches("/m/Image/[0-9A-Fa-f]{6}\\.png")) {
                return png(plain(Integer.parseInt(p.substring(9, 15), 16)));
            }
        }
        return null;
    }

    private World.Ticket ticket(String code) {
        for (World.Ticket t : world.tickets) {
            if (t.code.equals(code)) {
                return t;
            }
        }
        return null;
    }

    private static Page html(String html) {
        return new Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Page png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Page("image/png", out.toByteArray());
    }

    private static BufferedImage captcha(String code) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF3E0));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0xBF360C));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString(code, 14, 30);
        g.dispose();
        return image;
    }

    private static BufferedImage qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    private static BufferedImage plain(int rgb) {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        return image;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String q(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private String dinnerPage(StandInServer.Request req, World.Dinner d) throws Exception {
        World.Member viewer = world.viewer(req);
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(esc(d.title)).append("</title>")
                .append("<script>function hideHeader(){var h=document.getElementById('header');if(h)h.style.display='none';}</script>")
                .append("</head><body>")
                .append("<div id=\"header\"><h3>").append(esc(d.title)).append("</h3></div>")
                .append("<img src=\"").append(esc(World.url(req, d.picture))).append("\" style=\"width:100%\">")
                .append("<h2>").append(esc(d.title)).append("</h2>")
                .append("<p>发起人：<a id=\"owner\" href=\"dinner://member?memberid=").append(d.owner.id).append("\">")
                .append(esc(d.owner.realName)).append("</a> ").append(esc(d.owner.corpName)).append("</p>")
                .append("<p>时间：").append(date(d.beginDate)).append("</p>")
                .append("<p>地点：").append(esc(d.placeTitle)).append(" ").append(esc(d.placeAddr)).append("</p>")
                .append("<p>人均：").append(d.price).append(" 元，名额 ").append(world.seatsTaken(d)).append("/").append(d.upperLimit).append("</p>");
        if (viewer == null) {
            h.append("<p><a id=\"login\" href=\"dinner://login\">登录</a>后报名、收藏和评论</p>");
        } else {
            h.append("<p><a id=\"favorite\" href=\"dinner://favorite?dinnerid=").append(d.id).append("\">")
                    .append(world.favorited(viewer, d) ? "已收藏（取消收藏）" : "收藏").append("</a></p>");
            World.Ticket t = world.ticketOf(viewer, d);
            if (t != null) {
                h.append("<p id=\"myticket\">已报名 <img src=\"").append(esc(World.url(req, World.qrPath(t)))).append("\" width=\"120\"></p>");
            } else {
                h.append("<p>报名：<a id=\"wxpay\" href=\"dinner://wxpay?dinnerid=").append(d.id).append("\">微信支付</a> ")
                        .append("<a id=\"alipay\" href=\"dinner://alipay?dinnerid=").append(d.id).append("\">支付宝</a></p>");
            }
        }
        h.append("<p><a id=\"ticket\" href=\"dinner://ticket?dinnerid=").append(d.id).append("\">打赏发起人</a> ")
                .append("<a id=\"consumers\" href=\"dinner://consumers\">参加的人</a></p>");
        if (!d.wines.isEmpty()) {
            h.append("<h3>酒单</h3><ul id=\"wines\">");
            for (String[] w : d.wines) {
                h.append("<li><img src=\"").append(esc(w[1])).append("\" width=\"60\"> ").append(esc(w[0])).append("</li>");
            }
            h.append("</ul>");
        }
        if (!d.menu.isEmpty()) {
            h.append("<h3>菜单</h3><pre id=\"menu\">").append(esc(d.menu)).append("</pre>");
        }
        if (!d.timeline.isEmpty()) {
            h.append("<h3>动态</h3><div id=\"timeline\">");
            for (Object[] item : d.timeline) {
                h.append("<div class=\"post\"><p>").append(date((Long) item[0])).append(" ").append(esc((String) item[1])).append("</p>");
                for (Object pic : (List<?>) item[2]) {
                    h.append("<img src=\"").append(esc((String) pic)).append("\" width=\"80\">");
                }
                h.append("</div>");
            }
            h.append("</div>");
        }
        h.append("<h3>评论</h3><p><a id=\"comment\" href=\"dinner://comment?refid=0&reftext=\">写评论</a></p><ul id=\"comments\">");
        for (World.Comment c : world.comments) {
            if (c.dinner == d) {
                h.append("<li><b>").append(esc(c.member.realName)).append("</b>");
                if (c.ref != null) {
                    h.append(" 回复 ").append(esc(c.ref.member.realName));
                }
                h.append("：<span class=\"message\">").append(esc(c.message)).append("</span> <a class=\"reply\" href=\"dinner://comment?refid=")
                        .append(c.id).append("&reftext=").append(esc(q(c.message))).append("\">回复</a></li>");
            }
        }
        h.append("</ul></body></html>");
        return h.toString();
    }

    private static String ticketPage(World.Ticket t) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>聚局卷</title></head><body>"
                + "<h2>" + esc(t.dinner.title) + "</h2><p>持有人：" + esc(t.member.realName) + "</p>"
                + "<p>时间：" + date(t.dinner.beginDate) + "</p><p>地点：" + esc(t.dinner.placeTitle) + "</p>"
                + "<p>" + t.quantity + " 人，" + (t.consumed ? "已使用" : "未使用") + "</p></body></html>";
    }
}
