/*
 * Renders TreeNode rows for a list: getView inflates or reuses a row, reads the node at that
 * position, and sets its title, thumbnail, marker and tap handling from the node's fields. The low
 * bits of node.index choose where the thumbnail comes from. Bit 16 with a nonzero tag gives the
 * marker a background, and node.hidden adds a mark. When headerMode is on, getView styles rows
 * whose code is above -1 as headers, and isEnabled turns off rows that TreeNode.isVisibleAt
 * rejects. Both methods read the same items list and headerMode flag.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 列表项显示适配器，负责根据 TreeNode 渲染图标、标题、副标题与交互逻辑。
 */
class ItemListAdapter2 extends ArrayAdapter {
    public final int FLAG_ICON_RES = 1;
    public final int FLAG_ICON_BITMAP = 2;
    public final int FLAG_ICON_HIDDEN = 4;
    public final int FLAG_BACKGROUND = 16;
    public final int FLAG_EXTRA = 32;
    List items;
    LayoutInflater inflater;
    int itemLayoutRes;
    /**
     * Off by default; when true, rows with code above -1 render as section headers and rows
     * failing TreeNode.isVisibleAt cannot be clicked.
     */
    boolean headerMode = false;

    public ItemListAdapter2(Context context, List objects) {
        super(context, LayoutIds.listItemRow, objects);

        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = LayoutIds.listItemRow;
        this.items = objects;

    }


    public boolean isEnabled(int position) {
        // Visibility is only consulted in header mode; otherwise the base ArrayAdapter rule
        // decides.
        if (this.headerMode && !TreeNode.isVisibleAt(this.items, position)) {
            return false;
        }
        return super.isEnabled(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means the list has no row to recycle, so a new one is inflated from
        // the row layout.
        boolean firstInflated = convertView == null;
        if (firstInflated) {
            convertView = this.inflater.inflate(this.itemLayoutRes, null);
        }

        LinearLayout contentContainer = (LinearLayout) convertView.findViewById(ViewIds.layoutContent);
        LinearLayout labelContainer = (LinearLayout) convertView.findViewById(ViewIds.layoutLabel);

        ImageView iconView = (ImageView) convertView.findViewById(ViewIds.imageIcon);
        TextView titleView = (TextView) convertView.findViewById(ViewIds.textTitle);
        TextView descriptionView = (TextView) convertView.findViewById(ViewIds.textDetail);
        ImageView thumbnailView = (ImageView) convertView.findViewById(ViewIds.imageThumb);
        ImageView extraView = (ImageView) convertView.findViewById(ViewIds.imageExtra);
        // Marker visibility for non-hidden nodes; it stays INVISIBLE unless the tag branch below
        // sets VISIBLE.
        int flags = View.INVISIBLE;
        // Only a freshly inflated row has its icon hidden and marker reset; a recycled row keeps
        // the icon state left by its previous node.
        if(firstInflated) {
            UiHelper.setVisibility(iconView, View.GONE);
            UiHelper.setVisibility(extraView, View.INVISIBLE);
        }
        // The description is hidden on every bind and nothing below shows it again.
        UiHelper.setVisibility(descriptionView, View.GONE);
        // For an empty list or an out-of-range position, the row is returned with only the
        // description hidden and no node data applied.
        if (this.items != null && !this.items.isEmpty() && position < this.items.size()) {
            final TreeNode node = (TreeNode) this.items.get(position);

            // A zero style leaves the title's current text appearance as it is.
            if (node.styleDefault != 0) {
                UiHelper.setTextAppearance(titleView, this.getContext(), node.styleDefault);
            }

            String title = node.getTitle();
            UiHelper.setTextIfChanged(titleView, title);
            int thumbVisibility = View.INVISIBLE;
            int extraVisibility = View.INVISIBLE;
            // Bits 1, 2 and 4 of index pick an asset/resource image, a bitmap, or no thumbnail.
            if ((node.index & 7) != 0) {
                // The bits are tested in the order 1, 2, 4, so the lowest set bit wins: index 5
                // (1+4) loads an image and never reaches the hide branch.
                if ((node.index & 1) != 0) {
                    // position is used as a drawable resource id; when it is zero, the image is
                    // instead decoded from the asset path held in subtitle.
                    if (node.position == 0) {
                        if (node.subtitle != null && !node.subtitle.isEmpty()) {
                            AssetManager assets = this.getContext().getAssets();

                            // try-with-resources closes the asset stream; if the asset cannot be
                            // opened, the error is printed and the thumbnail stays invisible.
                            try (InputStream stream = assets.open(node.subtitle)) {
                                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                thumbnailView.setImageBitmap(bitmap);
                                thumbVisibility = View.VISIBLE;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                    	thumbnailView.setImageResource(node.position);
                        thumbVisibility = View.VISIBLE;
                        if (node.hidden) {
                            extraView.setBackgroundResource(DrawableIds.markBg);
                            extraVisibility = View.VISIBLE;
                        }
                    }
                } else if ((node.index & 2) != 0) {
                    // A null bitmap leaves the thumbnail invisible.
                    if (node.icon != null) {
                    	thumbnailView.setImageBitmap(node.icon);
                        thumbVisibility = View.VISIBLE;
                        if (node.hidden) {
                            extraView.setBackgroundResource(DrawableIds.markBg);
                            extraVisibility = View.VISIBLE;
                        }
                    }
                } else if ((node.index & 4) != 0) {
                    // GONE rather than INVISIBLE, so the thumbnail takes no space in the row.
                    thumbVisibility = View.GONE;
                }
            }

            UiHelper.setVisibility(thumbnailView, thumbVisibility);
            UiHelper.setVisibility(extraView, extraVisibility);
            // For non-hidden nodes the marker is decided again: it shows only when bit 16 is set
            // and tag names a resource. For example, index 18 shows the bitmap thumbnail plus the
            // tag background. Hidden nodes keep the mark set above.
            if (!node.hidden) {
                if ((node.index & 48) != 0 && (node.index & 16) != 0 && node.tag != 0) {
                	extraView.setBackgroundResource(node.tag);
                    flags = View.VISIBLE;
                }
                UiHelper.setVisibility(extraView, flags);
            }

            View itemView = convertView;
            // The listener captures this position and node and is set again on every bind, so a
            // recycled row reports its current node; with no holder the tap does nothing.
            extraView.setOnClickListener((View v) -> {
                ItemActionListener listener = node.holder;
                if (listener == null) {
                    return;
                }
                listener.onItemAction(this, position, itemView, node, null);
            });
            if (this.headerMode) {
                // A code above -1 marks a header row, which gets the header background matching
                // the alternate style setting; a non-header row with an empty title shows only the
                // label container.
                if (((TreeNode) this.items.get(position)).code > -1) {
                	UiHelper.setVisibility(labelContainer, View.GONE);
                	UiHelper.setVisibility(contentContainer, View.VISIBLE);
                    contentContainer.setBackgroundResource(oFun.isAltStyle(this.getContext()) ? DrawableIds.headerBgAlt : DrawableIds.headerBg);
                } else if (!"".equals(title)) {
                	UiHelper.setVisibility(labelContainer, View.GONE);
                	UiHelper.setVisibility(contentContainer, View.VISIBLE);
                    contentContainer.setBackgroundColor(Color.TRANSPARENT);
                } else {
                	UiHelper.setVisibility(labelContainer, View.VISIBLE);
                	UiHelper.setVisibility(contentContainer, View.GONE);
                    contentContainer.setBackgroundColor(Color.TRANSPARENT);
                }

                if (node.code > -1) {
                    if (AppSettings.useAltColors) {
                        UiHelper.setTextColorFromRes(this.getContext(),titleView, DrawableIds.textColorAlt);
                    } else {
                        UiHelper.setTextColorFromRes(this.getContext(),titleView,  DrawableIds.textColorHeader);
                    }
                    UiHelper.setVisibility(titleView, View.VISIBLE);
                } else {
                    // A non-header row with an empty title hides the title; a row with a title
                    // gets the item or alternate colour.
                    if (title.isEmpty()) {
                        UiHelper.setVisibility(titleView, View.GONE);
                    } else {
                        if (AppSettings.useAltColors) {
                            UiHelper.setTextColorFromRes(this.getContext(),titleView, DrawableIds.textColorAlt);
                        } else {
                            UiHelper.setTextColorFromRes(this.getContext(),titleView, DrawableIds.textColorItem);
                        }
                        UiHelper.setVisibility(titleView, View.VISIBLE);
                    }

                    // Non-header rows in header mode never show a thumbnail, overriding the choice
                    // made above.
                    UiHelper.setVisibility(thumbnailView, View.GONE);
                }
            }

            // Replaces the text set earlier with node.title highlighted against the node's query,
            // passing an empty query unless the node matched.
            titleView.setText(oFun.highlightMatch(node.matchLevel, node.title, node.matched ? node.query : ""));
        }

        return convertView;
    }
}
