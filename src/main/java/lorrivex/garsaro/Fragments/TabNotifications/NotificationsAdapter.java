/*
 * Turns each ItemMessage into a list row. Messages with an image get a banner row that opens the
 * message URL when tapped, and all others get a text row. A text row shows either the plain
 * content or, when the message carries a quote, a styled two-part text whose web addresses become
 * tappable, plus an optional button that opens the message URL. Every link goes through
 * ActivityMain.openLink; the flag passed is true for button and banner taps and false for links
 * found in the text.
 */
package lorrivex.garsaro.Fragments.TabNotifications;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Models.ItemMessage;
import lorrivex.garsaro.Values.AppConstants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garsaro.R;

public class NotificationsAdapter extends BaseAdapter {
    private static final Pattern urlPattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * View type codes returned by getItemViewType, one for image rows and one for text rows.
     */
    private final int typeImage = 1;
    private final int typeText = 0;
    ActivityMain activityMain;
    private LayoutInflater inflater;
    private ArrayList<ItemMessage> itemMessages;

    NotificationsAdapter(ActivityMain _activityMain, ArrayList<ItemMessage> _itemMessages) {
        inflater = _activityMain.getLayoutInflater();
        itemMessages = _itemMessages;
        activityMain = _activityMain;
    }

    // Always inflates a new view; convertView is not reused
    private View getViewWithText(final ItemMessage itemMessage, View convertView, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_message_text, parent, false);
        TextView _messageContent = rootView.findViewById(R.id.textView_content);
        setTextViewContent(itemMessage, _messageContent);
        Button _buttonLink = rootView.findViewById(R.id.button_openLink);
        setButtonLink(itemMessage, _buttonLink);
        return rootView;
    }

    /**
     * A URL with no message id gets the update label, a red accent background and white text; any
     * other URL gets the plain open-link label. Each row is inflated fresh, so no earlier styling
     * has to be reset. With no URL, the button is removed from the layout.
     */
    private void setButtonLink(final ItemMessage itemMessage, Button _buttonLink) {
        if (itemMessage.url != null) {
            if (itemMessage.idMessage == null) {
                _buttonLink.setText("Обновить приложение");
                _buttonLink.setBackgroundColor(ContextCompat.getColor(activityMain, R.color.redAccent));
                _buttonLink.setTextColor(Color.WHITE);
            } else
                _buttonLink.setText("Перейти по ссылке");
            _buttonLink.setVisibility(View.VISIBLE);
            _buttonLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityMain.openLink(itemMessage.url, true);
                }
            });
        } else _buttonLink.setVisibility(View.GONE);
    }

    private void setTextViewContent(final ItemMessage itemMessage, TextView _messageContent) {
        if (itemMessage.content != null) {
            _messageContent.setVisibility(View.VISIBLE);

            // A quoted message becomes the quote label, the quote, two line breaks, the reply
            // label and then the content.
            if (itemMessage.quote != null) { //если содержит цитату
                final SpannableStringBuilder str =
                        new SpannableStringBuilder("Ваше сообщение: " + itemMessage.quote +
                                "\n\nОтвет администратора: " + itemMessage.content);
                // The first 16 characters hold the quote label, so they are set in bold italic.
                str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The reply label starts right after the quote. For a quote of 5 characters the
                // span covers indices 21 to 43: the two line breaks and the label words.
                int startIndex = 16 + itemMessage.quote.length();
                str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex, startIndex + 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //выделение ссылок
                Matcher matcher = urlPattern.matcher(str);
                while (matcher.find()) {
                    final int matchStart = matcher.start(1);
                    final int matchEnd = matcher.end();
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = str.subSequence(matchStart, matchEnd).toString();
                            activityMain.openLink(url, false);
                        }
                    };
                    str.setSpan(clickableSpan, matchStart, matchEnd, 0);
                    _messageContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
                _messageContent.setText(str);
            } else {
                _messageContent.setText(itemMessage.content);
            }
        } else _messageContent.setVisibility(View.GONE);
    }

    // Always inflates a new view; convertView is not reused
    private View getViewWithBanner(final ItemMessage itemMessage, View convertView, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_message_image, parent, false);
        ImageView bannerImage = rootView.findViewById(R.id.imageView_banner);
        // The image URL and the shared display options go to the image loader. A tap handler is
        // added only when an image URL exists, and it opens the message URL, not the image.
        ImageLoader.getInstance().displayImage(itemMessage.image, bannerImage, AppConstants.getDisplayImageOptions());
        if (itemMessage.image != null) {
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityMain.openLink(itemMessage.url, true);
                }
            });
        }
        return rootView;
    }

    @Override
    public int getCount() {
        return itemMessages.size();
    }

    @Override
    public ItemMessage getItem(int position) {
        return itemMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with an image use the banner layout; all others use the text layout.
        return getItem(position).image != null ? typeImage : typeText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemMessage itemMessage = getItem(position);
        View viewList;
        if (getItemViewType(position) == typeImage)
            viewList = getViewWithBanner(itemMessage, convertView, parent);
        else viewList = getViewWithText(itemMessage, convertView, parent);
        return viewList;
    }
}
