/*
 * Stand-in for the device's geocoder, which is the host's service and can't answer here: a
 * Robolectric shadow of android.location.Geocoder (registered with shadows= in
 * robolectric.properties, in place of Robolectric's own) that resolves the backend's city names,
 * from the same seed file stubs/backend/data/cities.json, to their coordinates and reverse-resolves
 * a point to the nearest of those cities.
 */
package com.melsafen.payswift.host;

import android.location.Address;
import android.location.Geocoder;

import com.melsafen.payswift.backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowHostGeocoder {
    private static List<JSONObject> cities;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The cities whose name is the one asked (any case) or is part of it, e.g. "Pune, Maharashtra". */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String asked = locationName.trim().toLowerCase(Locale.ROOT);
        List<Address> exact = new ArrayList<>();
        List<Address> partial = new ArrayList<>();
        for (JSONObject city : cities()) {
            String name = city.optString("name").toLowerCase(Locale.ROOT);
            if (name.equals(asked)) {
                exact.add(address(city));
            } else if (!asked.isEmpty() && (asked.contains(name) || name.startsWith(asked))) {
                partial.add(address(city));
            }
        }
        exact.addAll(partial);
        return exact.subList(0, Math.min(maxResults, exact.size()));
    }

    /** The city nearest the point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject city : cities()) {
            double dLat = city.optDouble("latitude") - latitude;
            double dLng = (city.optDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = city;
            }
        }
        if (nearest != null && maxResults > 0) {
            found.add(address(nearest));
        }
        return found;
    }

    private static Address address(JSONObject city) {
        String name = city.optString("name");
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(name);
        address.setLocality(name);
        address.setAdminArea(city.optString("state"));
        address.setPostalCode(city.optString("pin"));
        address.setCountryName("India");
        address.setCountryCode("IN");
        address.setAddressLine(0, name + ", " + city.optString("state") + " " + city.optString("pin") + ", India");
        address.setLatitude(city.optDouble("latitude"));
        address.setLongitude(city.optDouble("longitude"));
        return address;
    }

    private static synchronized List<JSONObject> cities() {
        if (cities == null) {
            try {
                JSONArray all = new JSONArray(Backend.readData("cities.json"));
                cities = new ArrayList<>();
                for (int i = 0; i < all.length(); i++) {
                    cities.add(all.getJSONObject(i));
                }
            } catch (JSONException e) {
                throw new IllegalStateException("cities.json: " + e.getMessage(), e);
            }
        }
        return cities;
    }
}
