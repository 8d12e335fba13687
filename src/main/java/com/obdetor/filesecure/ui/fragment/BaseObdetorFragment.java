package com.obdetor.filesecure.ui.fragment;

import androidx.fragment.app.Fragment;

import model.OpenItem;

import reader.ReaderListener;

public abstract class BaseObdetorFragment extends Fragment {
    /**
     * Package-visible so subclasses call it directly. It is null until setFragmentCallback runs.
     */
    FragmentCallback callback;
    private ReaderListener sessionHolder;

    /**
     * Null until setReaderListener has run. Subclasses that read the session must be set up first.
     */
    protected OpenItem getSession() {
        if (sessionHolder != null) {
            OpenItem session = sessionHolder.getOpenedItem();
            return session;
        } else {
            return null;
        }
    }

    public abstract FragmentType getFragmentType();

    public void handleBackPressed() {
        if (callback != null) {
            callback.onBack(getFragmentType());
        }
    }

    public void setFragmentCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public void setReaderListener(ReaderListener sessionHolder) {
        this.sessionHolder = sessionHolder;
    }
}
