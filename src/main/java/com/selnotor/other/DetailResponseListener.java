/*
 * Fills the app detail screen when the detail request answers. On response code 0 with non-null
 * data it loads the icon through ImageLoader, appends the update time, builds the screenshot
 * gallery adapter, sets both description views from the HTML description and sets the page
 * indicator count to the number of screenshots. Any other code or a null app leaves the screen
 * unchanged apart from a debug log.
 */
package com.selnotor.other;

import android.text.Html;
import android.view.View;

import com.selnotor.activity.selnotorDetailActivity;
import com.selnotor.webservice.WebServiceListener;

import java.text.DecimalFormat;
import java.util.List;

public class DetailResponseListener extends WebServiceListener<AppInfo> {
    final selnotorDetailActivity activity;

    public DetailResponseListener(selnotorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int responseCode, AppInfo responseData) {
        Logger.debug(selnotorDetailActivity.getLogTag(this.activity), 
        		"request方法取到返回值了++responsecode=" + responseCode);
        if (responseCode == 0 && responseData != null) {
            Logger.debug("imageurl", "imageurl=" + responseData.getIconUrl());
            ImageLoader.getInstance(
                                    this.activity,
                                    "dianjin_default_img.png").display(
                                                                        responseData.getIconUrl(),
                                                                        selnotorDetailActivity
                                                                        .getDetailView(this.activity).iconView);
            DecimalFormat df =  (DecimalFormat) DecimalFormat.getInstance();
            df.setGroupingSize(3);
            // append, not setText, so the update time follows any text the view already holds, and
            // a second successful response adds it again.
            selnotorDetailActivity.getDetailView(this.activity).updateTimeView.append(responseData
                                                             .getUpdateTime());
            List<String> screenshotUrls =  responseData.getScreenshotshotsUrl();
            // The screenshot list is copied into a String array of the same size because the
            // adapter takes an array.
            ScreenshotGalleryAdapter adapter = new ScreenshotGalleryAdapter(this.activity, screenshotUrls.toArray(new String[screenshotUrls.size()])); 
            selnotorDetailActivity.getDetailView(this.activity).screenshotGallery.setAdapter(adapter);
            // Html.fromHtml turns the HTML description into styled text; both views get the same
            // text and differ only in which is shown.
            selnotorDetailActivity.getDetailView(this.activity).shortDescription.setText(Html.fromHtml(responseData.getDesc()));
            selnotorDetailActivity.getDetailView(this.activity).fullDescription.setText(Html.fromHtml(responseData.getDesc()));
            // 描述少于80个字时只显示完整描述
            if (responseData.getDesc().length() < 80 )
            {
            	// The length is taken from the raw description string, tags included, so 60
            	// characters of text wrapped in 30 characters of markup make 90 and take the else
            	// branch.
            	selnotorDetailActivity.getDetailView(this.activity).expandButton.setVisibility(View.GONE);
            	selnotorDetailActivity.getDetailView(this.activity).shortDescription.setVisibility(View.GONE);
            	selnotorDetailActivity.getDetailView(this.activity).fullDescription.setVisibility(View.VISIBLE);
            }else
            {
            	selnotorDetailActivity.getDetailView(this.activity).expandButton.setVisibility(View.VISIBLE);
            	selnotorDetailActivity.getDetailView(this.activity).shortDescription.setVisibility(View.VISIBLE);
            	selnotorDetailActivity.getDetailView(this.activity).fullDescription.setVisibility(View.GONE);
            }
            
            selnotorDetailActivity.getDetailView(this.activity).indicator.setCount(responseData.getScreenshotshotsUrl().size());
        }
    }
}
