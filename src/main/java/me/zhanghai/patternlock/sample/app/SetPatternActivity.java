/*
 * Passes the finished pattern from the library's set screen to PatternLockUtils, which replaces
 * any stored hash with the new one.
 */
package me.zhanghai.patternlock.sample.app;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

/** Draws a new pattern twice and stores it. */
public class SetPatternActivity extends me.zhanghai.android.patternlock.SetPatternActivity {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        PatternLockUtils.setPattern(pattern, this);
    }
}
