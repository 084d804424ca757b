/*
 * Shows the launcher's app drawer as a grid of store items that the user can search, sort, open,
 * or long-press for an item menu. onCreateView loads the items, then calls setupGrid to build the
 * adapter, then attachListeners to wire the controls. That order matters because the listeners and
 * filterApps rely on appsGrid and adapter already existing. Filtering does not rebuild the list:
 * it moves items between the adapter and hiddenItems. A downward fling at the top of the grid
 * animates the home container back in and finishes the host activity. The install button opens a
 * market search for the current query.
 */
package com.solrivan.interactivelauncher.app_launcher;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.AppDrawerActivity;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.listener.GestureAdapter;
import com.solrivan.interactivelauncher.store.StoreItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AppListFragment extends Fragment {

    /**
     * Holds the items the current filter has removed from the adapter. filterApps moves each one
     * back once it matches again.
     */
    ArrayList<StoreItem > hiddenItems=new ArrayList<>();
    /**
     * Filled in onCreateView and passed as the adapter's backing list, which is why getView can
     * index it by position.
     */
    public List<StoreItem> storeItems;

    View rootView;
    private GridView appsGrid;
    ArrayAdapter<StoreItem> adapter;
    /**
     * setupGrid must run after storeItems is loaded. The empty filter at the end matches every
     * item, because every string contains "", so the grid starts with the full list.
     */
    private void setupGrid() {
        appsGrid = (GridView) rootView.findViewById(R.id.apps_list);
        adapter = new ArrayAdapter<StoreItem>(
                rootView.getContext(),
                R.layout.list_item, storeItems) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Indexes storeItems directly. This matches the adapter's contents because the
                // ArrayAdapter was built on this same list, and its add, remove and sort act on
                // it.
                StoreItem item = storeItems.get(position);
                // A recycled row is reused as it is. Its layout was chosen by the icon size at
                // first inflation, so a later size change only reaches newly inflated rows.
                if (convertView == null) {
                    LayoutInflater inflater;
                    // Only the sizes 40, 50, 55 and 60 have their own row layout. Any other value,
                    // such as 45, falls through to the default list_item.
                    switch (AppSettings.defaultIconSize) {
                        case 40: {
                            inflater = getActivity().getLayoutInflater();
                            convertView = inflater.inflate(R.layout.list_item_40, null);
                            break;
                        }
                        case 50: {
                            inflater = getActivity().getLayoutInflater();
                            convertView = inflater.inflate(R.layout.list_item_50, null);
                            break;
                        }
                        case 55: {
                            inflater = getActivity().getLayoutInflater();
                            convertView = inflater.inflate(R.layout.list_item_55, null);
                            break;
                        }
                        case 60: {
                            inflater = getActivity().getLayoutInflater();
                            convertView = inflater.inflate(R.layout.list_item_60, null);
                            break;
                        }
                        default: {
                            inflater = getActivity().getLayoutInflater();
                            convertView = inflater.inflate(R.layout.list_item, null);
                            break;
                        }
                    }

                }

                // Fill icon and label
                ImageView icon = convertView.findViewById(R.id.item_app_icon);

                // When the name is empty no icon is set, so a recycled row keeps the icon it
                // showed before.
                if (!TextUtils.isEmpty(item.name)) {
                    icon.setImageDrawable(LauncherUtils.getCachedIcon(item.name));
                }
                // Stores the item's store key in the icon's content description. The click
                // listener reads it back to know which app to open.
                icon.setContentDescription(item.referencedStoreKey);
                TextView label = convertView.findViewById(R.id.item_app_label);
                if (!AppSettings.hideAppLabel) {
                    String displayName = item.displayName;
                    // Capitalises only the first character, so "maps" becomes "Maps". This needs a
                    // non-empty displayName, because substring(0, 1) throws on an empty string.
                    displayName = displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
                    label.setText(displayName);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    label.setMaxLines(1);
                } else {
                    label.setVisibility(View.GONE);
                }


                return convertView;
            }
        };
        appsGrid.setAdapter(adapter);
        filterApps("");
    }

    /**
     * Splits the items between the adapter and hiddenItems with a case-sensitive substring test on
     * displayName or name. With filter "ma", an item shown as "Gamma" stays, while "Mail" stays
     * only if its name contains "ma".
     */
    private void filterApps(String filter) {

        // This list is reused. First it collects the hidden items that match; once emptied, it
        // collects the adapter items to hide.
        ArrayList<StoreItem> items = new ArrayList<>();

        int hiddenItemsCount = hiddenItems.size();
        for (int i = 0; i < hiddenItemsCount; i++) {
            StoreItem storeItem = hiddenItems.get(i);
            if (storeItem.displayName.contains(filter) || storeItem.name.contains(filter)) {
                items.add(storeItem);
            }
        }

        // Restored items are appended to the end of the adapter, so they do not keep any order set
        // earlier by a sort.
        while (items.size() > 0) {
            StoreItem storeItem = items.get(0);
            hiddenItems.remove(storeItem);
            items.remove(storeItem);
            adapter.add(storeItem);
        }

        // The count is taken after the restore step, so the scan also covers restored items. They
        // all match, so they stay.
        int itemsCount = adapter.getCount();
        for (int i = 0; i <itemsCount ; i++) {
            StoreItem storeItem = adapter.getItem(i);
            assert storeItem != null;
            // Matching items stay where they are; only non-matches are gathered for removal.
            if (storeItem.displayName.contains(filter) || storeItem.name.contains(filter)) {
            } else {
                items.add(storeItem);
            }

        }

        // Removal happens in a separate loop so the adapter's indexes do not shift while the scan
        // above is running.
        int x = items.size();
        for (int i = 0; i <x ; i++) {
            adapter.remove(items.get(i));
            hiddenItems.add(items.get(i));
        }

        // getView() is null until onCreateView has returned, so the no-match message is toggled
        // only once the fragment has a view.
        if (adapter.getCount() == 0&& getView()!=null) {
            getView().findViewById(R.id.noMatchApp).setVisibility(View.VISIBLE);
        }
        else if(getView()!=null)
        {
            getView().findViewById(R.id.noMatchApp).setVisibility(View.GONE);
        }
    }

    /**
     * Sorts ascending by display name, ignoring case. Only items currently in the adapter are
     * sorted; hidden ones keep their own order.
     */
    private void sortByName() {
        adapter.sort(new Comparator<StoreItem>() {
            @Override
            public int compare(StoreItem o1, StoreItem o2) {
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            }
        });

    }

    /**
     * Puts the highest rating first, so ratings 4.5, 3 and 5 end up as 5, 4.5, 3. Equal ratings
     * compare as 0.
     */
    private void sortByRating() {
        adapter.sort(new Comparator<StoreItem>() {
            @Override
            public int compare(StoreItem o1, StoreItem o2) {
                if (o1.rating > o2.rating) {
                    return -1;
                } else if (o1.rating < o2.rating) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

    }

    /**
     * Must run after setupGrid, since it uses appsGrid, and after rootView has been inflated.
     */
    private void attachListeners() {

        appsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Treats the row root as a LinearLayout and uses its first ImageView child, the
                // app icon, as the anchor for the item menu.
                LinearLayout linearLayout = (LinearLayout) view;
                int cnt = linearLayout.getChildCount();

                for (int i = 0; i < cnt; i++) {
                    View v = linearLayout.getChildAt(i);
                    if (v instanceof ImageView) {
                        LauncherUtils.showItemMenu(v, false, getActivity());
                        break;
                    }
                }

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });


        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LinearLayout linearLayout = (LinearLayout) view;
                int cnt = linearLayout.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    View v = linearLayout.getChildAt(i);
                    if (v instanceof ImageView) {
                        // Reads the store key that getView put in the content description, not the
                        // visible label.
                        String name = v.getContentDescription().toString();
                        // Hands an open-app intent back to the host, with the key in the "app"
                        // extra. The host must be an AppDrawerActivity, or the cast throws.
                        Intent intent = new Intent("ic.intent.action.open_app");
                        intent.putExtra("app", name);
                        ((AppDrawerActivity) getActivity()).finishWithResult(intent);
                        break;
                    }
                }
            }
        });

        EditText searchApp = rootView.findViewById(R.id.search_app);
        searchApp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Refilters on every change using the full current text. The match is
                // case-sensitive, so "Ma" and "ma" can give different results.
                filterApps(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView sortImg = rootView.findViewById(R.id.sortAppImageView);
        sortImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

    }

    /**
     * The order of the two labels must match the which indexes 0 and 1 checked in the click
     * handler.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext(), 3);
        String[] version_forClick = new String[]{
                LauncherUtils.getStringWithLanguage(R.string.sort_by_name),
                LauncherUtils.getStringWithLanguage(R.string.sort_by_rating)};
        builder.setTitle("")
                .setItems(version_forClick, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            sortByName();
                        } else if (which == 1) {
                            sortByRating();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
    /**
     * Setup runs in a fixed order: inflate, load items, setupGrid, attachListeners, then grid
     * sizing and touch handling. Any exception stops the remaining steps and returns getView(),
     * which is still null while onCreateView is running.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.activity_apps_list, container, false);

            // Must come before setupGrid, which binds the adapter to this list.
            storeItems = App.actionManager.search(null, (short) 1);

            setupGrid();
            attachListeners();
            final GridView grid = rootView.findViewById(R.id.apps_list);
            // Each column is the icon size plus 15 dp. For example, 50 + 15 = 65 dp, converted to
            // pixels.
            grid.setColumnWidth(LauncherUtils.dpToPx(AppSettings.defaultIconSize + 15));
            final GestureDetector detector = new GestureDetector(App.appContext, new GestureAdapter(new GestureAdapter.Callback() {
                @Override
                public void onVerticalFling(float velocityX, boolean isUp) {
                    // slide the home container down and close the drawer when swiped down at the top of the list
                    if (!isUp && grid.getFirstVisiblePosition() == 0) {
                        // home_container is looked up in the host activity, not in this fragment's
                        // own view.
                        final View view = getActivity().findViewById(R.id.home_container);

                        // Grows the container's top padding from its current value to 300 dp over
                        // 100 ms, pushing its content downward.
                        ValueAnimator va = ValueAnimator.ofInt(view.getPaddingTop(), LauncherUtils.dpToPx(300));
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animatedValue = (int) animation.getAnimatedValue();
                                view.setPadding(0, animatedValue, 0, 0);
                            }
                        });
                        va.setDuration(100);
                        va.start();

                        // Fades the container out between 50 and 150 ms. setFillAfter keeps it
                        // transparent once the fade ends.
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(100);
                        animation.setStartOffset(50);
                        animation.setFillAfter(true);
                        view.setVisibility(View.VISIBLE);
                        view.startAnimation(animation);
                        // Finishes the activity at 200 ms, after both animations (ending at 100 ms
                        // and 150 ms) are done. The static flag is set before finishing. By then
                        // getActivity() may be null, which is why failures are ignored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.animateHomeActivity = true;
                                try {
                                    getActivity().finish();
                                } catch (Exception ignored) {

                                }
                            }
                        }, 200);
                    }
                }
                @Override
                public void  onTap() {

                }
                @Override
                public void onHorizontalFling(float velocityX, boolean horizontal) {

                }

                @Override
                public void onSingleTap(MotionEvent ev) {

                }
            }));

            grid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    // Sends every touch to the detector but returns false, so the grid still
                    // scrolls and handles item clicks itself.
                    detector.onTouchEvent(e);
                    return false;
                }
            });

            registerForContextMenu(grid);
            grid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    // State 0 is the idle scroll state. When scrolling stops, the first child's Y
                    // position is only logged.
                    if (state == 0) {
                        View v = grid.getChildAt(0);
                        if (v != null) {
                            Log.d("Tag", "first view Y is " + v.getY());

                        }
                    }
                }
            });

            rootView.findViewById(R.id.btnInstall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searches the market for the text in the search box, URI-encoded, so "note
                    // pad" is sent as q=note%20pad.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=" + Uri.encode(((EditText) rootView.findViewById(R.id.search_app)).getText().toString())));
                    startActivity(marketIntent);
                }
            });
        } catch (Exception ignored) {
            return getView();
        }

        return rootView;
    }

}
