/*
 * Highlights a search word in red within a string. changeKeywordColor marks literal matches of the
 * lowercase, uppercase and original forms of the word, each pass through changeKeywordColorNoCase
 * adding spans to the same builder. Mixed-case forms in the text are matched only if they equal
 * the original word: for the word ab in "Ab AB ab", AB and ab turn red but Ab does not.
 */
package com.bellevex.juniorstrong.Utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordColorSpan {

    public static SpannableStringBuilder changeKeywordColor(String str, String searchWord){
        SpannableStringBuilder spanString = new SpannableStringBuilder(str);
        String upString = searchWord.toUpperCase();
        String lowwerString = searchWord.toLowerCase();
        // != compares references rather than content; when a pass runs for a form equal to the
        // word, it only lays extra red spans over ranges already marked.
        if (lowwerString != searchWord) {
            spanString = changeKeywordColorNoCase(spanString, str, lowwerString);
        }
        if (upString != searchWord) {
            spanString = changeKeywordColorNoCase(spanString, str, upString);
        }
        spanString = changeKeywordColorNoCase(spanString, str, searchWord);
        return spanString;
    }

    /**
     * Matches are found in str but spans are set on spanString, so both must hold the same text
     * for the offsets to line up.
     */
    public static SpannableStringBuilder changeKeywordColorNoCase(SpannableStringBuilder spanString, String str, String searchWord){
        // 关键词按字面匹配，不作为正则表达式
        Pattern p = Pattern.compile(Pattern.quote(searchWord));
        Matcher m = p.matcher(str);
        while (m.find()) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            spanString.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }
}
