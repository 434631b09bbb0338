package com.melrelix.easyfinder.payment.net;

/**
 * One row of the free-vs-member table: the feature's name and its free-user and member marks.
 */
public class FeatureEntry {
    public String featureName;
    public String featureMember;
    public String featureUser;
}
