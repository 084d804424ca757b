/*
 * Supplies ViewPager pages, one per Skill in the list. Each page inflates
 * skill_layout_server_item, takes a background from LauncherUtils.nextColor(), shows the skill's
 * name and loads iconUrl through Glide when that is not empty. Tapping the title passes the Skill
 * to the ItemCallback. instantiateItem adds the page to the container and destroyItem removes it.
 * The page view itself is the key object, which is why isViewFromObject compares by identity.
 */
package com.solrivan.interactivelauncher.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.chatform.Skill;
import com.solrivan.interactivelauncher.listener.ItemCallback;

import java.util.List;

public class SkillPagerAdapter extends PagerAdapter {

    private boolean clickable;
    private ItemCallback skillClickListener;
    private List<Skill> skills;

    public SkillPagerAdapter(boolean clickable, List<Skill> skills, ItemCallback callback) {
        this.clickable = clickable;
        this.skills = skills;
        this.skillClickListener = callback;
    }

    @Override
    public int getCount() {
        return skills.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.skill_layout_server_item, null);
        // The colour is drawn when the page is created, not fixed per position.
        linearLayout.setBackgroundColor(LauncherUtils.nextColor());

        Skill skill = skills.get(position);

        TextView interactiveSkill = linearLayout.findViewById(R.id.skillDetailsTitle);
        interactiveSkill.setText(skill.name);
        interactiveSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Skill captured for this page's position is what the callback receives.
                skillClickListener.onEvent(skill);
            }
        });
        ImageView skillImage = linearLayout.findViewById(R.id.skill_image_server);
        // A null or empty URL leaves the layout's default image in place.
        if (!TextUtils.isEmpty(skill.iconUrl)) {
            Glide.with(container.getContext()).load(skill.iconUrl).into(skillImage);
        }

        container.addView(linearLayout);
        return linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the LinearLayout that instantiateItem returned for this position.
        container.removeView((LinearLayout) object);
    }
}
