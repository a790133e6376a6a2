/*
 * Wraps a view in RefreshFooterWrapper and calls setNoMoreData on the wrapper. A view that itself
 * implements RefreshFooter receives the flag and its true return passes through, while a plain
 * TextView yields false.
 */
package com.fenrevo.smartrefresh.smartrefresh.layout.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenrevo.smartrefresh.smartrefresh.layout.api.RefreshFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A wrapped footer hears setNoMoreData; a wrapped plain view answers false. */
@RunWith(RobolectricTestRunner.class)
public class RefreshWrapperTest {

    static class Footer extends View implements RefreshFooter {
        /**
         * Boxed so it stays null unless setNoMoreData is called; the later assertTrue then fails
         * on unboxing if the wrapper never forwarded the call.
         */
        Boolean noMoreData;

        Footer(Context context) {
            super(context);
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
            return true;
        }
    }

    @Test
    public void noMoreDataPassesOnlyToAWrappedFooter() {
        Context context = RuntimeEnvironment.getApplication();
        Footer footer = new Footer(context);
        assertTrue(new RefreshFooterWrapper(footer).setNoMoreData(true));
        assertTrue(footer.noMoreData);
        assertFalse(new RefreshFooterWrapper(new TextView(context)).setNoMoreData(true));
    }
}
