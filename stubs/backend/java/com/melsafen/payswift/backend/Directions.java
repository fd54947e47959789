/*
 * Part of the stand-in for the PaySwift backend (see Backend): it stands in for the Google
 * Directions service. The route runs from the origin through the waypoints, in the order given,
 * to the destination as straight segments, one leg per segment, in the Directions reply shape
 * (routes[0].legs[].steps[].polyline.points as encoded polylines).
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
        List<double[]> overview = new ArrayList<>();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i);
            double[] to = stops.get(i + 1);
            List<double[]> line = new ArrayList<>();
            int parts = (int) Math.max(1, Math.ceil(Math.max(Math.abs(to[0] - from[0]), Math.abs(to[1] - from[1])) / STEP));
            for (int k = 0; k <= parts; k++) {
                line.add(new double[]{from[0] + (to[0] - from[0]) * k / parts, from[1] + (to[1] - from[1]) * k / parts});
            }
            overview.addAll(line);
            long metres = Math.round(distance(from, to));
            JSONObject step = new JSONObject()
                    .put("travel_mode", "DRIVING")
                    .put("html_instructions", "Drive straight on")
                    .put("start_location", location(from))
                    .put("end_location", location(to))
                    .put("distance", distanceText(metres))
                    .put("duration", durationText(metres))
                    .put("polyline", new JSONObject().put("points", encode(line)));
            legs.put(new JSONObject()
                    .put("start_location", location(from))
                    .put("end_location", location(to))
                    .put("distance", distanceText(metres))
                    .put("duration", durationText(metres))
                    .put("steps", new JSONArray().put(step)));
        }
        JSONObject route = new JSONObject()
                .put("summary", "Straight route")
                .put("legs", legs)
                .put("overview_polyline", new JSONObject().put("points", encode(overview)));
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

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    private static JSONObject distanceText(long metres) throws JSONException {
        return new JSONObject().put("text", String.format("%.1f km", metres / 1000.0)).put("value", metres);
    }

    /** At 60 km/h. */
    private static JSONObject durationText(long metres) throws JSONException {
        long seconds = metres * 60 / 1000;
        return new JSONObject().put("text", (seconds / 3600) + " hours " + (seconds % 3600 / 60) + " mins").put("value", seconds);
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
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
