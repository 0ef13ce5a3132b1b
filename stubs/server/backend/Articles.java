/*
 * Part of the stand-in for the app's server: articles and their categories (seeded), each with a
 * cover picture served from the uploads.
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Articles {

    static final String[] CATEGORIES = {"行业资讯", "市场行情", "帮助"};

    static class Article {
        String id, title, category, image, summary, content, num = "0", state = "1", created_at, updated_at;
    }

    static void register(Backend b) throws IOException {
        List<Article> articles = new ArrayList<>();
        String[][] seed = {
                {"行业资讯", "冻品进口新规解读", "进口冻品的检疫与报关要点"},
                {"行业资讯", "牛肉批发价格走势", "近一个月牛肉批发价格回顾"},
                {"市场行情", "本周鲜肉行情", "各地鲜肉批发价格汇总"},
                {"市场行情", "冻品库存周报", "主要冷库的冻品库存变化"},
                {"帮助", "如何发布生意圈", "在生意圈点击发布，填写内容、选择标签和图片"},
                {"帮助", "如何添加生意伙伴", "在通讯录搜索手机号，发送好友申请"},
        };
        for (String[] s : seed) {
            Article a = new Article();
            // Ids follow seed order from 1. The six seeds get ids 1 to 6 and the covers
            // article1.jpg to article6.jpg.
            a.id = String.valueOf(articles.size() + 1);
            a.category = s[0];
            a.title = s[1];
            a.summary = a.content = s[2];
            a.image = b.base + "uploads/article" + a.id + ".jpg";
            a.created_at = a.updated_at = b.now();
            b.uploads.put("article" + a.id + ".jpg", cover(articles.size()));
            articles.add(a);
        }

        b.route("GET", "articles", r -> {
            List<Map<String, String>> category = new ArrayList<>();
            for (String c : CATEGORIES) category.add(Collections.singletonMap("category_name", c));
            List<Article> list = new ArrayList<>();
            for (Article a : articles) {
                if (r.s("category_name").isEmpty() || r.s("category_name").equals(a.category)) list.add(a);
            }
            Map<String, Object> o = new HashMap<>();
            o.put("category", category);
            o.put("list", Backend.page(list, r.i("page_num")));
            return o;
        });
        b.route("GET", "articles/search", r -> {
            List<Article> list = new ArrayList<>();
            for (Article a : articles) if (a.title.contains(r.s("title"))) list.add(a);
            return list;
        });
        b.route("GET", "articles/recommend_5", r -> articles.subList(Math.max(0, articles.size() - 5), articles.size()));
    }

    /** A small JPEG in one colour per article. */
    static byte[] cover(int n) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // Hue n/6 spreads the six seeds, n 0 to 5, evenly around the colour wheel.
        int rgb = Color.HSBtoRGB(n / 6f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
