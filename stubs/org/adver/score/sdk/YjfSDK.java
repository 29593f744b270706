// Stands in for the YJF score wall SDK's YjfSDK under its other package name: the same stand-in as com.eadver.offer.sdk.YjfSDK.
package org.adver.score.sdk;

public class YjfSDK extends com.eadver.offer.sdk.YjfSDK {
}
