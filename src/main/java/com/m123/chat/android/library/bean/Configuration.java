package com.m123.chat.android.library.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of the application, given by the server
 */
public class Configuration {

    /**
     * true : users can chat with disconnected users
     */
    private boolean allowOffline;
    /**
     * true : the push channel identifier is sent at login
     */
    private boolean allowNpdsRequest;
    /**
     * Private DNS servers treated as ad blockers
     */
    private List<String> dnsBlacklist;
    /**
     * Successive delays (in minutes) between interstitial ads
     */
    private ArrayList<Integer> itRefreshTimers;
    /**
     * Actions counts going with each delay of {@link #itRefreshTimers}
     */
    private ArrayList<Integer> itRefreshActions;

    public boolean isAllowOffline() {
        return allowOffline;
    }

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    public boolean isAllowNpdsRequest() {
        return allowNpdsRequest;
    }

    public void setAllowNpdsRequest(boolean allowNpdsRequest) {
        this.allowNpdsRequest = allowNpdsRequest;
    }

    public List<String> getDnsBlacklist() {
        return dnsBlacklist;
    }

    public void setDnsBlacklist(List<String> dnsBlacklist) {
        this.dnsBlacklist = dnsBlacklist;
    }

    /**
     * @return the live list : callers consume it with remove(0)
     */
    public ArrayList<Integer> getITRefreshTimers() {
        return itRefreshTimers;
    }

    public void setITRefreshTimers(ArrayList<Integer> itRefreshTimers) {
        this.itRefreshTimers = itRefreshTimers;
    }

    /**
     * @return the live list : callers consume it with remove(0)
     */
    public ArrayList<Integer> getITRefreshActions() {
        return itRefreshActions;
    }

    public void setITRefreshActions(ArrayList<Integer> itRefreshActions) {
        this.itRefreshActions = itRefreshActions;
    }
}
