/*
 * Keeps the app's country list, fetched from a server or read from a cache file named
 * country_list_new in the download directory. requestCountryList starts an HTTP request whose
 * reply arrives in onResult. onResult saves a non-empty list to the cache file, rebuilds the
 * code-to-Country map and reports onCountriesReceived to listeners. loadCountriesFromCache fills
 * the same map from the file and reports onCountriesLoaded. getCountryName keeps a separate
 * mobile-code-to-name map, built lazily from the same file, and registered listeners stay until
 * removed while pending listeners are notified once and cleared.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryManager implements HttpUtils.ResultCallback {

    private ArrayList<CountryListener> listeners = new ArrayList<>();

    private ArrayList<CountryListener> pendingListeners = new ArrayList<>();

    private static CountryManager instance;

    /**
     * Filled by onResult and loadCountriesFromCache; a later entry with the same code replaces an
     * earlier one.
     */
    private Map<Integer, Country> countriesByCode = new HashMap<>();
    /**
     * Null until getCountryName first runs; once filled, it is not refreshed when onResult writes
     * a newer file.
     */
    private Map<Integer, String> mobileCodeNames;

    private CountryManager() {
    }

    public static CountryManager getInstance() {
        if (instance == null) {
            synchronized (CountryManager.class) {
                if (instance == null) {
                    instance = new CountryManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(int statusCode, String result, int requestCode, Object tag) {
        // Only HTTP 200 is handled; any other status, or JSON that fails to parse, notifies no
        // listener.
        if (statusCode == 200) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing rescode counts as failure, and listeners are then still told, with
                // success false and an empty list.
                boolean success = json.has("rescode") && json.getInt("rescode") == 200;
                // Request code 1 is the one requestCountryList sends; tag is cast to int and
                // passed to listeners as their requestCode.
                if (requestCode == 1) {
                    ArrayList<Country> countries = new ArrayList<Country>();
                    if (success) {
                        JSONArray array = json.getJSONArray("countryList");
                        String listContent = array.toString();
                        if (array != null && array.length() > 0) {
                            // The raw array is cached before parsing, and the map is cleared only
                            // for a non-empty array, so an empty reply keeps the previous
                            // countries.
                            FileUtil.saveStringToFile(new File(FileUtil.downloadPath(), "country_list_new"), listContent, false);
                            countriesByCode.clear();
                            for (int i = 0, length = array.length(); i < length; i++) {
                                final Country country = Country.parseCountryFromJson(array.getJSONObject(i));
                                countries.add(country);
                                countriesByCode.put(country.code, country);
                            }
                        }
                    }
                    for (CountryListener listener : listeners) {
                        listener.onCountriesReceived(success, countries, (int) tag);
                    }
                    for (CountryListener listener : pendingListeners) {
                        listener.onCountriesReceived(success, countries, (int) tag);
                    }
                    pendingListeners.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Country getCountryByCode(int code) {
        return countriesByCode.get(code);
    }

    public String getCountryName(int mobileCode) {
        // An empty map counts as not loaded, so if the file is missing or empty the file check
        // repeats on each call and null is returned.
        if (mobileCodeNames == null || mobileCodeNames.isEmpty()) {
            final File countriesFile = new File(FileUtil.downloadPath(), "country_list_new");
            mobileCodeNames = new HashMap<>();
            if (countriesFile.exists()) {
                try {
                    String listContent = FileUtil.readFile(countriesFile, false);
                    JSONArray array = new JSONArray(listContent);
                    if (array.length() > 0) {
                        for (int i = 0, length = array.length(); i < length; i++) {
                            Country country = Country.parseCountryFromJson(array.getJSONObject(i));
                            mobileCodeNames.put(country.mobileCode, country.name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The lookup is keyed by mobileCode, not by the code used in countriesByCode.
        return mobileCodeNames.get(mobileCode);
    }

    public void addListener(CountryListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void requestCountryList(int requestCode) {
        // The 1 routes the reply into onResult's country-list branch.
        HttpUtils.request(UrlConfig.countryUrl, "get_country_code", HttpUtils.HttpMethod.GET,
                null, this, 1, requestCode);
    }

    public boolean loadCountriesFromCache(int requestCode) {
        final File countriesFile = new File(FileUtil.downloadPath(), "country_list_new");
        ArrayList<Country> countries = new ArrayList<>();
        boolean hasCache = false;
        // Listeners are told even when no file exists, with false and an empty list.
        if (countriesFile.exists()) {
            try {
                String listContent = FileUtil.readFile(countriesFile, false);
                JSONArray array = new JSONArray(listContent);
                if (array.length() > 0) {
                    countriesByCode.clear();
                    // A non-empty cached list counts as a cache hit even if an entry fails to parse
                    hasCache = true;
                    for (int i = 0, length = array.length(); i < length; i++) {
                        Country country = Country.parseCountryFromJson(array.getJSONObject(i));
                        countries.add(country);
                        countriesByCode.put(country.code, country);
                    }
                }
            } catch (JSONException e) {
                // A parse failure partway through leaves a partial list and map, which are still
                // reported with hasCache true.
                e.printStackTrace();
            }
        }
        for (CountryListener listener : listeners) {
            listener.onCountriesLoaded(hasCache, countries, requestCode);
        }
        for (CountryListener listener : pendingListeners) {
            listener.onCountriesLoaded(hasCache, countries, requestCode);
        }
        pendingListeners.clear();
        return hasCache;
    }

    public void removeListener(CountryListener listener) {
        listeners.remove(listener);
    }

    public interface CountryListener {
        void onCountriesLoaded(boolean success, ArrayList<Country> countries, int requestCode);
        void onCountriesReceived(boolean success, ArrayList<Country> countries, int requestCode);
    }
}
