/*
 * Reuses the checkable-list screen for cooperation ways; only the title, the extra keys and a
 * fixed name list change, and confirm still returns the checked ways joined by commas.
 */
package cn.drarorio.activity.mine.mytechnology;

import java.util.Arrays;
import java.util.List;

/**
 * 合作方式多选。传入 "SET_TYPE"（逗号分隔的已选方式），确认后在 "SET_WAY_TYPE" 中返回逗号分隔的所选方式。
 */
public class SetWayActivity extends SetIndustryTopActivity {

    private static final String[] WAYS = { "技术转让", "技术许可", "专利转让", "专利许可", "联合开发", "技术入股", "其他" };

    @Override
    protected String GetTitleText() {
        return "合作方式";
    }

    @Override
    protected String GetInKey() {
        return "SET_TYPE";
    }

    @Override
    protected String GetOutKey() {
        return "SET_WAY_TYPE";
    }

    @Override
    protected List<String> GetNames() {
        return Arrays.asList(WAYS);
    }
}
