package com.tapdaq.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the app asks of the SDK: the creative types to fetch, how many adverts to keep cached, IDFA
 * blocking, the SDK's own frequency cap and test mode.
 */
public class TapdaqConfig {

    private final List<CreativeType> supportedCreativeTypes = new ArrayList<>();
    private int maxNumberOfCachedAdverts = 3;
    private boolean idfaBlocking;
    private int frequencyCap;
    private int frequencyCapDurationInDays;
    private boolean testAdvertsEnabled;

    public TapdaqConfig withCreativeTypesSupport(CreativeType... creativeTypes) {
        supportedCreativeTypes.addAll(Arrays.asList(creativeTypes));
        return this;
    }

    public TapdaqConfig withMaxNumberOfCachedAdverts(int maxNumberOfCachedAdverts) {
        this.maxNumberOfCachedAdverts = maxNumberOfCachedAdverts;
        return this;
    }

    public TapdaqConfig withIDFABlocking(boolean idfaBlocking) {
        this.idfaBlocking = idfaBlocking;
        return this;
    }

    /**
     * Each creative is shown at most cap times within a window of the given days.
     */
    public TapdaqConfig withFrequencyCapping(int cap, int durationInDays) {
        this.frequencyCap = cap;
        this.frequencyCapDurationInDays = durationInDays;
        return this;
    }

    public TapdaqConfig withTestAdvertsEnabled(boolean testAdvertsEnabled) {
        this.testAdvertsEnabled = testAdvertsEnabled;
        return this;
    }

    public List<CreativeType> getSupportedCreativeTypes() {
        return supportedCreativeTypes;
    }

    /**
     * Nothing sets placement tags, so the list is empty.
     */
    public List<String> getSupportedTypesWithTags() {
        return new ArrayList<>();
    }

    public int getMaxNumberOfCachedAdverts() {
        return maxNumberOfCachedAdverts;
    }

    public boolean isIDFABlocking() {
        return idfaBlocking;
    }

    public int getFrequencyCap() {
        return frequencyCap;
    }

    public int getFrequencyCapDurationInDays() {
        return frequencyCapDurationInDays;
    }

    public boolean isTestAdvertsEnabled() {
        return testAdvertsEnabled;
    }
}
