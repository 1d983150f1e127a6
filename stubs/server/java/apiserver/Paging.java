package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Pages a list as the app asks (its PageViewModel): page_num from 1, page_limit, need_pagination
 * ("0" or absent with no page_num: the whole list) and page_serial. The answer is the app's Page:
 * list, total_page, total_count, page_serial.
 *
 * page_serial pins a list while it is paged: the answer to the first page carries the highest
 * serial (e.g. id) of the list; asked with it, later pages leave out items added since, so a new
 * comment does not shift the pages the user is scrolling.
 */
public final class Paging {
    static final int MAX_LIMIT = 100;

    final int page;
    final int limit;
    final boolean all;
    final Long serial;

    private Paging(int page, int limit, boolean all, Long serial) {
        this.page = page;
        this.limit = limit;
        this.all = all;
        this.serial = serial;
    }

    public static Paging of(ApiRequest request, int defaultLimit) throws ApiException {
        String need = request.param("need_pagination");
        int page = request.intParam("page_num", 1);
        int limit = request.intParam("page_limit", defaultLimit);
        if (page < 0) {
            throw ApiException.badParam("参数 page_num 无效");
        }
        if (limit < 1 || limit > MAX_LIMIT) {
            throw ApiException.badParam("参数 page_limit 须在 1 到 " + MAX_LIMIT + " 之间");
        }
        // The app's PageViewModel starts at page 0 before its first nextPage(); 0 is the first page.
        page = Math.max(page, 1);
        boolean all = "0".equals(need) || (need == null && request.param("page_num") == null);
        Long serial = request.param("page_serial") == null ? null : request.requireLong("page_serial");
        return new Paging(page, limit, all, serial);
    }

    /** The page of items, each written by toJson; serialOf gives the pinning serial of an item. */
    public <T> JsonObject page(List<T> items, ToLongFunction<T> serialOf, Function<T, JsonElement> toJson) {
        long newest = 0;
        List<T> pinned = new ArrayList<>();
        for (T item : items) {
            long s = serialOf.applyAsLong(item);
            if (serial == null || s <= serial) {
                pinned.add(item);
            }
            newest = Math.max(newest, s);
        }
        int total = pinned.size();
        int from = all ? 0 : Math.min(total, (page - 1) * limit);
        int to = all ? total : Math.min(total, from + limit);
        JsonArray list = new JsonArray();
        for (T item : pinned.subList(from, to)) {
            list.add(toJson.apply(item));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("total_page", all ? Math.min(total, 1) : (total + limit - 1) / limit);
        answer.addProperty("total_count", total);
        answer.addProperty("page_serial", String.valueOf(serial != null ? serial : newest));
        return answer;
    }
}
