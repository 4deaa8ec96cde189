/*
 * Applies input limits to an EditText by replacing its filters with a length filter and a single
 * character-dropping filter built from the flags.
 */
package com.dalritec.core.base;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Small input helpers of the core.
 */
public final class NUtils {

    /**
     * Caps the field at maxLength characters; each flag set also drops that kind of character
     * while typing or pasting.
     */
    public static void configureEditText(EditText editText, int maxLength, final boolean noEmoji,
                                         final boolean noSpace, final boolean noNewline) {
        if (editText == null) return;
        List<InputFilter> filters = new ArrayList<>();
        if (maxLength > 0) filters.add(new InputFilter.LengthFilter(maxLength));
        if (noEmoji || noSpace || noNewline) {
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder kept = new StringBuilder();
                    boolean dropped = false;
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        // Surrogate halves are dropped one by one, so every character outside the
                        // Basic Multilingual Plane goes, not only emoji; OTHER_SYMBOL catches
                        // symbols inside that plane.
                        boolean drop = (noEmoji && (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL))
                                || (noSpace && c == ' ')
                                || (noNewline && (c == '\n' || c == '\r'));
                        if (drop) dropped = true;
                        else kept.append(c);
                    }
                    // Null keeps the source as typed; the built text is returned only when
                    // something was dropped. For example, with noSpace and noNewline set, pasting
                    // "a b" followed by a newline inserts "ab".
                    return dropped ? kept : null;
                }
            });
        }
        // Replaces any filters set before; with maxLength 0 or less and no flags the array is
        // empty and the field is unfiltered. The length filter runs first: with maxLength 5 and
        // noSpace, pasting "a b c d" is cut to "a b c", then stored as "abc".
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }
}
