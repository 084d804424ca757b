/*
 * Builds the rows of a search result list from StoreItem objects, choosing what each row shows by
 * the item's storeItemType. Type 2 rows show a contact with a mobile number and a photo; type 1
 * rows show an app icon and package name; types 4, 5 and 6 show a file icon and file name; type 9
 * rows use an icon named by extraNames; any other type shows only referencedStoreKey. The
 * constructor reads DISABLE_SPEAKER_ICON from the SMS settings, and each row then either hides its
 * mic view or gives it the speak drawable. The card's content description carries the item's
 * referencedStoreKey.
 */
package com.solrivan.interactivelauncher.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.model.BoolPreference;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.IconCache;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.store.StoreItem;
import com.solrivan.interactivelauncher.store.StoreManager;

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {

    /**
     * Cleared only in the constructor, when the setting exists and is true; while false, every row
     * hides its mic view.
     */
    public boolean speakIconEnabled = true;
    public List<StoreItem> items;
    public boolean highlighted;
    private Activity activity;


    public SearchItemAdapter(Activity activity, List<StoreItem> items) {
        this.activity = activity;
        this.items = items;
        // A null result means the setting is absent, so the default of true is kept.
        BoolPreference speakerConfig = AppSettings.findSetting("DISABLE_SPEAKER_ICON",
                AppSettings.smsSettings);
        if (speakerConfig != null) {
            if (speakerConfig.value) {
                speakIconEnabled = false;
            }
        }
    }

    // Text with length greater than 30 is truncated and '..' is appended at the end
    private String truncate(String text) {
        String result = text;
        // Example: a 35-character package name keeps its first 30 characters and ends up 32
        // characters long.
        if (result.length() > 30)
            result = text.substring(0, 30) + "..";

        return result;
    }

    public StoreItem getStoreItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getStoreItem(position);
    }

    /**
     * Every position reports the same id, 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MaterialCardView imgRoot = null;
        try {
            if (convertView != null) {
                if (vi == null)
                    return (MaterialCardView) convertView;
            }
            // Each call inflates a new search_items layout with no parent.
            LayoutInflater inflater = activity.getLayoutInflater();
            vi = inflater.inflate(R.layout.search_items, null);
        } catch (Exception ex) {
            // When inflation fails, vi still holds convertView, which may be null, and that is
            // returned.
            return vi;
        }
        try {
            StoreItem item = getStoreItem(position);

            // A null item yields the inflated layout with nothing filled in.
            if (item == null)
                return vi;

            // imgRoot is returned on the normal path, while the early returns and the error path
            // hand back vi, the inflated root.
            imgRoot = vi.findViewById(R.id.optionCards);
            ImageView img = vi.findViewById(R.id.searchItemImage);
            TextView textView = vi.findViewById(R.id.searchItemId);
            TextView textView2 = vi.findViewById(R.id.searchItemTextBelow);
            ImageView mic = (ImageView) vi.findViewById(R.id.speakName);
            if (!speakIconEnabled) {
                mic.setVisibility(View.GONE);
            } else {
                mic.setImageDrawable(App.activityContext.getDrawable(R.drawable.ic_speak_ic));
            }

            if (item.storeItemType == 2) {
                imgRoot.setContentDescription(item.referencedStoreKey);
                // Capitalises the first letter, so "alice" becomes "Alice". An empty displayName
                // throws here, and the outer catch then returns vi.
                textView.setText(item.displayName.substring(0, 1).toUpperCase()
                        + item.displayName.substring(1));
                textView2.setText(LauncherUtils.getStringWithLanguage(R.string.mobile) + item.mobileNumber);

                mic.setContentDescription(item.name + " " + item.mobileNumber);


                // The photo is looked up once per item. If loadContactPhoto returns null, isImgSet
                // stays false, so the next bind tries again. A different id returned in the pair
                // replaces item.id.
                if (!item.isImgSet) {
                    Pair<String, Bitmap> pair = StoreManager.loadContactPhoto(item.id);
                    if (pair != null) {
                        item.icon = pair.second;
                        if (!pair.first.equals(item.id))
                            item.id = pair.first;

                        item.isImgSet = true;
                    }
                }

                Drawable d;
                if (item.icon != null) {
                    // The drawable is cached under the mobile number, so items with the same
                    // number share one cached drawable.
                    d = IconCache.getCached(item.mobileNumber);
                    if (d == null) {
                        d = LauncherUtils.bitmapIcon(item.icon);

                        IconCache.putCached(item.mobileNumber, d);
                    }
                } else {
                    d = LauncherUtils.getStyledResourceDrawable(R.drawable.search_user);
                }

                img.setImageDrawable(d);
                img.setScaleX(1);
                img.setScaleY(1);
            } else if (item.storeItemType == 1) {
                imgRoot.setContentDescription(item.referencedStoreKey);
                // In this mode, app rows return after only the content description is set, with no
                // icon, text or mic description.
                if (AppSettings.launchApplicationUsingSkillsOnly) {
                    mic.setVisibility(View.GONE);
                    return vi;
                }

                Drawable d = LauncherUtils.getCachedIcon(item.name);
                img.setImageDrawable(d);
                textView.setText(item.displayName.substring(0, 1).toUpperCase()
                        + item.displayName.substring(1));
                textView2.setText(truncate(item.packageName.toString()));
                mic.setContentDescription(item.name);
            } else if (item.storeItemType == 4
                    || item.storeItemType == 5
                    || item.storeItemType == 6) {
                imgRoot.setContentDescription(item.referencedStoreKey);

                // doc_icon stays as the icon for type 6; type 4 gets music_icon and type 5 gets
                // image_icon.
                int imgRes = R.drawable.doc_icon;
                if (item.storeItemType == 4)
                    imgRes = R.drawable.music_icon;
                else if (item.storeItemType == 5)
                    imgRes = R.drawable.image_icon;

                img.setImageDrawable(LauncherUtils.getResourceDrawable(imgRes));
                textView2.setText(truncate(item.fileName()));
                textView.setText(item.displayName.substring(0, 1).toUpperCase()
                        + item.displayName.substring(1));
                mic.setContentDescription(item.displayName);
            } else if (item.storeItemType == 9) {
                final Drawable d;
                // Only keys starting with "file_" go through IconCache.getOrLoad; a null or other
                // value gets the grey default icon.
                if (item.extraNames != null && item.extraNames.startsWith("file_")) {
                    d = IconCache.getOrLoad(item.extraNames);
                } else {
                    d = App.appContext.getResources().getDrawable(R.drawable.ic_main_grey_small_xx);
                }

                img.setImageDrawable(d);
                img.requestLayout();

                textView.setText(item.displayName.substring(0, 1).toUpperCase()
                        + item.displayName.substring(1));
                textView2.setText(item.name);
                mic.setContentDescription(item.displayName);

                // The "__skill" suffix makes these content descriptions differ from the plain
                // referencedStoreKey that the other branches set.
                imgRoot.setContentDescription(item.referencedStoreKey + "__skill");
            } else {
                imgRoot.setContentDescription(item.referencedStoreKey);

                Drawable d = App.appContext.getResources()
                        .getDrawable(R.drawable.ic_main_grey_small_xx);

                img.setImageDrawable(d);
                textView.setText(item.referencedStoreKey);
                mic.setContentDescription(item.referencedStoreKey);
                // The fallback row lets the single text line fill the height, centres it
                // vertically and removes the second line.
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView2.setVisibility(View.GONE);
            }

            if (item != null) {
                // The size level equals item.rating in both branches, with 0 used when the item is
                // unrated.
                if (item.rating != 0)
                    LauncherUtils.setTextSizeLevel(textView, item.rating);
                else
                    LauncherUtils.setTextSizeLevel(textView, 0);
            }

            // While App.isListening is set, both text lines switch to fixedTextDark and the card
            // background takes App.visibleCount.
            if (App.isListening) {
                assert textView != null;
                textView.setTextAppearance(R.style.fixedTextDark);
                assert textView2 != null;
                textView2.setTextAppearance(R.style.fixedTextDark);
                imgRoot.setCardBackgroundColor(App.visibleCount);
            }
        } catch (Exception ex) {
            // Any failure while binding returns the inflated root vi rather than the card.
            return vi;
        }
        return imgRoot;
    }
}
