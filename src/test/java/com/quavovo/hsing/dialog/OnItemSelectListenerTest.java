/*
 * Checks that OnDialogClickListener.onDialogClick reaches whichever callback an implementation
 * overrides. That can be onItemSelected, onClick or onSelect on OnItemSelectListener,
 * onButtonClick or onClick on DialogButtonListener, or a lambda. It runs under plain JUnit, with
 * no Android runtime.
 */
package com.quavovo.hsing.dialog;

import static org.junit.Assert.assertEquals;

import com.quavovo.hsing.views.DialogHandle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OnItemSelectListenerTest {

    @Test
    public void dialogClickReachesWhicheverNameIsImplemented() {
        List<String> calls = new ArrayList<>();
        // The array's element type is DialogHandle.OnDialogClickListener, so every entry,
        // including both listener interfaces, is called through that same method.
        DialogHandle.OnDialogClickListener[] listeners = {
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelected(DialogHandle handle, int index) {
                        calls.add("onItemSelected " + index);
                    }
                },
                new OnItemSelectListener() {
                    @Override
                    public void onClick(DialogHandle handle, int index) {
                        calls.add("onClick " + index);
                    }
                },
                new OnItemSelectListener() {
                    @Override
                    public void onSelect(DialogHandle handle, int index) {
                        calls.add("onSelect " + index);
                    }
                },
                new DialogButtonListener() {
                    @Override
                    public void onButtonClick(DialogHandle dialog, int which) {
                        calls.add("onButtonClick " + which);
                    }
                },
                new DialogButtonListener() {
                    @Override
                    public void onClick(DialogHandle dialog, int which) {
                        calls.add("button onClick " + which);
                    }
                },
                (OnDialogClickListener) (dialog, which) -> calls.add("lambda " + which),
        };
        for (int i = 0; i < listeners.length; i++) {
            // The array index is passed as the click index, so each recorded string shows which
            // entry handled it. The handle is null because none of the callbacks read it.
            listeners[i].onDialogClick(null, i);
        }
        // The calls arrive one per listener, in array order, each tagged with the method that was
        // overridden.
        assertEquals(List.of("onItemSelected 0", "onClick 1", "onSelect 2", "onButtonClick 3",
                "button onClick 4", "lambda 5"), calls);
    }
}
