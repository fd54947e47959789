/*
 * Part of the stand-in for the PaySwift backend service (see Backend): the addresses under /api/,
 * each computed from the request and the state held for the run. Every reply is JSON with
 * "status" ("success" or "fail"), "message" and "data" in the shape the app's callbacks read.
 */
package com.melsafen.payswift.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api keeps all server state in memory for one run. The reference arrays are read once in the
 * constructor, and lists of users, vehicles, transactions, subscriptions and notifications grow as
 * requests arrive. Each record id is its 1-based position at creation, as a string. No shown code
 * removes a record, so ids stay unique. handle and netBankingPage are synchronized, so the plain
 * lists and HashMaps are only touched under the instance lock. files is a package-visible
 * ConcurrentHashMap, so it can be read without that lock.
 */
final class Api {
    /**
     * Degrees added on every side of the route's latitude/longitude box in tollList. Example:
     * start 12.9,77.5 and end 13.1,77.7 give a box of latitude 12.85..13.15 and longitude
     * 77.45..77.75.
     */
    private static final double BOX_MARGIN = 0.05;
    /**
     * Format of the addedon and created_on stamps: 24-hour clock, to the second.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Reference arrays that stay unchanged after loading: tollList and netBankingList add fields
     * only to copies, and cityList sorts a separate list.
     */
    private final JSONArray cities;
    private final JSONArray plazas;
    private final JSONArray vehicleTypes;
    private final JSONArray plans;
    private final JSONArray netBanks;
    private final JSONArray banks;
    /**
     * The three static pages, keyed by the variable_name that staticContent receives.
     */
    private final Map<String, String> pages = new HashMap<>();

    /**
     * User records with all values stored as strings except wallet_amount. Accounts made by
     * socialSignup have an empty password, which makes both login's password path and
     * changePassword fail for them.
     */
    private final List<JSONObject> users = new ArrayList<>();
    /**
     * Vehicles of all users together. Each one's owner is its id_user field.
     */
    private final List<JSONObject> vehicles = new ArrayList<>();
    /**
     * Both toll and subscription payments go here, told apart by of_toll "true" or "false". txnid
     * is kept unique across the whole list.
     */
    private final List<JSONObject> transactions = new ArrayList<>();
    private final List<JSONObject> subscriptions = new ArrayList<>();
    /**
     * Per-user notifications. Each starts "unread", and markNotification changes its status.
     */
    private final List<JSONObject> notifications = new ArrayList<>();
    /** The OTP last sent to each mobile number. */
    private final Map<String, String> otps = new HashMap<>();
    /** Files it serves (QR codes, uploaded pictures), by path. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * One generator shared by OTPs and temporary passwords.
     */
    private final Random random = new Random();

    /**
     * Reads the six data files. A JSON parse error becomes an IllegalStateException, so a bad file
     * stops construction instead of failing on some later request.
     */
    Api() {
        try {
            cities = new JSONArray(Backend.readData("cities.json"));
            plazas = new JSONArray(Backend.readData("toll_plazas.json"));
            vehicleTypes = new JSONArray(Backend.readData("vehicle_types.json"));
            plans = new JSONArray(Backend.readData("subscription_plans.json"));
            netBanks = new JSONArray(Backend.readData("netbanking_banks.json"));
            banks = new JSONArray(Backend.readData("banks.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("PaySwift backend data: " + e.getMessage(), e);
        }
        // Pages are kept as raw HTML text and are not parsed.
        for (String page : new String[]{"about_us", "terms_use", "privacy_policy"}) {
            pages.put(page, Backend.readData("pages/" + page + ".html"));
        }
    }

    /**
     * Maps the address name to its method. An unknown name gives a fail reply, not an exception.
     * base is put directly in front of relative paths such as "qr/PS000007.png" with no separator
     * added.
     */
    synchronized JSONObject handle(String name, JSONObject in, Map<String, Backend.Upload> uploads, String base) throws JSONException {
        switch (name) {
            case "signup_send_otp": return signupSendOtp(in);
            case "resend_otp": return resendOtp(in);
            case "verify_otp": return verifyOtp(in);
            case "login": return login(in);
            case "fb_login": return fbLogin(in);
            case "social_signup": return socialSignup(in);
            case "forgot_password": return forgotPassword(in);
            case "change_password": return changePassword(in);
            case "get_profile": return getProfile(in);
            case "update_profile": return updateProfile(in, uploads, base);
            case "swift_code": return swiftCode(in, base);
            case "city_list": return cityList();
            case "vehicle_type_list": return ok("Vehicle types.", vehicleTypes);
            case "add_vehicle": return addVehicle(in);
            case "vehicle_list": return vehicleList(in);
            case "vehicle_info": return vehicleInfo(in);
            case "toll_list": return tollList(in);
            case "payment_toll": return paymentToll(in);
            case "transaction_list": return transactionList(in);
            case "cancel_transaction": return cancelTransaction(in);
            case "wallet_balance": return walletBalance(in);
            case "available_subscription": return availableSubscription();
            case "current_subscription": return currentSubscription(in);
            case "update_subscription": return updateSubscription(in);
            case "notification_list": return notificationList(in);
            case "mark_notification": return markNotification(in);
            case "app_setting": return appSetting(in);
            case "static_content": return staticContent(in);
            case "contact_us": return contactUs(in);
            case "netbanking_list": return netBankingList(base);
            case "bank_list": return ok("Banks.", banks);
            default: return fail("Unknown address: " + name);
        }
    }

    // ---- sign-up, login and passwords

    private JSONObject signupSendOtp(JSONObject in) throws JSONException {
        // optString gives "" for a missing key, so a missing number is caught by the isEmpty check
        // as well.
        String mobile = in.optString("mobile_number").trim();
        if (mobile.isEmpty()) {
            return fail("Please enter mobile number.");
        }
        if (byMobile(mobile) != null) {
            return fail("This mobile number is already registered.");
        }
        // byEmail returns null for an empty email, so a sign-up without an email passes this
        // check.
        if (byEmail(in.optString("email")) != null) {
            return fail("This email is already registered.");
        }
        // sendOtp overwrites any earlier code for this number, so only the newest code verifies.
        sendOtp(mobile);
        return ok("OTP has been sent to your mobile number.", null);
    }

    private JSONObject resendOtp(JSONObject in) throws JSONException {
        String mobile = in.optString("mobile_number").trim();
        if (mobile.isEmpty()) {
            return fail("Please enter mobile number.");
        }
        // With an id_user, this is a number change on an existing account. The number may belong
        // to that user or to no one, but not to another user.
        if (!in.optString("id_user").isEmpty()) {
            JSONObject user = user(in);
            if (user == null) {
                return fail("User not found.");
            }
            JSONObject owner = byMobile(mobile);
            if (owner != null && owner != user) {
                return fail("This mobile number is already registered with another account.");
            }
        }
        sendOtp(mobile);
        return ok("OTP has been sent to " + mobile + ".", null);
    }

    private JSONObject verifyOtp(JSONObject in) throws JSONException {
        String mobile = in.optString("mobile_number").trim();
        String otp = in.optString("otp").trim();
        // An empty otp never matches. A number with no stored code also fails, because
        // equals(null) is false.
        if (otp.isEmpty() || !otp.equals(otps.get(mobile))) {
            return fail("Invalid OTP. Please try again.");
        }
        // is_edit_profile "1" changes the number of an existing user instead of creating a new
        // one.
        if ("1".equals(in.optString("is_edit_profile"))) {
            JSONObject user = user(in);
            if (user == null) {
                return fail("User not found.");
            }
            JSONObject owner = byMobile(mobile);
            if (owner != null && owner != user) {
                return fail("This mobile number is already registered with another account.");
            }
            // The code is dropped only after the ownership check passes, so a failed check leaves
            // it usable for a retry.
            otps.remove(mobile);
            user.put("mobile_number", mobile);
            return ok("Mobile number updated successfully.", loginData(user));
        }
        // Checks again at verify time, because another sign-up may have taken the number or email
        // after the OTP was sent.
        if (byMobile(mobile) != null) {
            return fail("This mobile number is already registered.");
        }
        if (byEmail(in.optString("email")) != null) {
            return fail("This email is already registered.");
        }
        otps.remove(mobile);
        // The password is stored exactly as sent, and newUser also queues a welcome notification.
        JSONObject user = newUser(in, mobile, in.optString("password"));
        return ok("Registered successfully. Please login.", loginData(user));
    }

    private JSONObject login(JSONObject in) throws JSONException {
        // social() turns "0" and blanks into "", so a request carrying "0" falls through to the
        // next way of logging in.
        String google = social(in.optString("google_id"));
        String facebook = social(in.optString("facebook_id"));
        JSONObject user;
        // Order of precedence: google_id, then facebook_id, then mobile_email with password. A
        // social login checks no password.
        if (!google.isEmpty()) {
            user = find(users, "google_id", google);
            if (user == null) {
                return fail("This Google account is not registered.");
            }
        } else if (!facebook.isEmpty()) {
            user = find(users, "facebook_id", facebook);
            if (user == null) {
                return fail("This Facebook account is not registered.");
            }
        } else {
            String id = in.optString("mobile_email").trim();
            // Mobile is looked up before email. If the text is one user's number and another
            // user's email, the number's owner is chosen.
            user = byMobile(id) != null ? byMobile(id) : byEmail(id);
            if (user == null) {
                return fail("This mobile number or email is not registered.");
            }
            // An empty stored password marks a social-only account. Such an account never passes
            // here, even when the request also sends an empty password.
            if (user.optString("password").isEmpty() || !user.optString("password").equals(in.optString("password"))) {
                return fail("Incorrect password.");
            }
        }
        return ok("Login successful.", loginData(user));
    }

    private JSONObject fbLogin(JSONObject in) throws JSONException {
        // find returns null for an empty id, so a missing or "0" facebook_id always gives the
        // not-registered reply.
        JSONObject user = find(users, "facebook_id", social(in.optString("facebook_id")));
        if (user == null) {
            return fail("This Facebook account is not registered.");
        }
        return ok("Login successful.", loginData(user));
    }

    private JSONObject socialSignup(JSONObject in) throws JSONException {
        String google = social(in.optString("google_id"));
        String facebook = social(in.optString("facebook_id"));
        if (google.isEmpty() && facebook.isEmpty()) {
            return fail("A Facebook or Google account is needed.");
        }
        // find never matches an empty value, so an absent google_id or facebook_id is not treated
        // as a clash.
        if (find(users, "google_id", google) != null || find(users, "facebook_id", facebook) != null) {
            return fail("This account is already registered.");
        }
        if (byEmail(in.optString("email")) != null) {
            return fail("This email is already registered.");
        }
        // The mobile number may be empty here. byMobile("") is null, so several social accounts
        // can share the empty number.
        String mobile = in.optString("mobile_number").trim();
        if (byMobile(mobile) != null) {
            return fail("This mobile number is already registered.");
        }
        // The empty password blocks password login until forgotPassword sets one.
        JSONObject user = newUser(in, mobile, "");
        user.put("facebook_id", facebook).put("google_id", google);
        return ok("Registered successfully.", loginData(user));
    }

    private JSONObject forgotPassword(JSONObject in) throws JSONException {
        String id = in.optString("mobile_email").trim();
        JSONObject user = byMobile(id) != null ? byMobile(id) : byEmail(id);
        if (user == null) {
            return fail("This mobile number or email is not registered.");
        }
        String password;
        // Draws 8 characters from a 56-character alphabet that leaves out I, O, l, o, 0 and 1. It
        // redraws until the result has a lowercase letter, an uppercase letter and a digit. The
        // 8–15 length in the pattern always holds for 8 characters.
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(56)));
            }
            password = sb.toString();
        } while (!password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,15}$"));
        user.put("password", password);
        // The channel follows what was typed: an id containing "@" gets the e-mail form, anything
        // else the SMS form with the stored number.
        String to = id.contains("@") ? "E-mail to " + user.optString("email") : "SMS to " + user.optString("mobile_number");
        Backend.send(to + ": Your PaySwift temporary password is " + password + ". Please change it after login.");
        return ok("A temporary password has been sent to " + id + ".", null);
    }

    private JSONObject changePassword(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        // Checked against the stored password. An account with an empty password always fails
        // here.
        if (user.optString("password").isEmpty() || !user.optString("password").equals(in.optString("password"))) {
            return fail("Current password is incorrect.");
        }
        // The new password is only checked for being non-empty and equal to conf_password. It is
        // not held to the pattern that forgotPassword uses.
        String password = in.optString("new_password");
        if (password.isEmpty()) {
            return fail("Please enter a new password.");
        }
        if (!password.equals(in.optString("conf_password"))) {
            return fail("New password and confirm password do not match.");
        }
        user.put("password", password);
        return ok("Password changed successfully.", null);
    }

    // ---- profile and PaySwift code

    private JSONObject getProfile(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        return ok("Profile details.", profile(user));
    }

    private JSONObject updateProfile(JSONObject in, Map<String, Backend.Upload> uploads, String base) throws JSONException {
        // Its client reads a "data" object in every reply, failures too.
        JSONObject user = user(in);
        if (user == null) {
            // fail() already sets data to an empty array; this put replaces it with an empty
            // object.
            return fail("User not found.").put("data", new JSONObject());
        }
        String email = in.optString("email").trim();
        JSONObject owner = byEmail(email);
        // owner == user lets a user resubmit their own email. An empty email finds no owner.
        if (owner != null && owner != user) {
            return fail("This email is already registered with another account.").put("data", new JSONObject());
        }
        String mobile = in.optString("mobile_number").trim();
        owner = byMobile(mobile);
        if (owner != null && owner != user) {
            return fail("This mobile number is already registered with another account.").put("data", new JSONObject());
        }
        // Only keys present in the request are written. name and mobile_number keep their old
        // values when sent blank, but the other fields can be cleared to "".
        for (String key : new String[]{"name", "email", "mobile_number", "dob", "address", "gender"}) {
            String value = in.optString(key).trim();
            boolean required = key.equals("name") || key.equals("mobile_number");
            if (in.has(key) && !(required && value.isEmpty())) {
                user.put(key, value);
            }
        }
        Backend.Upload picture = uploads.get("profile_pic");
        // A missing or zero-byte upload leaves profile_pic as it was.
        if (picture != null && picture.data.length > 0) {
            String name = picture.fileName.toLowerCase();
            // Nothing in the shown code removes from files, so files.size()+1 grows with every new
            // file and each upload gets a new path. Example: user 3 with 4 files stored gets
            // "uploads/profile_3_5.jpg". Any name not ending in .png, in any letter case, is
            // stored as .jpg.
            String path = "uploads/profile_" + user.optString("id_user") + "_" + (files.size() + 1) + (name.endsWith(".png") ? ".png" : ".jpg");
            // The files key has a leading slash, while the URL given back is base plus the path
            // without it.
            files.put("/" + path, picture.data);
            user.put("profile_pic", base + path);
        }
        return ok("Profile updated successfully.", profile(user));
    }

    private JSONObject swiftCode(JSONObject in, String base) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        // Builds the code from the numeric id: id "7" gives "PS000007". parseInt works because
        // newUser makes ids from integers.
        String code = String.format("PS%06d", Integer.parseInt(user.optString("id_user")));
        String path = "qr/" + code + ".png";
        // The PNG is made on the first request only; later calls reuse the cached bytes.
        if (!files.containsKey("/" + path)) {
            files.put("/" + path, qrPng(code));
        }
        return ok("Your PaySwift code.", base + path);
    }

    /** A PNG of the QR code for text. */
    static byte[] qrPng(String text) {
        // Asks for a 300×300 QR matrix with a 2-module quiet zone. The image takes the matrix's
        // own width and height. Set modules are painted black and all others white. Any encoding
        // or writing error becomes an IllegalStateException.
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("QR code for " + text + ": " + e, e);
        }
    }

    // ---- cities, vehicles and tolls

    private JSONObject cityList() throws JSONException {
        // Sorts a fresh list holding the same objects by name, ignoring case. The loaded cities
        // array keeps its file order.
        List<JSONObject> list = list(cities);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("name").compareToIgnoreCase(b.optString("name"));
            }
        });
        return ok("Cities.", new JSONArray(list));
    }

    private JSONObject addVehicle(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        // Trimmed and upper-cased, so " ka01ab1234" and "KA01AB1234" count as the same vehicle.
        String number = in.optString("vehicle_number").trim().toUpperCase();
        if (number.isEmpty()) {
            return fail("Enter vehicle number.");
        }
        // A known vehicle_id supplies the type name and its id. Otherwise the free-text
        // vehicle_type is used and id_vehicle_type is left "".
        JSONObject type = find(list(vehicleTypes), "id", in.optString("vehicle_id"));
        String typeName = type != null ? type.optString("vehicle_type") : in.optString("vehicle_type").trim();
        if (typeName.isEmpty()) {
            return fail("Enter vehicle type.");
        }
        // Duplicates are refused only within one user; two users can each add the same number.
        for (JSONObject vehicle : vehicles) {
            if (vehicle.optString("id_user").equals(user.optString("id_user")) && vehicle.optString("vehicle_number").equals(number)) {
                return fail("This vehicle is already added.");
            }
        }
        // vehicle_id is the list size plus one, e.g. the fourth vehicle added by anyone gets "4".
        JSONObject vehicle = new JSONObject()
                .put("vehicle_id", String.valueOf(vehicles.size() + 1))
                .put("id_user", user.optString("id_user"))
                .put("vehicle_number", number)
                .put("vehicle_type", typeName)
                .put("id_vehicle_type", type != null ? type.optString("id") : "");
        vehicles.add(vehicle);
        return ok("Vehicle added successfully.", vehicle);
    }

    private JSONObject vehicleList(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        JSONArray data = new JSONArray();
        for (JSONObject vehicle : vehicles) {
            if (vehicle.optString("id_user").equals(user.optString("id_user"))) {
                data.put(vehicle);
            }
        }
        return ok(data.length() == 0 ? "No vehicle added yet." : "Vehicles.", data);
    }

    private JSONObject vehicleInfo(JSONObject in) throws JSONException {
        // Looks the vehicle up by vehicle_id alone; the request's id_user is not read.
        JSONObject vehicle = find(vehicles, "vehicle_id", in.optString("vehicle_id"));
        if (vehicle == null) {
            return fail("Vehicle not found.");
        }
        return ok("Vehicle details.", vehicle);
    }

    private JSONObject tollList(JSONObject in) throws JSONException {
        // The category names the plaza field that holds the fare. A blank category defaults to the
        // single-journey field of category 1.
        String key = in.optString("vehicle_category");
        if (key.isEmpty()) {
            key = "vehicle_category_1_single_journey";
        }
        // Only the first plaza is checked for the key. An empty plaza list skips the check.
        if (plazas.length() > 0 && !plazas.getJSONObject(0).has(key)) {
            return fail("Unknown vehicle category.");
        }
        final double startLat;
        final double startLng;
        double minLat, maxLat, minLng, maxLng;
        // A missing coordinate arrives as "", and parseDouble throws NumberFormatException for it.
        // So any missing or non-numeric start or end value gives the select-city reply.
        try {
            startLat = Double.parseDouble(in.optString("start_lat"));
            startLng = Double.parseDouble(in.optString("start_long"));
            double endLat = Double.parseDouble(in.optString("end_lat"));
            double endLng = Double.parseDouble(in.optString("end_long"));
            minLat = Math.min(startLat, endLat);
            maxLat = Math.max(startLat, endLat);
            minLng = Math.min(startLng, endLng);
            maxLng = Math.max(startLng, endLng);
            // The via city widens the box only when both its coordinates are given. One coordinate
            // alone is ignored.
            if (!in.optString("via_city_latitude").isEmpty() && !in.optString("via_city_longitude").isEmpty()) {
                double viaLat = Double.parseDouble(in.optString("via_city_latitude"));
                double viaLng = Double.parseDouble(in.optString("via_city_longitude"));
                minLat = Math.min(minLat, viaLat);
                maxLat = Math.max(maxLat, viaLat);
                minLng = Math.min(minLng, viaLng);
                maxLng = Math.max(maxLng, viaLng);
            }
        } catch (NumberFormatException e) {
            return fail("Please select start and end city.");
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < plazas.length(); i++) {
            JSONObject plaza = plazas.getJSONObject(i);
            double lat = plaza.getDouble("toll_latitude");
            double lng = plaza.getDouble("toll_longitude");
            // Inclusive box test with the margin on each side. In the example under BOX_MARGIN, a
            // plaza at 13.14,77.46 is kept and one at 13.2,77.6 is not.
            if (lat >= minLat - BOX_MARGIN && lat <= maxLat + BOX_MARGIN && lng >= minLng - BOX_MARGIN && lng <= maxLng + BOX_MARGIN) {
                // Adds the id to a copy so the loaded plaza is not changed. id_toll_plaza is the
                // plaza's 1-based place in the file, so it is the same on every call.
                found.add(new JSONObject(plaza.toString()).put("id_toll_plaza", String.valueOf(i + 1)));
            }
        }
        // Nearest the start first, so that the tolls come in the order the route meets them.
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Compares squared differences in degrees from the start point. No square root is
                // taken because only the order is used.
                return Double.compare(squareDistance(a), squareDistance(b));
            }

            private double squareDistance(JSONObject plaza) {
                double dLat = plaza.optDouble("toll_latitude") - startLat;
                double dLng = plaza.optDouble("toll_longitude") - startLng;
                return dLat * dLat + dLng * dLng;
            }
        });
        // The chosen category key, default included, is echoed beside data at the top level of the
        // reply.
        return ok(found.isEmpty() ? "No toll plaza found on this route." : found.size() + " toll plazas found.", new JSONArray(found))
                .put("vehicle_category", key);
    }

    // ---- payments, wallet and subscriptions

    private JSONObject paymentToll(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        // whole("99.5") is 100 and whole("abc") is -1, so a bad or non-positive amount fails this
        // check.
        int amount = whole(in.optString("amount"));
        if (amount <= 0) {
            return fail("Invalid amount.");
        }
        String txnid = in.optString("txnid").trim();
        // The txnid must be new among all transactions, subscription payments included.
        if (txnid.isEmpty() || find(transactions, "txnid", txnid) != null) {
            return fail(txnid.isEmpty() ? "Payment id is missing." : "This payment is already recorded.");
        }
        // of_toll "true" is what later lets cancelTransaction accept this record.
        JSONObject transaction = transaction(user, txnid, amount, "true", in.optString("payment_source"));
        // Route fields are copied as sent, and toll_data overwrites the "" that transaction() set.
        for (String key : new String[]{"toll_data", "vehicle_category", "vehicle_type", "trip_type", "start_city", "end_city"}) {
            transaction.put(key, in.optString(key));
        }
        // The notification is recorded whatever the user's on/off notification setting.
        notify(user, "Your toll payment of Rs. " + amount + " from " + in.optString("start_city") + " to "
                + in.optString("end_city") + " is successful. Transaction ID: " + txnid + ".");
        return ok("Transaction has been done successfully.", transaction);
    }

    private JSONObject transactionList(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        // A transaction cancelled later stays in the list with status "cancelled".
        JSONArray data = newestFirst(transactions, user);
        return ok(data.length() == 0 ? "No transactions yet." : "Transactions.", data);
    }

    private JSONObject cancelTransaction(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        JSONObject transaction = find(transactions, "txnid", in.optString("txnid").trim());
        // Another user's transaction gets the same reply as a missing one.
        if (transaction == null || !transaction.optString("id_user").equals(user.optString("id_user"))) {
            return fail("Transaction not found.");
        }
        if (transaction.optString("status").equals("cancelled")) {
            return fail("This transaction is already cancelled.");
        }
        // Subscription payments carry of_toll "false" and are refused here.
        if (!transaction.optString("of_toll").equals("true")) {
            return fail("Only toll payments can be cancelled.");
        }
        int amount = transaction.getInt("amount");
        transaction.put("status", "cancelled");
        // The refund is added to the wallet and no new transaction is written. Example: wallet 0,
        // amount 120 gives wallet 120.
        user.put("wallet_amount", user.getInt("wallet_amount") + amount);
        notify(user, "Your toll payment " + transaction.optString("txnid") + " is cancelled and Rs. " + amount + " is credited to your wallet.");
        return ok("Transaction cancelled. Rs. " + amount + " is credited to your wallet.", new JSONArray());
    }

    private JSONObject walletBalance(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        // data is an array holding one object, not a bare object.
        return ok("Wallet balance.", new JSONArray().put(new JSONObject().put("wallet_amount", user.getInt("wallet_amount"))));
    }

    private JSONObject availableSubscription() throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < plans.length(); i++) {
            // plan() dates each listed plan from today, so the dates shown are those a purchase
            // made now would get.
            data.put(plan(plans.getJSONObject(i)));
        }
        return ok("Subscription plans.", data);
    }

    private JSONObject currentSubscription(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        JSONArray data = newestFirst(subscriptions, user);
        return ok(data.length() == 0 ? "No subscription yet." : "Your subscriptions.", data);
    }

    private JSONObject updateSubscription(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        JSONObject plan = find(list(plans), "id_subscription", in.optString("id_subscription"));
        if (plan == null) {
            return fail("Subscription plan not found.");
        }
        // The paid amount is rounded before comparing, so "499.00" matches a 499 plan.
        if (whole(in.optString("amount_subscription")) != plan.getInt("amount")) {
            return fail("The amount paid does not match the plan.");
        }
        String txnid = in.optString("txnid").trim();
        if (txnid.isEmpty() || find(transactions, "txnid", txnid) != null) {
            return fail(txnid.isEmpty() ? "Payment id is missing." : "This payment is already recorded.");
        }
        // The subscription runs from today to today plus the plan's days. Example: a 30-day plan
        // ends 30 calendar days later.
        JSONObject subscription = plan(plan).put("id_user", user.optString("id_user")).put("txnid", txnid);
        subscriptions.add(subscription);
        // Logged with of_toll "false", so this payment can never be cancelled. The record is kept
        // in transactions, and the returned object is not used.
        transaction(user, txnid, plan.getInt("amount"), "false", in.optString("payment_source"));
        notify(user, "Your subscription " + plan.optString("subscription_plan") + " is active till " + subscription.optString("valid_till") + ".");
        return ok("Subscription activated.", subscription);
    }

    private JSONObject plan(JSONObject plan) throws JSONException {
        // LocalDate.now() uses the system default time zone.
        LocalDate today = LocalDate.now();
        return new JSONObject()
                .put("id_subscription", plan.optString("id_subscription"))
                .put("subscription_plan", plan.optString("subscription_plan"))
                .put("amount", plan.getInt("amount"))
                .put("valid_from", today.toString())
                .put("valid_till", today.plusDays(plan.getInt("days")).toString());
    }

    private JSONObject transaction(JSONObject user, String txnid, int amount, String ofToll, String source) throws JSONException {
        // id_transactiontable is the list size plus one. status starts as "completed" and only
        // cancelTransaction changes it.
        JSONObject transaction = new JSONObject()
                .put("id_transactiontable", String.valueOf(transactions.size() + 1))
                .put("txnid", txnid)
                .put("amount", amount)
                .put("addedon", LocalDateTime.now().format(TIME))
                .put("id_user", user.optString("id_user"))
                .put("status", "completed")
                .put("of_toll", ofToll)
                .put("payment_source", source)
                .put("toll_data", "");
        transactions.add(transaction);
        return transaction;
    }

    // ---- notifications, settings and pages

    private JSONObject notificationList(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        JSONArray data = newestFirst(notifications, user);
        // Unlike the other lists, an empty notification list is reported as a fail.
        return data.length() == 0 ? fail("No notifications yet.") : ok("Notifications.", data);
    }

    private JSONObject markNotification(JSONObject in) throws JSONException {
        JSONObject n = find(notifications, "id_notification", in.optString("id_notification"));
        // && binds tighter than ||: the owner is compared only when an id_user is sent, and a
        // missing notification always fails.
        if (n == null || !in.optString("id_user").isEmpty() && !in.optString("id_user").equals(n.optString("id_user"))) {
            return fail("Notification not found.");
        }
        // "status" wins over "notification_status". Any value other than "unread" in any letter
        // case, empty included, marks the notification read.
        String status = in.optString("status", in.optString("notification_status"));
        n.put("status", status.equalsIgnoreCase("unread") ? "unread" : "read");
        // Counts the owner's unread notifications after this change.
        int unread = 0;
        for (JSONObject other : notifications) {
            if (other.optString("id_user").equals(n.optString("id_user")) && other.optString("status").equals("unread")) {
                unread++;
            }
        }
        return ok("Notification updated.", new JSONArray()).put("unreadNotificationCount", String.valueOf(unread));
    }

    private JSONObject appSetting(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) {
            return fail("User not found.");
        }
        // Only "on" or "off" in any letter case is stored. Any other value is ignored and the
        // current setting is returned. The message still says saved whenever the key is present.
        String value = in.optString("notification").toLowerCase();
        if (value.equals("on") || value.equals("off")) {
            user.put("notification", value);
        }
        return ok(in.has("notification") ? "Settings saved." : "Settings.", new JSONObject().put("notification", user.optString("notification")));
    }

    private JSONObject staticContent(JSONObject in) throws JSONException {
        // A missing or unknown variable_name gives null and so a fail reply.
        String page = pages.get(in.optString("variable_name"));
        if (page == null) {
            return fail("Page not found.");
        }
        return ok("Content.", new JSONObject().put("content", page));
    }

    private JSONObject contactUs(JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        String message = in.optString("message").trim();
        // name is optional and goes into the message as sent, trimmed.
        if (email.isEmpty() || message.isEmpty()) {
            return fail(email.isEmpty() ? "Please enter your email." : "Please enter your message.");
        }
        Backend.send("E-mail to PaySwift support: Query from " + in.optString("name").trim() + " <" + email + ">: " + message);
        return ok("Your query has been sent.", null);
    }

    private JSONObject netBankingList(String base) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < netBanks.length(); i++) {
            // Works on a copy so the loaded entry is untouched. Each URL ends with the bank's
            // netbanking_bank_id, the id netBankingPage takes.
            JSONObject bank = new JSONObject(netBanks.getJSONObject(i).toString());
            data.put(bank.put("netbanking_bank_url", base + "netbanking/" + bank.optString("netbanking_bank_id")));
        }
        return ok("Net banking banks.", data);
    }

    /** The simple sign-in page it serves for a net-banking bank, or null. */
    synchronized String netBankingPage(String id) {
        JSONObject bank = find(list(netBanks), "netbanking_bank_id", id);
        if (bank == null) {
            return null;
        }
        return "<html><body><h2>" + bank.optString("netbanking_bank_name") + "</h2><p>Net banking</p>"
                + "<form><p>Customer ID <input name=\"customer_id\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
                + "<p><button type=\"button\">Login</button></p></form></body></html>";
    }

    // ---- helpers

    private JSONObject newUser(JSONObject in, String mobile, String password) throws JSONException {
        // New accounts get id size+1, account_type "customer" when none is sent, a wallet of 0 and
        // notifications "on".
        JSONObject user = new JSONObject()
                .put("id_user", String.valueOf(users.size() + 1))
                .put("name", in.optString("name").trim())
                .put("email", in.optString("email").trim())
                .put("mobile_number", mobile)
                .put("password", password)
                .put("account_type", in.optString("account_type").isEmpty() ? "customer" : in.optString("account_type"))
                .put("facebook_id", "")
                .put("google_id", "")
                .put("dob", "")
                .put("address", "")
                .put("gender", "")
                .put("profile_pic", "")
                .put("notification", "on")
                .put("wallet_amount", 0);
        users.add(user);
        // The welcome notification means a new user's notification list is never empty.
        notify(user, "Welcome to PaySwift, " + user.optString("name") + "! Your account is ready.");
        return user;
    }

    private void sendOtp(String mobile) {
        // 1000 + nextInt(9000) gives 1000..9999, so an OTP always has four digits.
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        Backend.send("SMS to " + mobile + ": Your PaySwift OTP is " + otp);
    }

    private void notify(JSONObject user, String text) throws JSONException {
        // id_notification is the list size plus one, and each new notification starts "unread".
        notifications.add(new JSONObject()
                .put("id_notification", String.valueOf(notifications.size() + 1))
                .put("id_user", user.optString("id_user"))
                .put("notification", text)
                .put("created_on", LocalDateTime.now().format(TIME))
                .put("status", "unread"));
    }

    /**
     * copy uses optString, so every value comes out as a string. Neither password nor
     * wallet_amount is among the keys copied.
     */
    private static JSONObject loginData(JSONObject user) throws JSONException {
        return copy(user, "id_user", "name", "email", "mobile_number");
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        return copy(user, "id_user", "name", "mobile_number", "email", "dob", "address", "gender", "profile_pic");
    }

    /**
     * A key missing from the source becomes "" in the result.
     */
    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.optString(key));
        }
        return to;
    }

    /**
     * A missing id_user becomes "", which find never matches, so the result is null.
     */
    private JSONObject user(JSONObject in) {
        return find(users, "id_user", in.optString("id_user"));
    }

    private JSONObject byMobile(String mobile) {
        return find(users, "mobile_number", mobile.trim());
    }

    /**
     * Email match ignores letter case. An empty email matches no one, even users stored with an
     * empty email.
     */
    private JSONObject byEmail(String email) {
        email = email.trim();
        for (JSONObject user : users) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    /** The user's items of the list, newest first. */
    private static JSONArray newestFirst(List<JSONObject> list, JSONObject user) {
        JSONArray data = new JSONArray();
        // Walks the list backwards, since every list here is appended in creation order.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).optString("id_user").equals(user.optString("id_user"))) {
                data.put(list.get(i));
            }
        }
        return data;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            // An empty value never matches, so a blank id finds nothing, even in records where
            // that field is "".
            if (!value.isEmpty() && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object.
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** A social id the app sends, where "0" means none. */
    private static String social(String id) {
        // null, "0" and " 0 " all become "". Any other id is returned trimmed.
        return id == null || id.trim().equals("0") ? "" : id.trim();
    }

    private static int whole(String amount) {
        try {
            // Math.round rounds half up: "10.5" gives 11 and "-0.4" gives 0. Unparsable text gives
            // -1, which every caller rejects.
            return (int) Math.round(Double.parseDouble(amount.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject ok(String message, Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("status", "success").put("message", message);
        // A null data leaves the "data" key out entirely, as in the OTP, forgot-password and
        // contact replies.
        return data == null ? reply : reply.put("data", data);
    }

    private static JSONObject fail(String message) throws JSONException {
        // Every fail reply carries an empty data array unless a caller replaces it.
        return new JSONObject().put("status", "fail").put("message", message).put("data", new JSONArray());
    }
}
