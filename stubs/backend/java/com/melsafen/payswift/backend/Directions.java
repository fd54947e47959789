/*
 * Part of the stand-in for the PaySwift backend (see Backend): it stands in for the Google
 * Directions service. The route runs from the origin through the waypoints, in the order given,
 * to the destination as straight segments, one leg per segment, in the Directions reply shape
 * (routes[0].legs[].steps[].polyline.points as encoded polylines, the only part the app reads).
 */
package com.melsafen.payswift.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Directions {
    /** Segments are drawn with a point every 0.02 degrees (about 2 km), so they stay straight on the map. */
    private static final double STEP = 0.02;

    private Directions() {
    }

    static JSONObject route(Map<String, String> params) throws JSONException {
        double[] origin = point(params.get("origin"));
        double[] destination = point(params.get("destination"));
        if (origin == null || destination == null) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        List<double[]> stops = new ArrayList<>();
        stops.add(origin);
        String waypoints = params.get("waypoints");
        if (waypoints != null) {
            for (String waypoint : waypoints.split("\\|")) {
                double[] stop = point(waypoint.replace("via:", ""));
                if (stop != null) {
                    stops.add(stop);
                }
            }
        }
        stops.add(destination);

        JSONArray legs = new JSONArray();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i);
            double[] to = stops.get(i + 1);
            List<double[]> line = new ArrayList<>();
            int parts = (int) Math.max(1, Math.ceil(Math.max(Math.abs(to[0] - from[0]), Math.abs(to[1] - from[1])) / STEP));
            for (int k = 0; k <= parts; k++) {
                line.add(new double[]{from[0] + (to[0] - from[0]) * k / parts, from[1] + (to[1] - from[1]) * k / parts});
            }
            JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", encode(line)));
            legs.put(new JSONObject().put("steps", new JSONArray().put(step)));
        }
        JSONObject route = new JSONObject().put("legs", legs);
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The encoded polyline format of the Google Maps APIs. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
