/*
 * Lets a fragment report going back, a finished login or an error, each tagged with its
 * FragmentType.
 */
package com.obdetor.filesecure.ui.fragment;

import model.FragmentEvent;

public interface FragmentCallback {
    void onBack(FragmentType fragmentType);

    void onLoginCompleted(FragmentType fragmentType);

    void onError(FragmentType fragmentType, FragmentEvent fragmentEvent);
}
