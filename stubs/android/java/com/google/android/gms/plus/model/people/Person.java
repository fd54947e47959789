/*
 * Stand-in for Google Play services sign-in (Google+ sign-in needs Google Play services and a
 * Google account, which can't run here): the profile of the signed-in account. Runs and tests make one with
 * the public constructor and give it to Plus.setTestAccount.
 */
package com.google.android.gms.plus.model.people;

public final class Person {

    public static final class Gender {

        public static final int MALE = 0;
        public static final int FEMALE = 1;

        private Gender() {
        }
    }

    public static final class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final Image image;
    private final int gender;
    private final String birthday;

    /**
     * @param imageUrl the photo address, e.g. "https://example.com/photo.jpg?sz=50"
     * @param gender   Gender.MALE or Gender.FEMALE
     * @param birthday "yyyy-MM-dd", or null when the profile shows none
     */
    public Person(String id, String displayName, String imageUrl, int gender, String birthday) {
        this.id = id;
        this.displayName = displayName;
        this.image = imageUrl == null ? null : new Image(imageUrl);
        this.gender = gender;
        this.birthday = birthday;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }

    public boolean hasBirthday() {
        return birthday != null;
    }

    public String getBirthday() {
        return birthday;
    }
}
