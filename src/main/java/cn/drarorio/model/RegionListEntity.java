/*
 * One category title with its child names, filled from JSON.
 */
package cn.drarorio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 领域分类（assets/tlg_region.txt 经 Gson 解析，[{"title":..,"child":[..]}]）。
 */
public class RegionListEntity {
    private String title;
    private List<String> child = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // 无子项时为空列表，不为 null
    public List<String> getChild() {
        // Replaces a null child list; the returned list is the field itself, so edits to it change
        // this entity.
        if (child == null)
            child = new ArrayList<String>();
        return child;
    }
}
