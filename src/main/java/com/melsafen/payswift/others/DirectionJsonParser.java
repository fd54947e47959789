package com.melsafen.payswift.others;

import com.melsafen.payswift.util.CommonUtill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Directions reply into the points of its routes.
 */
public class DirectionJsonParser {

    /**
     * Returns one list per entry of "routes", holding the decoded points of every
     * legs[].steps[].polyline.points of that route in order, each as a map with "lat" and "lng"
     * decimal strings. A reply that cannot be read yields the routes decoded before the error.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        path.addAll(decodePoly(polyline));
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            CommonUtill.write("Directions reply not readable: " + e.getMessage());
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format: each value is a zig-zag encoded difference from
     * the previous one, in 1e-5 degrees, written as 5-bit chunks plus 63, with 0x20 marking that
     * another chunk follows. For example "_p~iF~ps|U" is the point 38.5, -120.2.
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> poly = new ArrayList<>();
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int shift = 0;
            int result = 0;
            int b;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < length);
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                if (index >= length) {
                    return poly;
                }
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            HashMap<String, String> point = new HashMap<>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            poly.add(point);
        }
        return poly;
    }
}
