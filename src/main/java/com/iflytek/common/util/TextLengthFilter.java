package com.iflytek.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

public class TextLengthFilter implements InputFilter {

    public interface LengthCounter {
        int countLength(String text);
    }

    private final Context context;
    private final int maxLength;
    private boolean showTip = true;
    private String pattern;
    private LengthCounter counter;

    public TextLengthFilter(EditText editText, Context context, int mode, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
    }

    public void setToastEnabled(boolean enabled) {
        showTip = enabled;
    }

    public void setShowToast(boolean show) {
        showTip = show;
    }

    public void setShowTip(boolean show) {
        showTip = show;
    }

    public void setEnabled(boolean enabled) {
        showTip = enabled;
    }

    public void setStrict(boolean strict) {
        showTip = strict;
    }

    public void setPattern(String regex) {
        pattern = regex;
    }

    public void setFilterRegex(String regex) {
        pattern = regex;
    }

    public void setLengthCounter(LengthCounter counter) {
        this.counter = counter;
    }

    /**
     * Length by the counter when one is set, otherwise the UTF-16 char count.
     */
    private int count(String text) {
        return counter != null ? counter.countLength(text) : text.length();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.subSequence(start, end).toString();
        boolean changed = false;
        if (pattern != null) {
            // pattern matches what to remove from the typed text, not what to keep.
            String kept = input.replaceAll(pattern, "");
            changed = !kept.equals(input);
            input = kept;
        }
        // The limit applies to the whole resulting text: the kept text before and after the
        // replaced range plus the new input.
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        if (count(before + input + after) > maxLength) {
            // Binary search for the longest prefix of input that fits; correct only if count never
            // falls as the prefix grows. e.g. limit 5, 3 chars around, input "abcd" keeps "ab".
            int low = 0;
            int high = input.length();
            while (low < high) {
                // mid rounds up so that low = mid always makes progress.
                int mid = (low + high + 1) / 2;
                if (count(before + input.substring(0, mid) + after) <= maxLength) {
                    low = mid;
                } else {
                    high = mid - 1;
                }
            }
            // May be empty when the surrounding text alone is already over the limit.
            input = input.substring(0, low);
            changed = true;
            if (showTip && context != null) {
                Toast.makeText(context, "最多只能输入" + maxLength + "个字", Toast.LENGTH_SHORT).show();
            }
        }
        // null tells the framework to accept the source unchanged; a returned string replaces it
        // without its spans.
        return changed ? input : null;
    }
}
