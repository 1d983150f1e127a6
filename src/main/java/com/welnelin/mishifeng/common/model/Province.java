/*
 * Gson reads the nested JSON into a Province, its CityBean list and each city's AreaBean list.
 * Only Province implements IPickerViewData; the inner beans are plain Gson targets that expose ids
 * and names. getCities guarantees a list, while getAreas returns whatever Gson set.
 */
package com.welnelin.mishifeng.common.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the cached city list (city.json), with its cities and their areas, as shown in
 * the three-level city picker. City ids are zone ids and area ids are district ids.
 */
public class Province implements IPickerViewData {
    @SerializedName("name")
    private String name;
    @SerializedName("cities")
    private List<CityBean> cities;

    /**
     * The text the picker shows for this province.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Never null: a province without the cities key gives an empty list.
     */
    public List<CityBean> getCities() {
        // The empty list is stored in the field, so later calls return the same instance and items
        // added to it are kept.
        if (cities == null) {
            cities = new ArrayList<>();
        }
        return cities;
    }

    /**
     * Static, so Gson can build it without an enclosing Province instance.
     */
    public static class CityBean {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        /**
         * May be null or empty.
         */
        @SerializedName("areas")
        private List<AreaBean> areas;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returned as it is, unlike getCities, so a city whose answer has no areas key gives null.
         */
        public List<AreaBean> getAreas() {
            return areas;
        }
    }

    public static class AreaBean {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
