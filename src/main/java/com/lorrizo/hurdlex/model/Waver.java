/*
 * A mutable profile bean with a no-argument constructor, a constructor for id, username and
 * pattern, and accessor pairs for most fields.
 */
package com.lorrizo.hurdlex.model;

/**
 * A hurdler's profile. Plain getters and setters, which the Kotlin screens also call by name.
 * imageUrl starts empty rather than null.
 */
public class Waver {
    private String id;
    private String username;
    private String pattern;
    private String firstName;
    private String lastName;
    private String name;
    private String imageUrl = "";
    private String instagram;
    private String accountType;

    /**
     * Leaves every field null except imageUrl, which starts as an empty string.
     */
    public Waver() {
    }

    /**
     * Sets only these three fields: firstName, lastName, name, instagram and accountType stay
     * null, and imageUrl stays empty.
     */
    public Waver(String id, String username, String pattern) {
        this.id = id;
        this.username = username;
        this.pattern = pattern;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Stores whatever it is given, null included, so imageUrl is only known to be non-null until
     * this setter is called.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
