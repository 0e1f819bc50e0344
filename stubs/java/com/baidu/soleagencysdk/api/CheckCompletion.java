/*
 * Plain stand-in for the unserved Baidu sole-agency (exclusive launch) channel SDK
 * (com.baidu.soleagencysdk): told when SoleAgencySDK's channel check is over.
 */
package com.baidu.soleagencysdk.api;

public interface CheckCompletion {
    void checkDidComplete();
}
