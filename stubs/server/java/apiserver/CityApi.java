package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The city module's endpoints (city/api/CityApiService).
 */
class CityApi {
    private final Store store;

    CityApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("open/common/zonelist", this::zoneList);
    }

    /**
     * The open cities as CityListModel: hot ones by weight, and all of them by initial.
     */
    private JsonElement zoneList(ApiRequest req) {
        List<Model.City> open = new ArrayList<>();
        for (Model.City city : store.cities()) {
            if (city.status == 1) {
                open.add(city);
            }
        }
        open.sort(Comparator.comparing((Model.City c) -> c.firstPinYin == null ? "" : c.firstPinYin)
                .thenComparing(c -> -c.weight));
        JsonArray hot = new JsonArray();
        JsonArray all = new JsonArray();
        open.stream().filter(c -> c.isHot == 1).sorted(Comparator.comparing(c -> -c.weight))
                .forEach(c -> hot.add(cityItem(req, c)));
        open.forEach(c -> all.add(cityItem(req, c)));
        JsonObject model = new JsonObject();
        model.add("hotlist", hot);
        model.add("zonelist", all);
        return model;
    }

    private static JsonObject cityItem(ApiRequest req, Model.City city) {
        JsonObject item = CommonApi.cityJson(city);
        item.addProperty("first_pin_yin", city.firstPinYin);
        item.addProperty("is_hot", city.isHot);
        item.addProperty("launched_at", city.launchedAt);
        item.addProperty("province_name", city.provinceName);
        item.addProperty("weight", city.weight);
        item.addProperty("cover", req.link(city.cover));
        return item;
    }
}
