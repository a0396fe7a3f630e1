/*
 * Connects the library confirm screen to this app's storage: each drawn pattern is hashed and
 * compared with the SHA-1 string PatternLockUtils saved.
 */
package me.zhanghai.patternlock.sample.app;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

/** Returns RESULT_OK once the stored pattern is drawn. */
public class ConfirmPatternActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity {

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return PatternLockUtils.isPatternCorrect(pattern, this);
    }
}
