package text;

import android.text.SpannableString;
import android.text.util.Linkify;

/** Turns clip text into a spannable with clickable web and e-mail links. */
public final class TextFormatter {
    private TextFormatter() {
    }

    /** A null text gives an empty result. */
    public static SpannableString linkify(CharSequence text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return spannable;
    }
}
