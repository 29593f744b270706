// Stands in for the YJF score wall SDK's UpdateScordNotifier under its other package name.
package org.adver.score.sdk.widget;

public interface UpdateScordNotifier extends com.eadver.offer.sdk.widget.UpdateScordNotifier {
}
