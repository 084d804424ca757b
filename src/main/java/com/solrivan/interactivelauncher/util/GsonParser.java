/*
 * Converts JSON into launcher objects with Gson and serializes objects back with toJson2.
 * getObject depends on the raw flag set at construction: without it, the text becomes a keyed map
 * of StoreItem records built field by field, and with it, Gson decodes the text into the caller's
 * type. parseScheduleItems reads a Skill list and fills in ids left at zero. The static
 * hasExtraItems flag is shared by all instances and set during store parsing.
 */
package com.solrivan.interactivelauncher.util;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.store.StoreItem;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonParser<T> {


    public static boolean hasExtraItems = false;
    private boolean raw;

    public GsonParser(boolean raw) {
        this.raw = raw;
    }

    public GsonParser() {

    }

    private String getStringOrNull(JsonElement jsonElement) {
        return jsonElement == null ? null : jsonElement.getAsString();
    }

    /**
     * Each top-level key maps to one item object, and that key is reused as the map key.
     * referencedStoreKey, storeItemType and rating are read straight from get(...), so a missing
     * one throws. displayName and name may be absent and become null.
     */
    public ArrayMap<String, StoreItem> parseStoreItems(JsonElement jobject) {


        App.logInfo("JSON.getJSONData.starting");


        JsonObject jobj = jobject.getAsJsonObject();
        ArrayMap<String, StoreItem> allStoreData = new ArrayMap<String, StoreItem>();
        for (String o : jobj.keySet()) {
            JsonObject jsonSkill = jobj.get(o).getAsJsonObject();
            Short storeItemType = jsonSkill.get("storeItemType").getAsShort();



            StoreItem sk = new StoreItem();
            sk.referencedStoreKey = jsonSkill.get("referencedStoreKey").getAsString();
            sk.storeItemType = storeItemType;
            sk.rating = jsonSkill.get("rating").getAsInt();
            sk.displayName = getStringOrNull(jsonSkill.get("displayName"));
            sk.name = getStringOrNull(jsonSkill.get("name"));
            // Type 1 adds launch details and type 2 adds contact fields. Any other type keeps only
            // the common fields.
            switch (storeItemType) {
                case 1:
                    sk.packageName = jsonSkill.get("packageName").getAsString();
                    sk.activityName = jsonSkill.get("activityName").getAsString();
                    break;
                case 2:
                    sk.id = jsonSkill.get("id").getAsString();
                    sk.mobileNumber = jsonSkill.get("mobileNumber").getAsString();
                    sk.extraNames = getStringOrNull(jsonSkill.get("extraNames"));
                    // Nothing in this class clears the flag, so once any type-2 item is parsed it
                    // stays true for later parses.
                    hasExtraItems = true;
                    break;
            }


            allStoreData.put(o, sk);

        }

        App.logInfo("JSON.getJSONData.ending");

        return allStoreData;
    }

    public T fromJson2(String jsonPartial, Class<T> cls) {

        GsonBuilder builder = new GsonBuilder();

        Gson gson = builder.create();

        return gson.fromJson(jsonPartial, cls);
    }


    public T getObject(String json, java.lang.reflect.ParameterizedType type) {


        App.logDebug("JSON. getObj");
        if (!raw) {
            try {
                GsonBuilder builder = new GsonBuilder();

                Gson gson = builder.create();

                // The text is first parsed into a generic JsonElement tree, which parseStoreItems
                // then walks by hand.
                return (T) parseStoreItems((JsonElement) gson.fromJson(json, JsonElement.class));
            } catch (Exception ee) {
                App.logDebug("JSON.getObj:" + ee.getMessage());
                // Any failure, including a missing required field in one item, discards the whole
                // result and returns an empty map instead of null.
                return (T) new ArrayMap<String, Skill>();
            }
        } else {

            try {
                GsonBuilder builder = new GsonBuilder();

                Gson gson = builder.create();

                return gson.fromJson(json, type);
            } catch (Exception eee) {
                // In raw mode a parse error is only logged, and the method ends by returning null.
                App.logDebug("default JSON.getObj:" + eee.getMessage());
            }
        }

        return null;

    }

    public String toJson2(T body) {


        return new Gson().toJson(body);
    }

    /**
     * Builds the type that raw-mode getObject needs, for example a List of Skill, with no owner
     * type.
     */
    public ParameterizedType newParameterizedType(Type rawType, Type typeArgs) {
        return $Gson$Types.newParameterizedTypeWithOwner(null, rawType, typeArgs);
    }

    public List<Skill> parseScheduleItems(String jsonPartial) {
        Gson gson = new Gson();


        Type type = new TypeToken<List<Skill>>(){}.getType();

        // Gson returns null for empty input, so an empty list is used instead.
        List<Skill> skillsList = gson.fromJson(jsonPartial, type);
        if (skillsList == null) {
            skillsList = new ArrayList<Skill>();
        }

        for (Skill s : skillsList) {
            // An id of 0 counts as unset and is replaced with a random one, while non-zero ids are
            // kept.
            if (s.id == 0) {
                s.id = VoiceCommandTextHelper.randomId();
            }
        }

        return skillsList;
    }
}
