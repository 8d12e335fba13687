package com.obdetor.filesecure.ui.fragment;

import androidx.fragment.app.Fragment;

import model.OpenItem;

import reader.ReaderListener;

public abstract class BaseObdetorFragment extends Fragment {
    /**
     * Package-visible so subclasses call it directly. It is null until setFragmentCallback runs.
     */
    FragmentCallback callback;
    private ReaderListener readerListener;

    /**
     * Null until setReaderListener has run. Subclasses that read the item must be set up first.
     */
    protected OpenItem getOpenedItem() {
        if (readerListener != null) {
            return readerListener.getOpenedItem();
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

    public void setReaderListener(ReaderListener readerListener) {
        this.readerListener = readerListener;
    }
}
