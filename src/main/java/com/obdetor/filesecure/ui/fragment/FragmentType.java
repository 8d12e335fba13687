/*
 * An enum of four constants, with no fields or behaviour.
 */
package com.obdetor.filesecure.ui.fragment;

/**
 * The kinds of fragments that report back to their host.
 */
public enum FragmentType {
    LOGIN_FRAGMENT,
    READER_FRAGMENT,
    RAR_FRAGMENT,
    HTML_FRAGMENT
}
