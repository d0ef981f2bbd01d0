// Part of the stand-in API server (see ApiServer): the read-mostly content: popups, banners, info
// links, news, search, event categories and their subscriptions, events, holidays, calendar
// backgrounds, the sign-up reference lists, photo frames and stickers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static server.ApiServer.*;

class ContentApi {
    private final List<JsonObject> popups, banners, infoLinks, govNews, categories, events, holidays, backgrounds;
    private final List<JsonObject> stickers, stickerCategories, stickerAuthors;
    private final Random random = new Random();

    ContentApi(ApiServer s) {
        JsonObject d = s.load("content.json");
        popups = rows(d, "popups");
        banners = rows(d, "banners");
        infoLinks = sorted(rows(d, "infoLinks"), "postTime", true);
        govNews = sorted(rows(d, "govNews"), "newsDate", true);
        categories = sorted(rows(d, "categories"), "Order", false);
        events = sorted(rows(d, "events"), "DateStart", false);
        holidays = sorted(rows(d, "holidays"), "Date", false);
        backgrounds = rows(d, "backgrounds");

        // One popup at random among those that have an image in the asked language.
        s.on("Popup/Random", r -> {
            String ln = r.ln();
            List<JsonObject> in = filter(popups, o -> !str(o, "ImageURL" + sfx(ln, false)).isEmpty());
            return in.isEmpty() ? list(in) : ok(in.get(random.nextInt(in.size())));
        });
        s.on("Banner/List", r -> {
            String ln = r.ln();
            return pageIfAsked(filter(banners, o -> !str(o, "ImageURL" + sfx(ln, false)).isEmpty()), r);
        });
        // infoType (0 or none: all), Keyword (in the language's title, description or remark), ln, paging; newest first.
        s.on("InfoLink/List", r -> {
            String l = sfx(r.ln(), true), kw = r.get("Keyword");
            int type = r.num("infoType", 0);
            return page(filter(infoLinks, o -> !str(o, "infoDesc" + l).isEmpty()
                    && (type == 0 || str(o, "infoType").equals(String.valueOf(type)))
                    && (kw.isEmpty() || contains(str(o, "infoDesc" + l) + "\n" + str(o, "infoTitle" + l) + "\n" + str(o, "inforemark" + l), kw))), r);
        });
        // Government news and info links together, newest first.
        s.on("News/List", r -> {
            List<JsonObject> all = new ArrayList<>(govNews);
            all.addAll(infoLinks);
            all.sort((a, b) -> date(b).compareTo(date(a)));
            return page(all, r);
        });
        s.on("Search/List", r -> {
            String ln = r.ln(), l = sfx(ln, true), kw = r.get("Keyword"), from = r.get("DateStart");
            Set<String> cats = new HashSet<>();
            for (String id : r.get("CategoryID").split(",")) if (!id.trim().isEmpty()) cats.add(id.trim());
            List<JsonObject> all = new ArrayList<>();
            if (cats.isEmpty()) {
                all.addAll(filter(govNews, o -> !str(o, "newsTitle" + l).isEmpty()
                        && (kw.isEmpty() || contains(str(o, "newsTitle" + l) + "\n" + str(o, "newsDetail" + l), kw))));
                all.addAll(filter(infoLinks, o -> !str(o, "infoDesc" + l).isEmpty()
                        && (kw.isEmpty() || contains(str(o, "infoDesc" + l) + "\n" + str(o, "infoTitle" + l), kw))));
            }
            all.addAll(filter(events, o -> str(o, "Language").equals(ln)
                    && (cats.isEmpty() || cats.contains(str(o, "CategoryID")) || cats.contains(parent(str(o, "CategoryID"))))
                    && (kw.isEmpty() || contains(str(o, "Name") + "\n" + str(o, "Content"), kw))));
            all.removeIf(o -> !from.isEmpty() && date(o).compareTo(from) < 0);
            all.sort((a, b) -> date(b).compareTo(date(a)));
            return pageIfAsked(all, r);
        });
        // With a DeviceID, isSubscribed tells whether that device subscribes to the category.
        s.on("Category/List", r -> {
            Set<String> subs = r.has("DeviceID") ? s.push.device(r).eventCategories : Set.of();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : categories) {
                JsonObject o = c.deepCopy();
                o.addProperty("isSubscribed", subs.contains(str(c, "ID")) ? 1 : 0);
                out.add(o);
            }
            return pageIfAsked(out, r);
        });
        s.on("Category/Subscribe", r -> {
            PushApi.Device dev = s.push.device(r);
            dev.eventCategories.add(category(r.need("CategoryID")));
            return ok();
        });
        s.on("Category/Unsubscribe", r -> {
            PushApi.Device dev = s.push.device(r);
            dev.eventCategories.remove(category(r.need("CategoryID")));
            return ok();
        });
        s.on("Event/List", r -> {
            String ln = r.ln();
            return pageIfAsked(filter(events, o -> str(o, "Language").equals(ln)), r);
        });
        // Events in the language whose category (or its parent) the device subscribes to.
        s.on("Event/SubscribeList", r -> {
            Set<String> subs = s.push.device(r).eventCategories;
            String ln = r.ln();
            return pageIfAsked(filter(events, o -> str(o, "Language").equals(ln)
                    && (subs.contains(str(o, "CategoryID")) || subs.contains(parent(str(o, "CategoryID"))))), r);
        });
        s.on("Event/Select", r -> {
            String id = r.need("ID");
            for (JsonObject o : events) if (str(o, "ID").equals(id)) return ok(o);
            throw new ApiError("EVENT_NOT_FOUND");
        });
        s.on("Event/BackgroundList", r -> list(backgrounds));
        s.on("Holiday/List", r -> pageIfAsked(holidays, r));

        JsonObject ref = s.load("reference.json");
        for (String table : ref.keySet()) {
            List<JsonObject> rows = rows(ref, table);
            s.on(table + "/List", r -> pageIfAsked(rows, r));
        }

        JsonObject media = s.load("media.json");
        List<JsonObject> frames = sorted(rows(media, "frames"), "Order", false);
        s.on("Element/List", r -> pageIfAsked(frames, r));
        stickers = rows(media, "stickers");
        stickerCategories = rows(media, "stickerCategories");
        stickerAuthors = rows(media, "stickerAuthors");
        s.on("Sticker/List", r -> pageIfAsked(stickers, r));
        s.on("StickerCategory/List", r -> pageIfAsked(stickerCategories, r));
        s.on("StickerAuthor/List", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : stickerAuthors) out.add(withCategories(a));
            return pageIfAsked(out, r);
        });
        s.on("StickerAuthor/Select", r -> {
            String id = r.need("ID");
            for (JsonObject a : stickerAuthors) if (str(a, "ID").equals(id)) return ok(withCategories(a));
            throw new ApiError("AUTHOR_NOT_FOUND");
        });
    }

    /** The date a row is sorted and filtered by (yyyy-MM-dd...). */
    private static String date(JsonObject o) {
        switch (str(o, "Type")) {
            case "GovNews": return str(o, "newsDate");
            case "InfoLink": return str(o, "postTime");
            default: return str(o, "DateUpdate");
        }
    }

    private String parent(String categoryId) {
        for (JsonObject c : categories) if (str(c, "ID").equals(categoryId)) return str(c, "PID");
        return "";
    }

    private String category(String id) {
        for (JsonObject c : categories) if (str(c, "ID").equals(id)) return id;
        throw new ApiError("CATEGORY_NOT_FOUND");
    }

    /**
     * The author with CategoryList: the sticker categories whose cover (their last sticker) is by
     * this author, each with the cover's image.
     */
    private JsonObject withCategories(JsonObject author) {
        JsonObject a = author.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonObject c : stickerCategories) {
            JsonObject cover = null;
            for (JsonObject st : stickers) if (str(st, "CategoryID").equals(str(c, "ID"))) cover = st;
            if (cover == null || !str(cover, "AuthorID").equals(str(a, "ID"))) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"ID", "Name", "Name_en", "Name_pt"}) o.add(k, c.get(k));
            o.addProperty("Image", str(cover, "Image"));
            list.add(o);
        }
        a.add("CategoryList", list);
        return a;
    }
}
