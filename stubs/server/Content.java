/*
 * Part of the stand-in for the app's backend server: post/*, collect and collect/list, ad/get-list
 * (articles type "1" and videos type "2" in categories "1".."4", favourites, banners).
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

final class Content {

    /**
     * Keys are full request paths, each mapped to one handler of this class.
     */
    static void register(Map<String, Endpoint> routes) {
        routes.put("/v1/post/get-list", Content::postList);
        routes.put("/v1/post/search-post", Content::searchPost);
        routes.put("/v1/post/get-detail", Content::postDetail);
        routes.put("/v1/collect", Content::collect);
        routes.put("/v1/collect/list", Content::collectList);
        routes.put("/v1/ad/get-list", Content::adList);
    }

    /**
     * Builds the page address from BASE and the post id: id "7" gives BASE + "post/7.html". adList
     * also uses it for ads that point at an article.
     */
    static String postUrl(String id) {
        return BASE + "post/" + id + ".html";
    }

    /** A post as the lists show it. */
    private static JSONObject postItem(JSONObject p) throws JSONException {
        // Copies the list fields and adds post_url. The body text is left out; only postDetail
        // adds it, as content.
        return copy(p, "id", "title", "image", "excerpt", "type", "postMetaId", "created_at", "video")
                .put("post_url", postUrl(p.optString("id")));
    }

    /**
     * An empty type or postMetaId matches every post, and both must match when given: type "2"
     * with no postMetaId keeps the videos of every category.
     */
    private static boolean inFilter(Req r, JSONObject p) {
        return (r.p("type").isEmpty() || r.p("type").equals(p.optString("type")))
                && (r.p("postMetaId").isEmpty() || r.p("postMetaId").equals(p.optString("postMetaId")));
    }

    /** Posts of a category and type after lastId, at most length; lastId is the last one sent (0 for none). */
    private static JSONObject postList(Req r) throws JSONException {
        // lastId is the id to page past and length caps the page, with 0 and Integer.MAX_VALUE as
        // the fallbacks handed to number.
        int after = number(r.p("lastId"), 0), length = number(r.p("length"), Integer.MAX_VALUE);
        JSONArray list = new JSONArray();
        // The answer's lastId is the id of the last post listed, or 0 for an empty page, for the
        // client to send back. With matching ids 1 to 5, lastId 2 and length 2 give posts 3 and 4
        // and lastId 4, and the next call gives post 5.
        int lastId = 0;
        for (JSONObject p : posts) {
            if (inFilter(r, p) && p.optInt("id") > after && list.length() < length) {
                list.put(postItem(p));
                lastId = p.optInt("id");
            }
        }
        return ok("获取成功", new JSONObject().put("postList", list).put("lastId", lastId));
    }

    /** Posts of a type and category whose title or excerpt holds the keyword. */
    private static JSONObject searchPost(Req r) throws JSONException {
        // An empty keyword is contained in every string, so a search without one lists every post
        // that passes the filter.
        String key = r.p("keyWord").trim();
        JSONArray list = new JSONArray();
        for (JSONObject p : posts) {
            if (inFilter(r, p) && (p.optString("title").contains(key) || p.optString("excerpt").contains(key))) {
                list.put(postItem(p));
            }
        }
        return ok("获取成功", new JSONObject().put("postList", list));
    }

    /** Open to readers without a session; a stale session is HTTP 401. */
    private static JSONObject postDetail(Req r) throws JSONException {
        // The session is looked up only when auth_key is sent; without one the reader is anonymous
        // and is_collect is "0".
        JSONObject u = r.p("auth_key").isEmpty() ? null : r.user();
        JSONObject p = find(posts, "id", r.need("postId"));
        if (p == null) {
            throw fail("文章不存在");
        }
        // Favourites use their own type codes: a video post (type "2") is collect_type "3", and
        // any other post is collect_type "2".
        String type = "2".equals(p.optString("type")) ? "3" : "2";
        boolean collected = u != null && findCollect(u.optString("uid"), type, p.optString("id")) != null;
        return ok("获取成功", postItem(p).put("content", p.optString("content")).put("is_collect", collected ? "1" : "0"));
    }

    // ---- favourites: collect_type "1" goods, "2" article, "3" video ----

    static JSONObject findCollect(String uid, String type, String id) {
        // Linear search by owner, type and object id, giving the first match or null; Store uses
        // it for is_collect on goods.
        for (JSONObject c : collects) {
            if (c.optString("user_id").equals(uid) && c.optString("collect_type").equals(type)
                    && c.optString("collect_id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The favourited object, or null. */
    private static JSONObject target(String type, String id) {
        // Type "1" is goods, type "2" must name an article (post type "1") and type "3" a video
        // (post type "2"). A video id under type "2", or any other type, gives null.
        if ("1".equals(type)) {
            return find(commodities, "id", id);
        }
        JSONObject p = find(posts, "id", id);
        boolean fits = p != null && (("2".equals(type) && "1".equals(p.optString("type")))
                || ("3".equals(type) && "2".equals(p.optString("type"))));
        return fits ? p : null;
    }

    private static JSONObject collect(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        String type = r.need("collect_type"), id = r.need("collect_id"), action = r.need("action");
        // The target is checked before the action, so an unknown or mismatched object fails for
        // del as well as for add.
        if (target(type, id) == null) {
            throw fail("收藏的内容不存在");
        }
        JSONObject existing = findCollect(uid, type, id);
        if ("add".equals(action)) {
            // Adding the same favourite again keeps the one row and still answers success.
            if (existing == null) {
                collects.add(new JSONObject().put("user_id", uid).put("collect_type", type).put("collect_id", id));
            }
            return ok("收藏成功", null);
        }
        if ("del".equals(action)) {
            collects.remove(existing);
            return ok("已取消收藏", null);
        }
        throw fail("action 只能是 add 或 del");
    }

    /** The caller's favourites, newest first, each with the favourited object's own id. */
    private static JSONObject collectList(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONArray goods = new JSONArray(), articles = new JSONArray(), videos = new JSONArray();
        // Walks from the end, since new favourites are appended, so each list comes newest first.
        for (int i = collects.size() - 1; i >= 0; i--) {
            JSONObject c = collects.get(i);
            JSONObject t = target(c.optString("collect_type"), c.optString("collect_id"));
            // Skips other users' rows and any favourite whose object is gone or no longer fits its
            // type, since target then gives null.
            if (!c.optString("user_id").equals(uid) || t == null) {
                continue;
            }
            switch (c.optString("collect_type")) {
                case "1":
                    goods.put(Store.commodityItem(t));
                    break;
                case "2":
                    articles.put(postItem(t));
                    break;
                // Only type "3" reaches here, because rows of any other type were skipped above.
                default:
                    videos.put(postItem(t));
            }
        }
        return ok("获取成功", new JSONObject().put("commodity_collect_list", goods).put("post_collect_list", articles)
                .put("video_collect_list", videos));
    }

    // ---- banners ----

    /** Ads of one adType (and position), at most length; ad_type "1" points at an article, "2" at goods. */
    private static JSONObject adList(Req r) throws JSONException {
        int length = number(r.p("length"), Integer.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (Iterator<JSONObject> it = ads.iterator(); it.hasNext() && list.length() < length; ) {
            JSONObject a = it.next();
            if ((r.p("adType").isEmpty() || r.p("adType").equals(a.optString("adType")))
                    && (r.p("position").isEmpty() || r.p("position").equals(a.optString("position")))) {
                // adType and position filter the ads, while ad_type decides the link: "1" builds
                // post_url from bind_id as a post id, and any other value leaves it empty.
                list.put(copy(a, "id", "bind_id", "image_url", "ad_type", "adType", "position")
                        .put("post_url", "1".equals(a.optString("ad_type")) ? postUrl(a.optString("bind_id")) : ""));
            }
        }
        // Unlike the post lists, data here is the array itself, not an object holding it.
        return ok("获取成功", list);
    }
}
