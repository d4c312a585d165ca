/*
 * A fragment type that declares nothing beyond what BaseFragment provides.
 */
package com.iflytek.uvoice.create.video;

import com.iflytek.commonactivity.BaseFragment;

public class VideoCreatePayFragment extends BaseFragment {
}
