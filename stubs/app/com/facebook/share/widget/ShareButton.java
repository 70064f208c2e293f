// Stand-in for the Facebook share button: a plain button that holds the content it would share.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.SharePhotoContent;

/**
 * Clicking shares nothing, unlike the Facebook ShareButton, which opens a share dialog for its
 * content.
 */
public class ShareButton extends Button {
    private SharePhotoContent shareContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePhotoContent getShareContent() {
        return shareContent;
    }

    public void setShareContent(SharePhotoContent content) {
        shareContent = content;
    }
}
