/*
 * Shows several guide masks one after another in the order they were added: each added mask gets a
 * dismiss listener that shows the next mask and moves the index on, and start shows the first.
 * Calling start with no masks added throws, because it reads index 0.
 */
package com.quavovo.hsing.views.mask;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个遮罩的队列。
 */
public class GuideMaskQueue {
    private List<GuideMask> masks = new ArrayList<>();
    private int currentIndex = 0;

    public void add(GuideMask mask){
        masks.add(mask);
        mask.setDismissListener(new GuideMask.DismissListener() {
            @Override
            public void onDismiss() {
                int next = currentIndex + 1;
                if (masks.size() > next) {
                    GuideMask mask = masks.get(next);
                    currentIndex++;
                    mask.show();
                }
            }
        });
    }

    public void start(){
        masks.get(0).show();
    }
}
