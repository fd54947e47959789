/*
 * getItemOffsets pushes every section row down by headerHeight to leave a gap. onDrawOver, which
 * runs after the rows are drawn, paints each header into that gap. SectionCallback decides both
 * which rows are sections and what each header says. drawHeader fills the padded width and centres
 * the title vertically, and the paints are built on the first draw.
 */
package com.melsafen.payswift.others;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsafen.payswift.R;

/**
 * Draws a section header, headerHeight pixels tall, above every row for which the callback's
 * isSection is true. When sticky, the header of the first visible row also stays pinned at the
 * top of the list until the next section's header pushes it up.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerHeight;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    /**
     * Built lazily in onDrawOver because the colours need the RecyclerView's Context. Only
     * textPaint is tested, since both paints are set together.
     */
    private Paint backgroundPaint;
    private Paint textPaint;

    public HeaderItemDecoration(int headerHeight, boolean sticky, SectionCallback sectionCallback) {
        this.headerHeight = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Rows being removed or not yet bound report NO_POSITION and get no header gap.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            // Only the top is set, so the row shifts down by headerHeight and its sides and bottom
            // keep the defaults.
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (textPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.section_header_background));
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.section_header_text));
            // The text is 45% of the header height, for example 27 px for a 60 px header.
            textPaint.setTextSize(headerHeight * 0.45f);
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // In sticky mode the first visible row always gets a header, even when it is not a
            // section. getSectionHeader must therefore give the title of the section that row
            // belongs to.
            if (sticky && i == 0) {
                // Example with headerHeight 60: a first row at top 100 puts the header at 40, just
                // above it. Once scrolled to top 30, it clamps to 0 and stays pinned.
                int top = Math.max(0, child.getTop() - headerHeight);
                // The next section's header pushes the pinned one up instead of overlapping it.
                for (int j = 1; j < childCount; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && sectionCallback.isSection(nextPosition)) {
                        // The pinned header's bottom may not pass the next section's own header,
                        // which starts at next.getTop() - headerHeight, hence the factor 2.
                        // Example: next row at top 100 gives 100 - 120 = -20, so the pinned header
                        // slides 20 px up.
                        top = Math.min(top, next.getTop() - 2 * headerHeight);
                        break;
                    }
                }
                // The else branch is skipped for i == 0, so a first row that is a section gets
                // this pinned header only, not a second one.
                drawHeader(c, parent, top, sectionCallback.getSectionHeader(position));
            } else if (sectionCallback.isSection(position)) {
                drawHeader(c, parent, child.getTop() - headerHeight, sectionCallback.getSectionHeader(position));
            }
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, int top, CharSequence title) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, top, right, top + headerHeight, backgroundPaint);
        if (title != null) {
            // The ascent is negative, so this centres the glyphs. With headerHeight 60, ascent -20
            // and descent 6, the baseline falls at top + 30 + 7 = top + 37.
            float baseline = top + headerHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            // The text is inset from the left padding by a third of the header height, for example
            // 20 px for 60.
            c.drawText(title, 0, title.length(), left + headerHeight / 3f, baseline, textPaint);
        }
    }

    public interface SectionCallback {

        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
