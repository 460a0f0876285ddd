/*
 * Collects the filters for one page of a profile search as a mutable bean: each field starts at a
 * default, and callers overwrite only the ones they want through the setters before the getters
 * read them back. Where the field comments say so, the -1 and 0 defaults stand for the unfiltered
 * case, while the page size and age range come from Constants.
 */
package com.m123.chat.android.library.bean;

import com.m123.chat.android.library.Constants;

/**
 * Search criteria of a profiles list
 */
public class CriteriaUser {

    /**
     * -1 : all / 0 : men / 1 : women
     */
    private int gender = -1;
    /**
     * False by default, so the online filter stays off until setOnlyOnline(true) is called.
     */
    private boolean onlyOnline = false;
    /**
     * Number of profiles per page
     */
    private int max = Constants.SEARCH_MAX_NUMBER_PER_PAGE;
    /**
     * The age range starts at the Constants bounds, so a fresh instance covers the whole allowed
     * range; setAgeMin and setAgeMax store values as given, without checking that min <= max.
     */
    private int ageMin = Constants.SEARCH_MIN_AGE;
    private int ageMax = Constants.SEARCH_MAX_AGE;
    /**
     * Distance bounds, 0 : no bound
     */
    private int distanceMin = 0;
    private int distanceMax = 0;
    private boolean hasProfilePicture = false;
    private boolean hasPublicAlbum = false;
    /**
     * Service and dating types, -1 : all
     */
    private Integer serviceType = -1;
    private Integer datingType = -1;
    private String nickname = null;
    private String keywords = null;
    private String countryISO3 = null;
    /**
     * Comma-separated subdivision identifiers
     */
    private String subdivisions = null;

    /**
     * Builds criteria that hold every default declared above.
     */
    public CriteriaUser() {
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isOnlyOnline() {
        return onlyOnline;
    }

    public void setOnlyOnline(boolean onlyOnline) {
        this.onlyOnline = onlyOnline;
    }

    public int getMax() {
        return max;
    }

    public int getAgeMin() {
        return ageMin;
    }

    public void setAgeMin(int ageMin) {
        this.ageMin = ageMin;
    }

    public int getAgeMax() {
        return ageMax;
    }

    public void setAgeMax(int ageMax) {
        this.ageMax = ageMax;
    }

    public int getDistanceMin() {
        return distanceMin;
    }

    public int getDistanceMax() {
        return distanceMax;
    }

    public void setDistanceMax(int distanceMax) {
        this.distanceMax = distanceMax;
    }

    public boolean isHasProfilePicture() {
        return hasProfilePicture;
    }

    public void setHasProfilePicture(boolean hasProfilePicture) {
        this.hasProfilePicture = hasProfilePicture;
    }

    public boolean isHasPublicAlbum() {
        return hasPublicAlbum;
    }

    public void setHasPublicAlbum(boolean hasPublicAlbum) {
        this.hasPublicAlbum = hasPublicAlbum;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    /**
     * The int argument is autoboxed, so after this call getServiceType never returns null;
     * setDatingType behaves the same way for datingType.
     */
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getDatingType() {
        return datingType;
    }

    public void setDatingType(int datingType) {
        this.datingType = datingType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getCountryISO3() {
        return countryISO3;
    }

    public void setCountryISO3(String countryISO3) {
        this.countryISO3 = countryISO3;
    }

    public String getSubdivisions() {
        return subdivisions;
    }

    /**
     * Stored as given, without parsing or checking the comma-separated form.
     */
    public void setSubdivisions(String subdivisions) {
        this.subdivisions = subdivisions;
    }
}
