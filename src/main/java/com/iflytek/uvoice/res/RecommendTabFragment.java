package com.iflytek.uvoice.res;

/**
 * Behaves exactly like AudioTabFragment; no members are added.
 */
public class RecommendTabFragment extends AudioTabFragment {
}
