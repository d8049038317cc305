/*
 * Restyles each preference row after the standard androidx binding. It sets the icon frame width,
 * minimum height, horizontal padding, divider and placeholder visibility, and a card background
 * for the row. onBindViewHolder runs the base binding, restores the item view id, then hands off
 * to custom(). custom() reads layout flags (card flag, row number, tag, background, height flag)
 * from the custom preference types, or uses defaults for other preferences. Non-card rows and
 * category headers return early. Card rows get a top, center, bottom or single background, taken
 * either from an explicit number or from their nearest visible neighbors. The only state kept
 * between binds is the icon size set through setIconSize.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.talletia.extres.R;

public class PreferenceGroupAdapter extends androidx.preference.PreferenceGroupAdapter {
    private static final String TAG = "XPG#Adapter";

    /**
     * Values of the row number that the custom preference types return from getNumber().
     * NUM_DEFAULT lets custom() derive the card shape from the row's place among its siblings.
     * NUM_HIDE (-1) makes custom() return before any card styling and makes both neighbor searches
     * skip the row. The other four force one card background regardless of neighbors.
     */
    public static final int NUM_DEFAULT = -2;// 默认
    public static final int NUM_HIDE     = -1;// 隐藏
    public static final int NUM_SINGLE   = 0;// 卡片内单独一行
    public static final int NUM_TOP      = 1;// 卡片内上面一行
    public static final int NUM_CENTER   = 2;// 卡片内中间行
    public static final int NUM_BOTTOM   = 3;// 卡片内下面一行

    /**
     * Icon frame width in pixels from setIconSize. While it is 0 or below, custom() derives the
     * width from the list padding dimensions; otherwise this value is used as-is for any visible
     * icon that has a drawable.
     */
    private int mIconWidth;
    private int mIconHeight;

    public PreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        // The item view id is captured before the base binding and written back after it. This way
        // the id checks in custom() (common_preference_layout, dashboard_tile, the placeholder and
        // seekbar ids) see the layout's own id even if binding changed it.
        int id = holder.itemView.getId();
        super.onBindViewHolder(holder, position);
        holder.itemView.setId(id);
        // Any exception from the styling pass, such as a failed layout params cast, is logged and
        // swallowed. The row then keeps whatever styling was applied before the failure, so a row
        // can end up partly styled.
        try{
            custom(holder, position);
        }catch (Exception e){
            Log.e(TAG, "custom error, e = ", e);
        }
    }

    /**
     * Stores a fixed icon frame size. It only takes effect when rows are next bound, since nothing
     * here refreshes the list.
     */
    public void setIconSize(int width, int height){
        mIconWidth = width;
        mIconHeight = height;
    }

    /**
     * Applies the layout rules to one bound row in stages. First it collects flags from the
     * preference type, then handles non-card rows and category headers with early returns, and
     * finally sizes, pads and gives a card background to ordinary card rows. Views are looked up
     * by id, and a layout lacking a given view skips the step that uses it.
     */
    private void custom(PreferenceViewHolder holder, int position) {
        ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);

        Resources resources = holder.itemView.getContext().getResources();
        Context context = holder.itemView.getContext();
        // All paddings are read in pixels on every bind, so new dimension values after a
        // configuration change apply on the next bind.
        int smallPadding = resources.getDimensionPixelSize(R.dimen.mfvc_small_padding);
        int mediumPadding01 = resources.getDimensionPixelSize(R.dimen.mfvc_medium_padding_01);
        int mediumPadding = resources.getDimensionPixelSize(R.dimen.mfvc_medium_padding);
        int mediumPadding02 = resources.getDimensionPixelSize(R.dimen.mfvc_medium_padding_02);
        int largePadding = resources.getDimensionPixelSize(R.dimen.mfvc_large_padding);
        int xlargePadding = resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        int xlargePadding02 = resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding_02);

        // Defaults for preferences outside the custom types: treated as a card row, shape derived
        // from neighbors (NUM_DEFAULT), minimum height applied, empty tag and no supplied
        // background.
        Drawable backGroundDrawable = null;
        Preference preference = getItem(position);
        // The title is read as plain text, so any styling in it is ignored here.
        String title = preference.getTitle() == null ? null : preference.getTitle().toString();
        String key = preference.getKey();
        boolean specifyHeight = true;
        boolean isCard = true;
        int number = NUM_DEFAULT;
        String myTag = "";
        // Only PreferenceZTE and PreferenceZTEX supply a background, a tag and the height flag.
        // The switch and list types supply the card flag and number, and the category type only
        // the card flag, so the remaining fields keep the defaults above.
        if(preference instanceof PreferenceZTE){
            PreferenceZTE preferenceZTE = (PreferenceZTE) preference;
            isCard = preferenceZTE.getIsCard();
            backGroundDrawable = preferenceZTE.getItemBackground();
            myTag = preferenceZTE.getMyTag();
            number = preferenceZTE.getNumber();
            specifyHeight = preferenceZTE.getSpecifyHeight();
            Log.d(TAG, "custom in. is PreferenceZTE. isCard=" + isCard + ", position=" + position + ", myTag=" + myTag + ", number=" + number + ", specifyHeight=" + specifyHeight);
        }else if(preference instanceof PreferenceZTEX){
            PreferenceZTEX preferenceZTEX = (PreferenceZTEX) preference;
            isCard = preferenceZTEX.getIsCard();
            backGroundDrawable = preferenceZTEX.getItemBackground();
            myTag = preferenceZTEX.getMyTag();
            number = preferenceZTEX.getNumber();
            specifyHeight = preferenceZTEX.getSpecifyHeight();
            Log.e(TAG, "custom in. is PreferenceZTEX. isCard=" + isCard + ", position=" + position + ", myTag=" + myTag + ", number=" + number + ", specifyHeight=" + specifyHeight);
        }else if(preference instanceof SwitchPreferenceZTE){
            SwitchPreferenceZTE preferenceZTE = (SwitchPreferenceZTE) preference;
            isCard = preferenceZTE.getIsCard();
            number = preferenceZTE.getNumber();
            Log.d(TAG, "custom in. is SwitchPreferenceZTE. isCard=" + isCard + ", position=" + position + ", number=" + number);
        }else if(preference instanceof PreferenceCategoryZTE) {
            PreferenceCategoryZTE preferenceCategoryZTE = (PreferenceCategoryZTE) preference;
            isCard = preferenceCategoryZTE.getIsCard();
            Log.d(TAG, "custom in. is PreferenceCategoryZTE. isCard=" + isCard + ", position=" + position);
        }else if(preference instanceof ListPreferenceZTE){
            ListPreferenceZTE preferenceZTE = (ListPreferenceZTE) preference;
            isCard = preferenceZTE.getIsCard();
            number = preferenceZTE.getNumber();
            Log.d(TAG, "custom in. is ListPreferenceZTE. isCard=" + isCard + ", position=" + position + ", number=" + number);
        }else if(preference instanceof ListPreferenceZTEX){
            ListPreferenceZTEX preferenceZTEX = (ListPreferenceZTEX) preference;
            isCard = preferenceZTEX.getIsCard();
            number = preferenceZTEX.getNumber();
            Log.d(TAG, "custom in. is ListPreferenceZTEX. isCard=" + isCard + ", position=" + position + ", number=" + number);
        }else {
            Log.d(TAG, "custom in. other. key=" + key + ", position=" + position);
        }

        // 不是卡片，直接return
        if(!isCard){
            // A non-card category header has its title bottom divider line, title bottom divider,
            // top placeholder and group divider hidden. Only the group divider line can stay, and
            // it is hidden at adapter position 0 so no line sits above the list.
            if(preference instanceof PreferenceCategoryZTE){
                Log.d(TAG, "custom is androidx PreferenceCategory. position=" + position);

                View titleBottomDividerLine = holder.findViewById(R.id.title_bottom_divider_line);
                if(titleBottomDividerLine != null){
                    titleBottomDividerLine.setVisibility(View.GONE);
                }
                View groupDividerLine = holder.findViewById(R.id.group_divider_line);
                if(groupDividerLine != null){
                    if(position == 0){
                        groupDividerLine.setVisibility(View.GONE);
                    }else{
                        groupDividerLine.setVisibility(View.VISIBLE);
                    }
                }
                View titleBottomDivider = holder.findViewById(R.id.title_bottom_divider);
                if(titleBottomDivider != null){
                    titleBottomDivider.setVisibility(View.GONE);
                }
                View palceholderTop = holder.findViewById(R.id.placeholder_top);
                if(palceholderTop != null){
                    palceholderTop.setVisibility(View.GONE);
                }
                View groupDivider = holder.findViewById(R.id.group_divider);
                if(groupDivider != null){
                    groupDivider.setVisibility(View.GONE);
                }

                return;
            }

            Log.d(TAG, "custom is not androidx PreferenceCategory. position=" + position);

            // Icon frame width for a non-card row. With no fixed width, a large icon uses the
            // avatar text padding minus largePadding, and a small one uses the icon text padding
            // minus largePadding. iconPadding stays 0 when the icon is missing, gone or has no
            // drawable, which later gives the frame WRAP_CONTENT.
            int iconPadding = 0;
            boolean largeIcon = false;
            if(icon != null && icon.getVisibility() != View.GONE && icon.getDrawable() != null){
                int titlePaddingWithAvatar = resources.getDimensionPixelSize(R.dimen.mfvc_list_avatar_txt_left_padding);
                int minWidth = icon.getDrawable().getMinimumWidth();
                // An icon counts as large only if both its drawable's minimum width and the view's
                // max width reach base. Example: with an avatar padding of 72 and a largePadding
                // of 16, base is 72 - 32 = 40. A 48-wide drawable in an ImageView with max width
                // 48 is then large, while a 24-wide one is not.
                int base = titlePaddingWithAvatar - largePadding * 2;
                largeIcon = minWidth >= base;
                largeIcon &= icon.getMaxWidth() >= base;
                if(mIconWidth <= 0){
                    if(!largeIcon){
                        titlePaddingWithAvatar = resources.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
                    }
                    iconPadding = titlePaddingWithAvatar - largePadding;
                }else{
                    iconPadding = mIconWidth;
                }
            }
            View iconFrame = holder.findViewById(android.R.id.icon_frame);
            if(iconFrame != null){
                // The cast assumes the icon frame sits in a LinearLayout. Another parent type
                // throws, and onBindViewHolder logs the exception, leaving the rest of this pass
                // undone.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
                if(iconPadding <= 0){
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else{
                    params.width = iconPadding;
                }
                iconFrame.setLayoutParams(params);
            }

            // Non-card rows only get a minimum height when they use common_preference_layout. They
            // take the two-line height when isNeedDoubleRow says so, otherwise the avatar height
            // for a large icon, otherwise the one-line height. A specifyHeight of false leaves the
            // height alone.
            int height = context.getResources().getDimensionPixelSize(R.dimen.mfvc_1line_list_height);
            if(holder.itemView.getId() == R.id.common_preference_layout){
                int height1 = R.dimen.mfvc_1line_list_height;
                View status = holder.findViewById(R.id.status);
                View summary = holder.findViewById(android.R.id.summary);
                View titleTextView = holder.findViewById(android.R.id.title);
                if(isNeedDoubleRow(titleTextView, summary, status)){
                    height = context.getResources().getDimensionPixelSize(R.dimen.mfvc_2line_list_height);
                }else if(largeIcon){
                    height = context.getResources().getDimensionPixelSize(R.dimen.mfvc_1line_list_with_avatar_height);
                }
                if(specifyHeight){
                    holder.itemView.setMinimumHeight(height);
                }
            }

            // A visible indicator on a non-card row switches to xlargePadding at the start and
            // xlargePadding02 at the end. Without it, the padding from the layout is kept.
            View indicator = holder.findViewById(R.id.indicator);
            if (indicator != null && indicator.getVisibility() != View.GONE) {
                holder.itemView.setPaddingRelative(xlargePadding, 0, xlargePadding02, 0);
            }

            // A background from PreferenceZTE or PreferenceZTEX wins. Every other non-card row
            // gets item_background_material, which also replaces any background left by an earlier
            // bind of a recycled view.
            if(backGroundDrawable != null){
                holder.itemView.setBackground(backGroundDrawable);
            }else {
                holder.itemView.setBackgroundResource(R.drawable.item_background_material);
            }
            Log.d(TAG, "++++ custom out. position=" + position + ",isCard=" + isCard + ",itemBackground=" + backGroundDrawable);
            return;
        }

        Log.d(TAG, "custom. position=" + position + ", title=" + title + ", key=" + key + ", number=" + number);

        // preference_category 隐藏处理：
        if(preference instanceof PreferenceCategory || preference instanceof PreferenceCategoryZTE){
            int childCount = ((PreferenceCategory) preference).getPreferenceCount();
            boolean isAllowedAbove =  holder.isDividerAllowedAbove();
            boolean isAllowedBelow =  holder.isDividerAllowedBelow();
            if(preference instanceof PreferenceCategoryZTE){
                isAllowedAbove =  ((PreferenceCategoryZTE)preference).isDividerAllowedAbove();
                isAllowedBelow =  ((PreferenceCategoryZTE)preference).isDividerAllowedBelow();
                myTag = ((PreferenceCategoryZTE)preference).getMyTag();
                Log.d(TAG, "custom is androidx PreferenceCategoryZTE. isAllowedAbove=" + isAllowedAbove + ", isAllowedBelow=" + isAllowedBelow + ", childCount=" + childCount + ", myTag=" + myTag);
            }else{
                Log.d(TAG, "custom is androidx PreferenceCategory. isAllowedAbove=" + isAllowedAbove + ", isAllowedBelow=" + isAllowedBelow + ", childCount=" + childCount);
            }

            View titleBottomDividerLine = holder.findViewById(R.id.title_bottom_divider_line);
            if(titleBottomDividerLine != null){
                titleBottomDividerLine.setVisibility(View.GONE);
                Log.d(TAG, "custom is androidx PreferenceCategory. hide bottom Divider Line.");
            }
            View groupDividerLine = holder.findViewById(R.id.group_divider_line);
            if(groupDividerLine != null){
                groupDividerLine.setVisibility(View.GONE);
                Log.d(TAG, "custom is androidx PreferenceCategory. hide top Divider Line.");
            }

            View palceholderTop = holder.findViewById(R.id.placeholder_top);
            View groupDivider = holder.findViewById(R.id.group_divider);
            View titleBottomDivider = holder.findViewById(R.id.title_bottom_divider);

            // The placeholder is suppressed by "noplaceholder" in the key, or in the tag of a
            // PreferenceCategoryZTE. It is forced to mediumPadding by "needplaceholder" in the
            // key. Suppression is tested first, so a key containing both hides the placeholder.
            boolean isHidePlaceHolder = preference instanceof PreferenceCategoryZTE &&
                    myTag != null && myTag.contains("noplaceholder");
            boolean isNoHolder = (key != null && key.contains("noplaceholder")) || isHidePlaceHolder;
            boolean isHolder = (key != null && key.contains("needplaceholder"));
            // The branches are tried in order and the first match sets the placeholder:
            // suppressed, forced, first header (position 0 or 1 with a divider above only), any
            // header with a divider above (mediumPadding02), last header with a divider below only
            // (xlargePadding), otherwise hidden. Example: a header at position 5 allowing dividers
            // above and below fails the position test and gets mediumPadding02.
            if(isNoHolder && palceholderTop != null){
                palceholderTop.setVisibility(View.GONE);
                Log.d(TAG, "custom is androidx PreferenceCategory. hide palceholderTop. categoryKey=" + key + ", myTag=" + myTag + ", isHidePlaceHolder=" + isHidePlaceHolder);
            }else if(isHolder && palceholderTop != null){
                Log.d(TAG, "custom is androidx PreferenceCategory. show palceholderTop 8dp. categoryKey=" + key);
                showPalceholderTop(palceholderTop, mediumPadding);
            }else if(position <= 1 && isAllowedAbove && !isAllowedBelow && palceholderTop != null){// 第一个PreferenceCategory Margin=8dp
                // A first header whose title is longer than one character gets no placeholder. A
                // null, empty or one-character title, such as a lone space, gets a mediumPadding
                // spacer instead.
                if(title != null && title.length() > 1){// 忽略仅含一个空格的PreferenceCategory
                    palceholderTop.setVisibility(View.GONE);
                }else {
                    Log.d(TAG, "custom is androidx PreferenceCategory. show palceholderTop first. 8dp");
                    showPalceholderTop(palceholderTop, mediumPadding);
                }
            }else if(isAllowedAbove && palceholderTop != null){// 居中 Margin=12dp
                Log.d(TAG, "custom is androidx PreferenceCategory. show palceholderTop center. 12dp");
                showPalceholderTop(palceholderTop, mediumPadding02);
            }else if(!isAllowedAbove && isAllowedBelow
                    && isLastPreferenceCategory(preference)
                    && palceholderTop != null){// 最后一个PreferenceCategory Margin=24dp
                Log.d(TAG, "custom is androidx PreferenceCategory. show palceholderTop last. 24dp");
                showPalceholderTop(palceholderTop, xlargePadding);
            }else if(palceholderTop != null){
                Log.d(TAG, "custom is androidx PreferenceCategory. do nothing. hide palceholderTop");
                palceholderTop.setVisibility(View.GONE);
            }else{
                Log.w(TAG, "custom is androidx PreferenceCategory. do nothing. palceholderTop=" + palceholderTop);
            }

            // With neither divider allowed, the header loses both dividers and its placeholder,
            // except that a "needplaceholder" key keeps the placeholder shown above. Otherwise
            // each divider follows its own flag.
            if(!isAllowedAbove && !isAllowedBelow){// 都不支持分隔线
                if(groupDivider != null){
                    groupDivider.setVisibility(View.GONE);
                    Log.d(TAG, "custom is androidx PreferenceCategory. hide titleTopDivider.");
                }
                if(titleBottomDivider != null){
                    titleBottomDivider.setVisibility(View.GONE);
                    Log.d(TAG, "custom is androidx PreferenceCategory. hide titleBottomDivider.");
                }
                if(palceholderTop != null && !isHolder){
                    palceholderTop.setVisibility(View.GONE);
                    Log.d(TAG, "custom is androidx PreferenceCategory. hide palceholderTop.");
                }
                Log.d(TAG, "++++ custom out. just is PreferenceCategory. position=" + position + ", title=" + title + ", key=" + key);
            }else{// 支持分隔线
                if(groupDivider != null){
                    if(isAllowedAbove){
                        groupDivider.setVisibility(View.VISIBLE);
                        Log.d(TAG, "custom is androidx PreferenceCategory. show titleTopDivider.");
                    }else {
                        groupDivider.setVisibility(View.GONE);
                        Log.d(TAG, "custom is androidx PreferenceCategory. hide titleTopDivider.");
                    }
                }else{
                    Log.d(TAG, "custom is androidx PreferenceCategory. titleTopDivider is null.");
                }
                if(titleBottomDivider != null){
                    if(isAllowedBelow){
                        titleBottomDivider.setVisibility(View.VISIBLE);
                        Log.d(TAG, "custom is androidx PreferenceCategory. show titleBottomDivider.");
                    }else {
                        titleBottomDivider.setVisibility(View.GONE);
                        Log.d(TAG, "custom is androidx PreferenceCategory. hide titleBottomDivider.");
                    }
                }else{
                    Log.d(TAG, "custom is androidx PreferenceCategory. titleBottomDivider is null.");
                }

                Log.d(TAG, "++++ custom out. this is palce holder. PreferenceCategory"
                        + " position=" + position + ", title=" + title + ", key=" + key+ ", isHolder=" + isHolder + ", isNoHolder=" + isNoHolder);
            }
            return;
        }else {
            Log.d(TAG, "custom is not androidx PreferenceCategory. title=" + title + ", key=" + key);
        }

        // 隐藏处理：
        if(-1 == number || !preference.isVisible() || (key != null && key.contains("hidemyself")) || (title != null && title.equals(" "))){// 过滤不显示
            Log.d(TAG, "custom. hide this preference. title=" + title + ", key=" + key);
            return;
        }

        // Same icon frame sizing as the non-card path. With no fixed width set, iconPadding is the
        // avatar text padding minus largePadding for a large icon, and the icon text padding minus
        // largePadding otherwise. A fixed width from setIconSize replaces both.
        int iconPadding = 0;
        boolean largeIcon = false;
        if(icon != null && icon.getVisibility() != View.GONE && icon.getDrawable() != null){
            int titlePaddingWithAvatar = resources.getDimensionPixelSize(R.dimen.mfvc_list_avatar_txt_left_padding);
            int minWidth = icon.getDrawable().getMinimumWidth();
            int base = titlePaddingWithAvatar - largePadding * 2;
            largeIcon = minWidth >= base;
            largeIcon &= icon.getMaxWidth() >= base;
            Log.d(TAG, "custom titlePaddingWithAvatar=" + titlePaddingWithAvatar + ", minWidth=" + icon.getDrawable().getMinimumWidth()
                    + ", maxWidth=" + icon.getMaxWidth() + ", largePadding=" + largePadding
                    + ", base=" + base + ", measuredHeight=" + icon.getMeasuredHeight() + ", measuredWidth=" + icon.getMeasuredWidth() + ", largeIcon=" + largeIcon);
            if(mIconWidth <= 0){
                if(largeIcon){
                    iconPadding = titlePaddingWithAvatar - largePadding;
                }else{
                    titlePaddingWithAvatar = resources.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
                    iconPadding = titlePaddingWithAvatar - largePadding;
                }
            }else{
                iconPadding = mIconWidth;
            }
        }
        View iconFrame = holder.findViewById(android.R.id.icon_frame);
        if(iconFrame != null){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
            if(iconPadding <= 0){
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                params.width = iconPadding;
            }
            iconFrame.setLayoutParams(params);
        }

        Log.d(TAG, "custom avatarHeight=" + context.getResources().getDimensionPixelSize(R.dimen.mfvc_1line_list_with_avatar_height)
                +  ", line2Height=" + context.getResources().getDimensionPixelSize(R.dimen.mfvc_2line_list_height)
                +  ", getId=" + holder.itemView.getId()
                +  ", commonId=" + R.id.common_preference_layout
                +  ", dashboardID=" + R.id.dashboard_tile);

        // Card rows start from the one-line height. common_preference_layout and dashboard_tile
        // rows use two lines when isNeedDoubleRow is true, then the avatar height for a large
        // icon. A one-line dashboard_tile gets the avatar height even with a small icon. The
        // placeholder layout uses mediumPadding01, and the eye-care seekbar rows get 0.
        int height = context.getResources().getDimensionPixelSize(R.dimen.mfvc_1line_list_height);
        if(holder.itemView.getId() == R.id.common_preference_layout
                || holder.itemView.getId() == R.id.dashboard_tile){
            View status = holder.findViewById(R.id.status);
            View summary = holder.findViewById(android.R.id.summary);
            View titleTextView = holder.findViewById(android.R.id.title);
            if(isNeedDoubleRow(titleTextView, summary, status)){
                height = context.getResources().getDimensionPixelSize(R.dimen.mfvc_2line_list_height);
            }else if(largeIcon){
                height = context.getResources().getDimensionPixelSize(R.dimen.mfvc_1line_list_with_avatar_height);
            } else if(holder.itemView.getId() == R.id.dashboard_tile) {
                height = context.getResources().getDimensionPixelSize(R.dimen.mfvc_1line_list_with_avatar_height);
            }
        }else if(holder.itemView.getId() == R.id.preference_placeholder_layout){
            height = mediumPadding01;
        }else if(holder.itemView.getId() == R.id.mfvui_seekbar_eyecare
                || (key != null && (key.contains("zte_eyecare_seek") || (key.contains("zte_white_weaken"))))){
            height = 0;
        }

        // a height of 0 leaves the minimum height untouched
        if (height != 0 && specifyHeight){
            holder.itemView.setMinimumHeight(height);
        }

        View indicator = holder.findViewById(R.id.indicator);
        View rightPosIcon = holder.findViewById(R.id.rightPosIcon);

        // "BIGICON" must equal the whole tag of a PreferenceZTE or PreferenceZTEX row; rows of
        // other types never count as big-icon rows.
        boolean isBigIcon = false;
        if((preference instanceof PreferenceZTE || preference instanceof PreferenceZTEX)
                && myTag != null && "BIGICON".equals(myTag)){
            isBigIcon = true;
        }

        Log.d(TAG, "custom position=" + position
                + ", title=" + title
                + ", myTag=" + myTag
                + ", specifyHeight=" + specifyHeight
                + ", height=" + height
                + ", iconWidth=" + iconPadding
                + ", largeIcon=" + largeIcon
                + ", isBigIcon=" + isBigIcon
                + ", rightPosIcon=" + rightPosIcon
                + ", indicator=" + indicator);

        // Padding branches in order: a visible indicator gives a wide end padding (xlargePadding),
        // and a visible right-side icon gives a narrow one (smallPadding). A big or large icon
        // gives a wide start and narrow end, and everything else gets 2 × largePadding on both
        // sides. Big and large icons skip the first two branches, so their rows use the third even
        // when an indicator is shown.
        if(indicator != null && indicator.getVisibility() != View.GONE && !isBigIcon && !largeIcon){
            holder.itemView.setPaddingRelative(largePadding * 2, 0, xlargePadding, 0);
            Log.d(TAG, "++++ custom. tag 1");
        }else if(rightPosIcon != null && rightPosIcon.getVisibility() != View.GONE && !isBigIcon && !largeIcon){
            holder.itemView.setPaddingRelative(largePadding * 2, 0, smallPadding, 0);
            Log.d(TAG, "++++ custom. tag 2");
        }else if(isBigIcon || largeIcon){
            holder.itemView.setPaddingRelative(xlargePadding, 0, smallPadding, 0);
            Log.d(TAG, "++++ custom. tag 3");
        }else{
            holder.itemView.setPaddingRelative(largePadding * 2, 0, largePadding * 2, 0);
            Log.d(TAG, "++++ custom. tag 4");
        }

        // The parent decides which background rule applies. Rows directly inside a
        // PreferenceCategory use their index among its children; other rows use their nearest
        // visible siblings.
        PreferenceGroup group = preference.getParent();
        int totalCount = 0;
        if(group != null){
            totalCount = group.getPreferenceCount();
        }
        boolean isCategory = group instanceof PreferenceCategory;

        Log.d(TAG, "++++ custom. totalCount=" + totalCount + ", position=" + position + ", isCategory=" + isCategory + ", parent=" + group);

        // 排除PreferenceCategory
        if(position > 0 && !isCategory){
            // For NUM_DEFAULT, the background depends on whether the nearest visible siblings are
            // categories. Example: in a parent holding [Category A, X, Y, Category B], X has a
            // category before and a row after, so it gets the top background. Y has a row before
            // and a category after, so it gets the bottom one. When no visible row follows, the
            // search returns the row itself, which is not a category, so the row counts as
            // followed by another row.
            Preference preferencePre = getPreVisiblePreference(preference);
            Preference preferencePost = getPostVisiblePreference(preference);
            boolean isPreCategory = preferencePre instanceof PreferenceCategory;
            boolean isPostCategory = preferencePost instanceof PreferenceCategory;

            if(NUM_CENTER == number || (NUM_DEFAULT == number && !isPreCategory && !isPostCategory)){
                holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_center_bg);
                Log.d(TAG, "++++ custom. tag 5");
            }else if(NUM_SINGLE == number || (NUM_DEFAULT == number && isPreCategory && isPostCategory)){
                holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_single_bg);
                Log.d(TAG, "++++ custom. tag 6");
            }else if(NUM_TOP == number || (NUM_DEFAULT == number && isPreCategory && !isPostCategory)){
                holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_top_bg);
                Log.d(TAG, "++++ custom. tag 7");
            }else if(NUM_BOTTOM == number || (NUM_DEFAULT == number && !isPreCategory && isPostCategory)){
                holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_bottom_bg);
                Log.d(TAG, "++++ custom. tag 8");
            }else{
                Log.w(TAG, "++++ custom warning, card failed.");
            }

            Log.d(TAG, "++++ custom out, title=" + title + ", key=" + key + ", number=" + number  + ", isPreCategory=" + isPreCategory
                    + ", isPostCategory=" + isPostCategory + ", isVisible=" + preference.isVisible()
                    + ", position=" + position + ", preferencePre=" + preferencePre + ", preferencePost=" + preferencePost
                    + ", totalCount=" + totalCount);

            if(preferencePre != null){
                Log.d(TAG, "++++ custom out, title=" + title + ", key=" + key + ", number=" + number  + ", isPreVisible=" + preferencePre.isVisible());
            }

            if(preferencePost != null){
                Log.d(TAG, "++++ custom out, title=" + title + ", key=" + key + ", number=" + number  + ", isPostVisible=" + preferencePost.isVisible());
            }
        }else if(group != null && isCategory){
            // Inside a category, NUM_DEFAULT rows take their shape from their index among all
            // children, hidden ones included. So when the last child is hidden, no visible row
            // gets the bottom background. Example: with three children, index 0 is top, index 2
            // bottom and index 1 center; a sole child is single. Explicit numbers are checked in
            // the order single, top, bottom, center.
            PreferenceCategory preferenceCategory = (PreferenceCategory) preference.getParent();
            int childSize = preferenceCategory.getPreferenceCount();

            if(NUM_SINGLE == number || (childSize == 1 && NUM_DEFAULT == number)){
                holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_single_bg);
                Log.d(TAG, "++++ custom. tag 9");
            }else if(childSize >= 1){
                if(NUM_TOP == number || (preference == preferenceCategory.getPreference(0) && NUM_DEFAULT == number)){
                    holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_top_bg);
                    Log.d(TAG, "++++ custom. tag 10");
                }else if(NUM_BOTTOM == number || (preference == preferenceCategory.getPreference(childSize - 1) && NUM_DEFAULT == number)){
                    holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_bottom_bg);
                    Log.d(TAG, "++++ custom. tag 11");
                }else if(NUM_CENTER == number){
                    holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_center_bg);
                    Log.d(TAG, "++++ custom. tag 12");
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.mfvc_card_item_center_bg);
                    Log.d(TAG, "++++ custom. tag 13");
                }
            }

            Log.d(TAG, "++++ custom out, is PreferenceCategory. childSize=" + childSize + ", position=" + position);
        }else{
            // Rows at adapter position 0 outside a category, and rows without a parent, get no
            // card background, only this log.
            Log.e(TAG, "++++ custom out, title=" + title
                    + ", key=" + key
                    + ", position=" + position
                    + ", totalCount=" + totalCount);
        }
    }

    /**
     * Maps a preference to its row number the same way the flag collection in custom() does.
     * Categories and plain preferences get NUM_DEFAULT, so the neighbor searches judge them by
     * isVisible() alone.
     */
    private int getNumberFormPreference(Preference preference){
        if(preference instanceof  PreferenceZTE){
            return ((PreferenceZTE)preference).getNumber();
        }else if(preference instanceof  PreferenceZTEX){
            return ((PreferenceZTEX)preference).getNumber();
        }else if(preference instanceof  SwitchPreferenceZTE){
            return ((SwitchPreferenceZTE)preference).getNumber();
        }else if(preference instanceof  ListPreferenceZTEX){
            return ((ListPreferenceZTEX)preference).getNumber();
        }else if(preference instanceof  ListPreferenceZTE){
            return ((ListPreferenceZTE)preference).getNumber();
        }
        return NUM_DEFAULT;
    }

    /**
     * Returns the nearest earlier sibling that is visible and not numbered -1. If every earlier
     * sibling is skipped, the first sibling is returned. If the row is its parent's first child,
     * has no parent, or is not found, the result is null.
     */
    private Preference getPreVisiblePreference(Preference preference){
        Preference preferencePre = null;
        try {
            PreferenceGroup preferenceGroup = preference.getParent();
            int totalCount = 0;
            if(preferenceGroup != null){
                totalCount = preferenceGroup.getPreferenceCount();
            }

            int localPosition =  0;
            for(int i = 0; i < totalCount; ++i){
                Preference findPreference = preference.getParent().getPreference(i);
                // The row's slot is found by comparing the preference objects, so only the row
                // itself matches. With no match, localPosition stays 0 and the backward walk is
                // skipped.
                if(preference == findPreference){
                    Log.d(TAG, "get Pre Visible Preference. preference=" + preference.getKey() + ", localPosition=" + i);
                    localPosition = i;
                    break;
                }
            }

            if(localPosition > 0){
                for (int i = localPosition - 1; i >= 0; --i) {
                    Preference findPreference = preference.getParent().getPreference(i);
                    // without a visible match, the last one checked is returned
                    preferencePre = findPreference;
                    int number = getNumberFormPreference(findPreference);
                    // The two conditions are complementary, so each earlier sibling is either
                    // skipped or ends the search.
                    if(-1 == number || !(findPreference.isVisible())) {
                        Log.d(TAG, "get Pre Visible Preference. invisible and continue. preference=" + preference.getKey() + ", i=" + i);
                    }else if(-1 != number && findPreference.isVisible()){
                        Log.d(TAG, "get Pre Visible Preference. preference=" + preference.getKey()
                                + ", i=" + i + ", localPosition=" + localPosition + ", found Title=" + findPreference.getTitle());
                        return findPreference;
                    }
                }
            }
            Log.d(TAG, "get Pre Visible Preference error. preference=" + preference.getKey()
                    + ", findPreference=" + preferencePre.getKey());
        } catch (Exception e) {
            Log.e(TAG, "get Pre Visible Preference error. e=", e);
        }
        return preferencePre;
    }

    /**
     * Returns the nearest later sibling that is visible and not numbered -1, in one forward pass;
     * siblings before the row are passed over because isFindPreference is still false. With no
     * parent, the result is null.
     */
    private Preference getPostVisiblePreference(Preference preference){
        Preference preferencePost = null;
        try {
            PreferenceGroup preferenceGroup = preference.getParent();
            int totalCount = 0;
            if(preferenceGroup != null){
                totalCount = preferenceGroup.getPreferenceCount();
            }

            boolean isFindPreference = false;
            int localPosition =  0;
            for(int i = 0; i < totalCount; ++i){
                Preference findPreference = preference.getParent().getPreference(i);
                if(findPreference == preference){
                    Log.d(TAG, "get Post Visible Preference. preference=" + preference.getKey() + ", i=" + i);
                    isFindPreference = true;
                    localPosition = i;
                }else{
                    // 继续往后走，直到找到一个符合的
                    int number = getNumberFormPreference(findPreference);
                    if(isFindPreference && (!findPreference.isVisible() || -1 == number)){
                        Log.d(TAG, "get Post Visible Preference. inVisible preference=" + preference.getKey()
                                + ", i=" + i + ", number=" + number + ", find Title=" + findPreference.getTitle());
                        continue;
                    }else if(isFindPreference && (findPreference.isVisible() && -1 != number)){
                        Log.d(TAG, "get Post Visible Preference. preference=" + preference.getKey()
                                + ", i=" + i + ", number=" + number + ", found Title=" + findPreference.getTitle());
                        return findPreference;
                    }
                }
            }
            // Reached when nothing after the row qualifies. It returns the row itself, or the
            // first child if the row was never found.
            preferencePost = preference.getParent().getPreference(localPosition);
            Log.d(TAG, "get Post Visible Preference error. preference=" + preference.getKey()
                    + ", findPreference=" + preferencePost.getKey()
                    + ", localPosition=" + localPosition);
        } catch (Exception e) {
            Log.e(TAG, "get Post Visible Preference error. e=", e);
        }
        return preferencePost;
    }

    /**
     * Treats a category as last when its key contains "_lastcategory" or it is the final child of
     * its parent. Example: in a parent of three children, the child at index 2 is last; for index
     * 1 the probe of index 2 succeeds and the result is false. A row not found among its siblings
     * counts as last only when the parent has exactly one child. With no parent, the result is
     * false.
     */
    private boolean isLastPreferenceCategory(Preference preference){
        String preferenceKey = preference.getKey();
        if(preferenceKey != null && preferenceKey.contains("_lastcategory")){
            return true;
        }

        int index = 0;
        int totalCount = 0;
        PreferenceGroup group = preference.getParent();
        if(group != null){
            totalCount = group.getPreferenceCount();
        }

        boolean get = false;
        for(int i = 0; i < totalCount; ++i){
            Preference findPreference = preference.getParent().getPreference(i);
            if(findPreference == preference){
                Log.d(TAG, "get last Category. preference=" + preferenceKey + ", i=" + i);
                index = i;
                get = true;
                break;
            }
        }

        if(index == totalCount - 1){
            return true;
        }

        try {
            if(get){
                // throws when no preference follows
                preference.getParent().getPreference(index + 1);
            }
        } catch (Exception e) {
            Log.w(TAG, "index out of Bouunds. localPosition = " + index);
            return true;
        }

        return false;
    }

    /**
     * Decides whether a row needs the two-line height. A missing or gone title gives false. With
     * summary and status both present, both gone gives false and both shown gives true. Any other
     * mix, including a missing view, is settled by the title's parent: a RelativeLayout that also
     * contains a shown status or summary gives true, anything else false. Example: status gone and
     * summary visible inside the title's RelativeLayout gives true.
     */
    private boolean isNeedDoubleRow(View titleView, View summaryView, View statusView){
        boolean needLine2 = true;
        if(titleView != null && titleView.getVisibility() != View.GONE){
            if((summaryView != null && summaryView.getVisibility() == View.GONE)
                    && (statusView != null && statusView.getVisibility() == View.GONE)){
                needLine2 = false;
                Log.d(TAG, "is Need Double Row out, summary and status is invisiable, return " + needLine2 + ", titleView = " + ((TextView)titleView).getText());
            }else if((summaryView != null && summaryView.getVisibility() != View.GONE)
                    && (statusView != null && statusView.getVisibility() != View.GONE)){
                needLine2 = true;
                Log.d(TAG, "is Need Double Row out, summary and status is visiable, return " + needLine2 + ", titleView = " + ((TextView)titleView).getText());
            }else{
                // findViewById on the title's parent only finds status or summary views inside
                // that parent, so those views placed elsewhere in the row do not count. The title
                // itself is cast to TextView for logging.
                ViewGroup viewGroup = (ViewGroup) titleView.getParent();
                if(viewGroup instanceof RelativeLayout){
                    if(statusView != null && statusView.getVisibility() != View.GONE
                            && RelativeLayout.class.cast(viewGroup).findViewById(R.id.status) != null){
                        needLine2 = true;
                        Log.d(TAG, "is Need Double Row out, title and status is visiable, return " + needLine2 + ", titleView = " + ((TextView)titleView).getText());
                    }else if(summaryView != null && summaryView.getVisibility() != View.GONE
                            && RelativeLayout.class.cast(viewGroup).findViewById(android.R.id.summary) != null){
                        needLine2 = true;
                        Log.d(TAG, "is Need Double Row out, title and summary is visiable, return " + needLine2 + ", titleView = " + ((TextView)titleView).getText());
                    }else{
                        needLine2 = false;
                        Log.d(TAG, "is Need Double Row other, return " + needLine2 + ", titleView = " + ((TextView)titleView).getText());
                    }
                }else {
                    needLine2 = false;
                    Log.w(TAG, "is Need Double Row out, the parent isn't RelativeLayout.");
                }
            }
        }else{
            needLine2 = false;
            Log.w(TAG, "is Need Double Row error, return " + needLine2 + ". ");
        }
        return needLine2;
    }

    /**
     * Sets the placeholder height and shows it. The layout params are only replaced when the
     * height differs, so rebinding a row with the same height does not request a new layout.
     */
    private void showPalceholderTop(View palceholderTop, int height){
        ViewGroup.LayoutParams layoutParams = palceholderTop.getLayoutParams();
        if(height != layoutParams.height){
            Log.e(TAG, "show palceholderTop, height = " + height + ", layoutParams.height=" + layoutParams.height);
            layoutParams.height = height;
            palceholderTop.setLayoutParams(layoutParams);
        }
        palceholderTop.setVisibility(View.VISIBLE);
    }

}
