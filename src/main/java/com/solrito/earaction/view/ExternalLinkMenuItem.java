package com.solrito.earaction.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Menu item that opens a web address, read from a string resource, in whatever app handles the
 * view intent.
 */
public class ExternalLinkMenuItem extends AbstractMenuItem implements IMenuItem {

    private final int linkUrlResId;
    /**
     * Creates an instance of {@link ExternalLinkMenuItem}.
     */
    public ExternalLinkMenuItem(int image, int headerResId, int headerTextColorResId,
                                int linkUrlResId) {
        super(image, headerResId, headerTextColorResId);

        this.linkUrlResId = linkUrlResId;
    }

    @Override
    public void onClick(Context context) {
        String linkUrl = context.getString(this.linkUrlResId);

        // If the link has no protocol in it. Add http as default protocol. Otherwise
        // Android might not find an appropriate App for handling the link.
        if (! (linkUrl.startsWith("http://") || linkUrl.startsWith("https://"))) {
            linkUrl = "http://" + linkUrl;
        }

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
    }
}
