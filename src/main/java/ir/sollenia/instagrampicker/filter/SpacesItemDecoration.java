/*
 * Adds horizontal spacing to RecyclerView items: every item except the last gets the gap on its
 * right, and the last gets it on its left.
 */
package ir.sollenia.instagrampicker.filter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Example with 4 items and space 8: positions 0 to 2 get right 8 and left 0, position 3
        // gets left 8 and right 0; top and bottom stay 0.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.left = space;
            outRect.right = 0;
        } else {
            outRect.right = space;
            outRect.left = 0;
        }
    }
}
